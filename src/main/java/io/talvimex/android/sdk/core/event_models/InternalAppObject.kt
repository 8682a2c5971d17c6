/*
 * App event payload that Gson writes under action, start_time and meta. startTime defaults to 0
 * and meta to null.
 */
package io.talvimex.android.sdk.core.event_models

import com.google.gson.annotations.SerializedName

data class InternalAppObject(

    @SerializedName(
        value = "action",
    )
    var action: String,

    @SerializedName(
        value = "start_time",
    )
    var startTime: Int = 0,

    @SerializedName(
        value = "meta",
    )
    var meta: Map<String, Any>? = null
)
