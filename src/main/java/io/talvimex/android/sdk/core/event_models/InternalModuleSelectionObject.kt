/*
 * Module selection payload for Gson: a required string under "type" plus optional meta, which
 * defaults to null.
 */
package io.talvimex.android.sdk.core.event_models

import com.google.gson.annotations.SerializedName

data class InternalModuleSelectionObject(

    @SerializedName(
        value = "type",
    )
    var type: String,

    @SerializedName(
        value = "meta",
    )
    var meta: Map<String, Any?>? = null

)
