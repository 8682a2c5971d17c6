/*
 * Holds one row's adapter position, when it became visible, and how much of it is visible.
 */
package io.talvimex.android.sdk.core.impression_listener.ui

internal data class RowVisibility(
    val position: Int,
    val visibleSinceMillis: Long,
    val percentageVisible: Double
)
