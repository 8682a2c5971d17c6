/*
 * Describes one backend action as a Gson model, defaulting to a message rendered as a push
 * notification, with content, attributes and an internal map.
 */
package io.talvimex.android.sdk.core.action.models

import com.google.gson.annotations.SerializedName

import io.talvimex.android.sdk.core.action.event_types.ActionRenderMethodType
import io.talvimex.android.sdk.core.action.event_types.InvActionType

/**
 * internalId has no SerializedName, so Gson maps it under its own field name.
 */
data class BackendActionMainObject(
    var internalId: Int,
    @SerializedName("type") var type: String = InvActionType.Message.toString(),
    @SerializedName("render_method") var renderMethod: String = ActionRenderMethodType.PushNotification.toString(),
    @SerializedName("content") var content: Map<String, String> = mapOf(),
    @SerializedName("attr") var attr: Map<String, String>? = mapOf(),
    @SerializedName("internal") var internalObject: Map<String, Any> = mapOf(),
)
