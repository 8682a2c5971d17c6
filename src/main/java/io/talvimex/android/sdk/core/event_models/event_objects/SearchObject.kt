/*
 * Holds a query, its ModuleType and a mutable list of result strings; filter and meta default to
 * null, page to 1.
 */
package io.talvimex.android.sdk.core.event_models.event_objects

import io.talvimex.android.sdk.core.event_types.ModuleType

data class SearchObject(
    var query: String,
    var searchModule: ModuleType,
    var resultsList: MutableList<String>,
    var filter: Any? = null,
    var page: Int = 1,
    var meta: Map<String, Any?>? = null
)
