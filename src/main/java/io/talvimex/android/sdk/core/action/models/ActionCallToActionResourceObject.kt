/*
 * Gson model pairing a call-to-action type, read from key arr, with an id.
 */
package io.talvimex.android.sdk.core.action.models

import com.google.gson.annotations.SerializedName

data class ActionCallToActionResourceObject(
    @SerializedName("arr")
    var type: String,
    @SerializedName("id")
    var id: String,
)
