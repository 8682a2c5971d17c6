/*
 * Pairs an AppAction with a start time that defaults to 0.
 */
package io.talvimex.android.sdk.core.event_models.event_objects

import io.talvimex.android.sdk.core.event_types.AppAction

internal data class AppObject(
    var action: AppAction,
    var startTime: Int = 0
)
