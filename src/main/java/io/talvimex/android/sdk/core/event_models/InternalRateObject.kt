/*
 * Carries one rating: a Float value, its type, the rated subject's id and optional metadata, under
 * Gson key names.
 */
package io.talvimex.android.sdk.core.event_models

import com.google.gson.annotations.SerializedName

internal data class InternalRateObject(
    @SerializedName("rate_value")
    var rateValue: Float,
    @SerializedName("type")
    var type: String,
    @SerializedName("subject_id")
    var subjectId: String,
    @SerializedName("meta")
    var meta: Map<String, Any?>? = null
)
