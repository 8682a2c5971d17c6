/*
 * Holds one catalog item for Gson: its id, its type, and its key-values under "kv".
 */
package io.talvimex.android.sdk.core.catalog.catalog_models

import com.google.gson.annotations.SerializedName

data class CatalogItemModel(
    @SerializedName("id")
    var id: String,
    @SerializedName("type")
    var type: String,
    @SerializedName("kv")
    var keyValues: MutableMap<String, String>
)
