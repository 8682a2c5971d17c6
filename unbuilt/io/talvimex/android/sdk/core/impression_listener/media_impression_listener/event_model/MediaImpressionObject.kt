package io.talvimex.android.sdk.core.impression_listener.media_impression_listener.event_model

import com.google.gson.annotations.SerializedName
import io.talvimex.android.sdk.core.event_types.MediaType

/**
 * Represents and collects a basic structure that can be used to define the
 * Media Impression
 * */
data class MediaImpressionObject(

    @SerializedName(value = "id")
    var mediaId: String,

    @SerializedName(value = "type")
    var mediaType: MediaType,

    @SerializedName(value = "time")
    var time: Long,

    @SerializedName(value = "meta")
    var meta: Map<String, Any>? = null
)
