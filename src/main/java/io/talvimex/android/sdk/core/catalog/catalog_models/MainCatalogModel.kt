package io.talvimex.android.sdk.core.catalog.catalog_models

import com.google.gson.annotations.SerializedName

/**
 * Request body of the dimensions upload.
 */
data class MainCatalogModel(
    @SerializedName("data") var data: List<CatalogItemModel>
)
