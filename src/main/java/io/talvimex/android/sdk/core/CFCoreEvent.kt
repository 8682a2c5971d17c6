/*
 * A single static entry point that creates a fresh CFCoreSetupInterfaceImpl for each call. It
 * passes the event type, the payload object and the two optional overrides straight to
 * trackSDKEvent.
 */
package io.talvimex.android.sdk.core

import io.talvimex.android.sdk.core.event_types.CoreEventType
import io.talvimex.android.sdk.core.interactor.CFCoreSetupInterfaceImpl

/**
 * Logs one of the SDK's events. shouldSend sends it at once instead of storing it for the upload
 * work, and eventLogTime (epoch millis) replaces the current time; null leaves each to the SDK's
 * defaults.
 */
object CFCoreEvent {
    fun logIngest(eventType: CoreEventType, logObject: Any, shouldSend: Boolean? = null, eventLogTime: Long? = null) {
        CFCoreSetupInterfaceImpl().trackSDKEvent(eventType, logObject, shouldSend, eventLogTime)
    }
}
