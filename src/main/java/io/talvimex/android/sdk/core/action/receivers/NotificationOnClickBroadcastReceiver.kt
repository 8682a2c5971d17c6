/*
 * Handles the broadcast sent when a notification is tapped. It rebuilds the
 * BackendActionMainObject from the JSON extra under BackendActionScheduler.NOTIFICATION_OBJECT and
 * hands it, with the context, to OnActionResponseListener. That listener logs an open event and
 * then either forwards the attributes or launches the app. If decoding or handling throws, the
 * error goes to ExceptionManager and the app's launch activity is started anyway.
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

class NotificationOnClickBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        try {
            val gson = Gson()
            val notificationObject = gson.fromJson(
                intent.extras!!.get(BackendActionScheduler.NOTIFICATION_OBJECT).toString(),
                BackendActionMainObject::class.java
            )
            val onActionResponseListener = OnActionResponseListener()
            onActionResponseListener.onClickActionListener(context, notificationObject)
        } catch (e: Exception) {
            ExceptionManager.throwRuntimeException(CoreEventType.ActionResponse.toString(), e.message.toString())
            // Runs only after a failure, so a tap still opens the app; getLaunchIntentForPackage
            // returns null for a package with no launcher activity, and the !! then throws.
            val launchIntent = context.packageManager.getLaunchIntentForPackage(
                context.packageName
            )
            context.startActivity(launchIntent!!)
        }
    }
}
