/*
 * Gson request body for an action query, carrying user, type, render method, delivery mode and
 * attributes.
 */
package io.talvimex.android.sdk.core.action.models

import com.google.gson.annotations.SerializedName

/**
 * Nullable fields default to empty values rather than null; Gson skips nulls by default, so unset
 * fields still serialize.
 */
internal data class ActionRequestObject(
    @SerializedName("user_id")
    var userId: String = "",
    @SerializedName("type")
    var type: String = "",
    @SerializedName("render_method")
    var renderMethod: String? = "",
    @SerializedName("delivery_mode")
    var deliveryMode: String? = "",
    @SerializedName("attr")
    var attr: Map<String, String>? = mapOf(),
)
