/*
 * Handles the broadcast sent when a notification is dismissed. It reads the JSON stored in the
 * intent extras under BackendActionScheduler.NOTIFICATION_OBJECT and rebuilds a
 * BackendActionMainObject from it with Gson. It then passes that object to a new
 * OnActionResponseListener, which logs a discard event. Any failure, including missing extras,
 * goes to ExceptionManager.
 */
package io.talvimex.android.sdk.core.action.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.google.gson.Gson

import io.talvimex.android.sdk.core.action.BackendActionScheduler
import io.talvimex.android.sdk.core.action.models.BackendActionMainObject
import io.talvimex.android.sdk.core.action.receivers.listeners.OnActionResponseListener
import io.talvimex.android.sdk.core.event_types.CoreEventType
import io.talvimex.android.sdk.core.utils.ExceptionManager

class NotificationOnCancelBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        try {
            val gson = Gson()
            val notificationObject = gson.fromJson(
                intent.extras!!.get(BackendActionScheduler.NOTIFICATION_OBJECT).toString(),
                BackendActionMainObject::class.java
            )
            val onActionResponseListener = OnActionResponseListener()
            onActionResponseListener.onCancelActionListener(notificationObject)
        } catch (e: Exception) {
            ExceptionManager.throwRuntimeException(CoreEventType.ActionResponse.toString(), e.message.toString())
        }
    }
}
