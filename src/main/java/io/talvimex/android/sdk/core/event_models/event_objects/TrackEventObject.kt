/*
 * Holds a name with an optional property and meta map, both defaulting to null.
 */
package io.talvimex.android.sdk.core.event_models.event_objects

data class TrackEventObject(
    var name: String,
    var property: String? = null,
    var meta: Map<String, Any?>? = null
)
