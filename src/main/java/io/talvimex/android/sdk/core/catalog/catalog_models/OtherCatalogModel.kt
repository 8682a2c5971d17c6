/*
 * Gson-mapped catalog entry with a non-null name and a free-form meta map, both without defaults.
 */
package io.talvimex.android.sdk.core.catalog.catalog_models

import com.google.gson.annotations.SerializedName

data class OtherCatalogModel(
    @SerializedName("name") var name : String,
    @SerializedName("meta") var meta : Map<String, Any>
)
