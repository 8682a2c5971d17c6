/*
 * Routes a backend action by its render method. Push notifications are built and posted at once,
 * and their click and dismiss broadcasts carry the whole action as JSON. In-app messages are
 * stored through PaperObject and may also be shown in a dialog. showInAppMessages asks
 * ActionRepository for the messages of one screen, and scheduleActionListener sets up the periodic
 * ActionListenerWorker that pulls push actions. The application held in CoreConstants is the
 * shared context: without it the permission check reads false and showInAppMessages does nothing.
 */
package io.talvimex.android.sdk.core.action

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import com.google.gson.Gson

import io.talvimex.android.sdk.core.action.event_types.ActionRenderMethodType
import io.talvimex.android.sdk.core.action.models.BackendActionMainObject
import io.talvimex.android.sdk.core.action.receivers.NotificationOnCancelBroadcastReceiver
import io.talvimex.android.sdk.core.action.receivers.NotificationOnClickBroadcastReceiver
import io.talvimex.android.sdk.core.action.repository.ActionRepository
import io.talvimex.android.sdk.core.action.ui.InAppMessageDialog
import io.talvimex.android.sdk.core.action.utils.ActionUtils
import io.talvimex.android.sdk.core.retrofit.data.PaperObject
import io.talvimex.android.sdk.core.utils.CoreConstants
import io.talvimex.android.sdk.core.utils.ExceptionManager

import java.util.concurrent.TimeUnit

/**
 * Delivers backend actions: push notifications are posted, in-app messages kept and shown.
 */
class BackendActionScheduler {

    /** Whether the app may post notifications. */
    val notifPermission: Boolean
        get() = CoreConstants.application?.let { NotificationManagerCompat.from(it).areNotificationsEnabled() } ?: false

    /**
     * Returns without doing anything when CoreConstants holds no application.
     */
    fun showInAppMessages(screenType: String) {
        val context = CoreConstants.application?.applicationContext ?: return
        ActionRepository.getInAppMessage(context, screenType)
    }

    fun schedule(context: Context, payload: BackendActionMainObject) {
        // renderMethod is compared with each enum's toString text, so the payload must carry
        // exactly that string. Any other value, including one with different letter case, goes to
        // throwInvalidActionException.
        when (payload.renderMethod) {
            ActionRenderMethodType.PushNotification.toString() -> postNotification(context, payload)
            ActionRenderMethodType.InAppMessage.toString() -> {
                // The message is stored before the optional dialog, so it stays available even
                // when auto-show is off.
                PaperObject.writeInAppMessage(payload)
                if (CoreConstants.autoShowInAppMessage) InAppMessageDialog().showDialogWithDelay(payload)
            }
            else -> ExceptionManager.throwInvalidActionException(
                "Unsupported render method \"${payload.renderMethod}\"", payload
            )
        }
    }

    /**
     * Pulls the user's push-notification actions now and then while the network is there; a
     * logout cancels it by its tag.
     */
    fun scheduleActionListener(context: Context) {
        // Fifteen minutes is the shortest interval WorkManager accepts for periodic work. The
        // CONNECTED constraint holds a run back until a network is present.
        val request = PeriodicWorkRequestBuilder<ActionListenerWorker>(15, TimeUnit.MINUTES)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .addTag(CoreConstants.ActionWorkerTag)
            .build()
        // With KEEP and a unique name, repeat calls leave the existing schedule and its timer as
        // they are. The tag added above is a second handle, separate from this unique name.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            CoreConstants.GetNotificationWorkerTag, ExistingPeriodicWorkPolicy.KEEP, request
        )
    }

    private fun postNotification(context: Context, payload: BackendActionMainObject) {
        val json = Gson().toJson(payload)
        // A numeric action_id in internalObject wins, truncated to Int (42.0 or 42.9 both give
        // 42); a missing or non-number value falls back to internalId. The same id is the
        // notification id and both request codes, so a later action with that id replaces this
        // notification.
        val id = (payload.internalObject["action_id"] as? Number)?.toInt() ?: payload.internalId
        val onClick = Intent(context, NotificationOnClickBroadcastReceiver::class.java).putExtra(NOTIFICATION_OBJECT, json)
        val onCancel = Intent(context, NotificationOnCancelBroadcastReceiver::class.java).putExtra(NOTIFICATION_OBJECT, json)

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Re-creating a channel that already exists keeps the importance the user chose, so this
        // runs on every post without resetting it. The id also serves as the visible channel name.
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT)
        )
        // Title and body are HTML taken from the content map, and a missing key becomes empty
        // text. The small icon is the app's own icon from its manifest.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(context.applicationInfo.icon)
            .setContentTitle(ActionUtils.getHtmlFormattedBody(payload.content["title"] ?: ""))
            .setContentText(ActionUtils.getHtmlFormattedBody(payload.content["body"] ?: ""))
            .setContentIntent(PendingIntent.getBroadcast(context, id, onClick, CoreConstants.pendingIntentFlags))
            .setDeleteIntent(PendingIntent.getBroadcast(context, id, onCancel, CoreConstants.pendingIntentFlags))
            .setAutoCancel(true)
            .build()
        manager.notify(id, notification)
    }

    companion object {
        /**
         * Extra key under which both receivers find the action's JSON.
         */
        const val NOTIFICATION_OBJECT = "NOTIFICATION_OBJECT"
        private const val CHANNEL_ID = "CF_ACTION_NOTIFICATION_CHANNEL"
    }
}
