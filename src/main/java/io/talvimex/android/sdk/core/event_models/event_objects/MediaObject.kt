/*
 * Holds a media id, type, action and seek time in mutable fields; meta is optional and defaults to
 * null.
 */
package io.talvimex.android.sdk.core.event_models.event_objects

import io.talvimex.android.sdk.core.event_types.MediaAction
import io.talvimex.android.sdk.core.event_types.MediaType

data class MediaObject(
    var mediaId: String,
    var mediaType: MediaType,
    var mediaAction: MediaAction,
    var seekTime: Long,
    var meta: Map<String, Any?>? = null
)
