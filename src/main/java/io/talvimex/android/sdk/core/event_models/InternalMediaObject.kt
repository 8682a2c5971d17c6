/*
 * Media event payload for Gson. mediaType and mediaAction serialize under the shorter keys type
 * and action, and seekTime is a required Long.
 */
package io.talvimex.android.sdk.core.event_models

import com.google.gson.annotations.SerializedName

data class InternalMediaObject(

    @SerializedName(
        value = "media_id",
    )
    var mediaId: String,

    @SerializedName(
        value = "type",
    )
    var mediaType: String,

    @SerializedName(
        value = "action",
    )
    var mediaAction: String,

    @SerializedName(
        value = "seek_time",
    )
    var seekTime: Long,

    @SerializedName(
        value = "meta",
    )
    var meta: Map<String, Any?>? = null
)
