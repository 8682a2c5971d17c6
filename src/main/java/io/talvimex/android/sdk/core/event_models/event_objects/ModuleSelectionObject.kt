/*
 * Pairs a ModuleType with an optional meta map that defaults to null.
 */
package io.talvimex.android.sdk.core.event_models.event_objects

import io.talvimex.android.sdk.core.event_types.ModuleType

data class ModuleSelectionObject(
    var type: ModuleType,
    var meta: Map<String, Any?>? = null
)
