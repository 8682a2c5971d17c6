/*
 * Page view payload for Gson with keys path, title, render_time and meta. Every field but meta is
 * required, and renderTime is an Int.
 */
package io.talvimex.android.sdk.core.event_models

import com.google.gson.annotations.SerializedName

data class InternalPageObject(

    @SerializedName(
        value = "path",
    )
    var path: String,

    @SerializedName(
        value = "title",
    )
    var title: String,

    @SerializedName(
        value = "render_time",
    )
    var renderTime: Int,

    @SerializedName(
        value = "meta",
    )
    var meta: Map<String, Any?>? = null
)
