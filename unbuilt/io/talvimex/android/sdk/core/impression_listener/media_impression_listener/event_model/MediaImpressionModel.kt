package io.talvimex.android.sdk.core.impression_listener.media_impression_listener.event_model

import com.google.gson.annotations.SerializedName
import io.talvimex.android.sdk.core.catalog.catalog_models.MediaCatalogModel

/**
 * Represents and collects a basic structure that can be used to define the
 * Media Impression
 * */
data class MediaImpressionModel(

    @SerializedName(value = "item_properties")
    var itemProperties: MediaImpressionObject,

    @SerializedName(value = "catalog_properties")
    var catalogProperties: MediaCatalogModel
)
