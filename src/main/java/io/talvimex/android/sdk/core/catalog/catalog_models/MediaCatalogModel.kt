/*
 * Gson-mapped holder for one media catalog entry; each property binds to the JSON key named in its
 * annotation.
 */
package io.talvimex.android.sdk.core.catalog.catalog_models

import com.google.gson.annotations.SerializedName

/**
 * All fields default to null, so absent keys read as null.
 */
data class MediaCatalogModel(
    @SerializedName("name") var mediaName: String? = null,
    @SerializedName("description") var mediaDescription: String? = null,
    @SerializedName("length") var length: String? = null,
    @SerializedName("type") var type: String? = null,
    @SerializedName("resolution") var resolution: String? = null,
    @SerializedName("language") var language: String? = null,
    @SerializedName("meta") var meta: Map<String, Any>? = null
)
