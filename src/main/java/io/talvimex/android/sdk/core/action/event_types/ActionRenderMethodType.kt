/*
 * Lists render methods; toString gives their wire strings, so PushNotification supplies
 * BackendActionMainObject's default of push_notification.
 */
package io.talvimex.android.sdk.core.action.event_types

enum class ActionRenderMethodType(private val value: String) {
    PushNotification("push_notification"),
    InAppMessage("in_app_message"),
    InAppComponent("in_app_component");

    override fun toString(): String {
        return value
    }
}
