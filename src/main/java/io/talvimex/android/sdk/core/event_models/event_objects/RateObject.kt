/*
 * Holds a Float rateValue, its RateType and a subjectId; meta defaults to null.
 */
package io.talvimex.android.sdk.core.event_models.event_objects

import io.talvimex.android.sdk.core.event_types.RateType

data class RateObject(
    var rateValue: Float,
    var type: RateType,
    var subjectId: String,
    var meta: Map<String, Any?>? = null
)
