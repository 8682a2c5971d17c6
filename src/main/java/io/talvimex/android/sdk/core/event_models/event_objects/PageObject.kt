/*
 * Holds a page path and title; renderTime defaults to 0 and meta to null.
 */
package io.talvimex.android.sdk.core.event_models.event_objects

data class PageObject(
    var path: String,
    var title: String,
    var renderTime: Int = 0,
    var meta: Map<String, Any?>? = null
)
