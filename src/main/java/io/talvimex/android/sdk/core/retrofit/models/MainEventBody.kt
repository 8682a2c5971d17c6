/*
 * Gson-mapped payload that pairs a user id and timezone with an InternalInfoObject and a list of
 * event data, empty by default.
 */
package io.talvimex.android.sdk.core.retrofit.models

import com.google.gson.annotations.SerializedName

data class MainEventBody(
    @SerializedName("id") var userId: String,
    @SerializedName("tz") var timezone: String,
    @SerializedName("internal") var internalInfoObject: InternalInfoObject,
    @SerializedName("data") var data: List<EventDataObject> = emptyList()
)
