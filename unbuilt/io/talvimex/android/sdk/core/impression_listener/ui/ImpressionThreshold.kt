/*
 * Holds the minimum visible time and visible percentage a row needs before it counts as an
 * impression.
 */
package io.talvimex.android.sdk.core.impression_listener.ui

private const val FULL_VISIBILITY = 100.0

data class ImpressionThreshold(
    val timeThresholdMillis: Long,
    val percentageThreshold: Double
) {
    data class Builder(
        var timeThresholdMillis: Long = 0L,
        var percentageThreshold: Double = FULL_VISIBILITY
    ) {
        fun build() = ImpressionThreshold(
            timeThresholdMillis, percentageThreshold
        )
    }
}
