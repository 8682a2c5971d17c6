/*
 * Turns user interactions with a backend-driven notification into analytics events. Each public
 * method builds an ActionResponseObject tagged Open, Discard, Shown or Error with the
 * notification's internalObject, then sends it through CFCoreEvent.logIngest under
 * CoreEventType.ActionResponse. The click path also decides where the user lands: the
 * notification's attr goes to the registered ActionOnClickObject handler, or else the app is
 * launched. Failures are reported to ExceptionManager, and only the click path also launches the
 * app from its catch block. The listener keeps no state, so a new instance can be made per call,
 * as the receivers do.
 */
package io.talvimex.android.sdk.core.action.receivers.listeners

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.browser.customtabs.CustomTabsIntent

import io.talvimex.android.sdk.core.CFCoreEvent
import io.talvimex.android.sdk.core.action.event_types.ActionResponseType
import io.talvimex.android.sdk.core.action.interfaces.ActionOnClickObject
import io.talvimex.android.sdk.core.action.models.BackendActionMainObject
import io.talvimex.android.sdk.core.event_models.event_objects.ActionResponseObject
import io.talvimex.android.sdk.core.event_types.CoreEventType
import io.talvimex.android.sdk.core.utils.ExceptionManager

class OnActionResponseListener {
    /**
     * Triggered when the action is clicked
     */
    fun onClickActionListener(
        context: Context,
        notificationObject: BackendActionMainObject
    ) {
        try {
            // Action open log
            val event = ActionResponseObject(
                ActionResponseType.Open.toString(), null, notificationObject.internalObject
            )
            // Send event
            CFCoreEvent.logIngest(CoreEventType.ActionResponse, event, true, null)
            // Hand the attributes to the registered handler, otherwise launch the app
            if (!notificationObject.attr.isNullOrEmpty() && ActionOnClickObject.actionOnClickInterface != null) {
                // Both checks must pass to forward attr. For example, an empty attr with a handler
                // set, or a non-empty attr with no handler, both fall through to launching the
                // app.
                ActionOnClickObject.actionOnClickInterface?.onActionOpened(notificationObject.attr!!)
            } else {
                val readyToLaunch = context.packageManager.getLaunchIntentForPackage(
                    context.packageName
                )
                context.startActivity(readyToLaunch!!)
            }
        } catch (e: Exception) {
            // Throw exception
            ExceptionManager.throwRuntimeException(CoreEventType.ActionResponse.toString(), e.message.toString())
            // Also reached when sending the open event fails, so the user still lands in the app
            // even if logging broke.
            val launchIntent = context.packageManager.getLaunchIntentForPackage(
                context.packageName
            )
            context.startActivity(launchIntent!!)
        }
    }

    /**
     * Process opening the url in the chrome tabs
     */
    private fun openChromeTab(context: Context, url: String) {
        val builder = CustomTabsIntent.Builder()
        builder.setShowTitle(true)
        builder.setShareState(CustomTabsIntent.SHARE_STATE_OFF)
        val customTabsIntent = builder.build()
        // Assigning flags replaces any the builder set rather than adding to them; NEW_TASK lets
        // the tab start from a non-Activity context such as a receiver's.
        customTabsIntent.intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        customTabsIntent.launchUrl(context, Uri.parse(url))
    }

    /*
    Triggered when the action is canceled
    */
    fun onCancelActionListener(notificationObject: BackendActionMainObject) {
        // Unlike the click path, a failure here is only reported and nothing is launched.
        try {
            // Action discard log
            val event = ActionResponseObject(
                ActionResponseType.Discard.toString(), null, notificationObject.internalObject
            )
            // Send event
            CFCoreEvent.logIngest(CoreEventType.ActionResponse, event, true, null)
        } catch (e: Exception) {
            ExceptionManager.throwRuntimeException(CoreEventType.ActionResponse.toString(), e.message.toString())
        }
    }

    /*
    Triggered when a new action is shown
    */
    fun onShownActionListener(notificationObject: BackendActionMainObject) {
        try {
            // Action shown log
            val event = ActionResponseObject(
                ActionResponseType.Shown.toString(), null, notificationObject.internalObject
            )
            // Send event
            CFCoreEvent.logIngest(CoreEventType.ActionResponse, event, true, null)
        } catch (e: Exception) {
            ExceptionManager.throwRuntimeException(CoreEventType.ActionResponse.toString(), e.message.toString())
        }
    }

    /**
     * Triggered when the action has an error.
     */
    fun onErrorActionListener(notificationObject: BackendActionMainObject, errorMessage: String) {
        // Only this event passes a message in the second slot; the others pass null there.
        try {
            // Action error log
            val event = ActionResponseObject(
                ActionResponseType.Error.toString(), errorMessage, notificationObject.internalObject
            )
            // Send event
            CFCoreEvent.logIngest(CoreEventType.ActionResponse, event, true, null)
        } catch (e: Exception) {
            ExceptionManager.throwRuntimeException(CoreEventType.ActionResponse.toString(), e.message.toString())
        }
    }
}
