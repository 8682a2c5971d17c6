/*
 * Carries one search: query, module searched, returned results, an untyped optional filter and
 * metadata, under Gson key names.
 */
package io.talvimex.android.sdk.core.event_models

import com.google.gson.annotations.SerializedName

/**
 * When no page is given, page defaults to 1.
 */
internal data class InternalSearchObject(
    @SerializedName("query")
    var query: String,
    @SerializedName("module")
    var searchModule: String,
    @SerializedName("results_list")
    var resultsList: List<String>,
    @SerializedName("filter")
    var filter: Any? = null,
    @SerializedName("page")
    var page: Int = 1,
    @SerializedName("meta")
    var meta: Map<String, Any?>? = null
)
