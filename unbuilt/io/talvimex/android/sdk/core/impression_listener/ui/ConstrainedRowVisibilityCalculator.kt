/*
 * Filters the raw row visibilities from RowVisibilityCalculator down to rows that meet both parts
 * of an ImpressionThreshold.
 */
package io.talvimex.android.sdk.core.impression_listener.ui

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal class ConstrainedRowVisibilityCalculator(
    recyclerView: RecyclerView,
    layoutManager: LinearLayoutManager,
    private val clock: Long,
    private val threshold: ImpressionThreshold
) {
    private val rawVisibilityCalculator = RowVisibilityCalculator(clock, recyclerView, layoutManager)

    fun calculateVisibleRows(): List<RowVisibility> {
        val candidates = rawVisibilityCalculator.calculateRowVisibilities()
        val currentTimeMillis = System.currentTimeMillis()

        return candidates
            .filter {
                // Both checks are inclusive. For example, a row visible since 1000 ms at a current
                // time of 1600 ms has 600 ms of visible time. At 75% visibility it passes a
                // threshold of 500 ms and 50%.
                val visibleTimeMillis = currentTimeMillis - it.visibleSinceMillis

                // Keep rows that are visible enough and long enough
                it.percentageVisible >= threshold.percentageThreshold && visibleTimeMillis >= threshold.timeThresholdMillis
            }
    }
}
