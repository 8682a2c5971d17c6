/*
 * Gson-serialized record of one tracked list element, pairing its id, content block, event name
 * and catalog subject with free-form item properties and optional catalog properties.
 */
package io.talvimex.android.sdk.core.impression_listener.impression_model

import com.google.gson.annotations.SerializedName

data class RecyclerImpressionModel(
    @SerializedName("element_id")
    var elementId: String,
    @SerializedName("content_block")
    var contentBlock: String,
    @SerializedName("event_name")
    var eventName: String,
    @SerializedName("catalog_subject")
    var catalogSubject: String,
    @SerializedName("item_properties")
    var itemProperties: Any,
    @SerializedName("catalog_properties")
    var catalogProperties: Any?
)
