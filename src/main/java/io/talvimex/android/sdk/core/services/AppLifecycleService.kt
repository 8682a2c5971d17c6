/*
 * Service that only reacts to its task being removed: it logs an app Close event when
 * auto-collection is on, stops itself, and refuses binding.
 */
package io.talvimex.android.sdk.core.services

import android.app.Service
import android.content.Intent
import android.os.IBinder

import io.talvimex.android.sdk.core.CFCoreEvent
import io.talvimex.android.sdk.core.event_models.event_objects.AppObject
import io.talvimex.android.sdk.core.event_types.AppAction
import io.talvimex.android.sdk.core.event_types.CoreEventType
import io.talvimex.android.sdk.core.utils.CoreConstants

class AppLifecycleService : Service() {
    override fun onTaskRemoved(rootIntent: Intent) {
        try {
            if (CoreConstants.isAutoCollectAppEventsEnabled)
                CFCoreEvent.logIngest(CoreEventType.App, AppObject(AppAction.Close))
            stopSelf()
        } catch (ex: Exception) {
        }
        // Runs outside the try, so the superclass call still happens even when logging or stopSelf
        // throws, since those exceptions are swallowed.
        super.onTaskRemoved(rootIntent)
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

}
