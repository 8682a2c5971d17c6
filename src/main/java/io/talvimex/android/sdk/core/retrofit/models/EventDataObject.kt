/*
 * One queued analytics event; SerializedName sets its JSON keys, and as a data class its equality
 * decides which stored events PaperObject removes after upload.
 */
package io.talvimex.android.sdk.core.retrofit.models

import com.google.gson.annotations.SerializedName

data class EventDataObject(
    @SerializedName("time")
    var time: String,
    @SerializedName("name")
    var eventName: String,
    @SerializedName("property")
    var eventProperty: String? = null,
    @SerializedName("ctx")
    var eventCtx: Map<String, Any?>? = null
)
