package io.talvimex.android.sdk.core.event_models.event_objects

import com.google.gson.annotations.SerializedName

internal data class ActionResponseObject (
    @SerializedName("response") var response: String,
    @SerializedName("details") var details: String? = "",
    @SerializedName("internal") var internalObject: Map<String, Any> = mapOf()
){
    init {
        // Normalise the numeric ids to Int, defaulting to 0 when missing or not a number
        val normalized = internalObject.toMutableMap()
        // Gson parses JSON numbers into Any as Double; 12.9 truncates to 12, while the string "12"
        // gives 0.
        normalized["inv_id"] = (normalized["inv_id"] as? Number)?.toInt() ?: 0
        normalized["action_id"] = (normalized["action_id"] as? Number)?.toInt() ?: 0
        internalObject = normalized
    }
}
