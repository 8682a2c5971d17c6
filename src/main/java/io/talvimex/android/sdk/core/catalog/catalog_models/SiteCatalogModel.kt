/*
 * Gson-mapped holder for one site catalog entry, binding each property to the snake_case JSON key
 * in its annotation.
 */
package io.talvimex.android.sdk.core.catalog.catalog_models

import com.google.gson.annotations.SerializedName

/**
 * Every scalar, is_active, latitude and longitude included, stays a nullable string defaulting to
 * null, so any conversion to booleans or numbers happens outside this class; service_list and meta
 * are the only non-string fields.
 */
data class SiteCatalogModel (
    @SerializedName("name") var name: String? = null,
    @SerializedName("type") var type: String? = null,
    @SerializedName("country") var country: String? = null,
    @SerializedName("region_state") var regionState: String? = null,
    @SerializedName("city") var city: String? = null,
    @SerializedName("street_address") var streetAddress: String? = null,
    @SerializedName("zipcode") var zipcode: String? = null,
    @SerializedName("level") var level: String? = null,
    @SerializedName("is_active") var isActive: String? = null,
    @SerializedName("latitude") var latitude: String? = null,
    @SerializedName("longitude") var longitude: String? = null,
    @SerializedName("culture") var culture: String? = null,
    @SerializedName("parent_id") var parentSiteId: String? = null,
    @SerializedName("service_list") var serviceList: List<String>? = null,
    @SerializedName("meta") var meta: Map<String, Any>? = null
)
