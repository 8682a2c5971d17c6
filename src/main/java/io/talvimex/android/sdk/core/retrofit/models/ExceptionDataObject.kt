/*
 * JSON payload for an exception report; the JSON keys differ from the property names, e.g. title
 * maps to exception_type and message to title.
 */
package io.talvimex.android.sdk.core.retrofit.models

import com.google.gson.annotations.SerializedName

data class ExceptionDataObject(
    @SerializedName("title")
    var message: String,
    @SerializedName("event_type")
    var eventType: String,
    @SerializedName("exception_type")
    var title: String,
    @SerializedName("exception_source")
    var domain: String,
    @SerializedName("stack_trace")
    var debugLogs: String,
)
