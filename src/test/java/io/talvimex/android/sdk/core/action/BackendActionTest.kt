/*
 * Covers backend actions from the SDK user's side: actions fetched on request, push notifications
 * posted by the background listener, and in-app messages shown as dialogs, each followed by the
 * action_response events it causes. Every test first calls start, which seeds the local backend
 * with the actions built by the action helper and sets a user id that matches theirs. The app
 * field is lateinit, so start must run before fetch, notifications or listenerWork. Work runs off
 * the test thread, so results are read through AndroidHost.waitFor or Sdk.awaitEvent.
 */
package io.talvimex.android.sdk.core.action

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import backend.BackendServer
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.unity3d.player.UnityPlayerActivity
import io.talvimex.android.sdk.core.CFCoreEvent
import io.talvimex.android.sdk.core.CFSetup
import io.talvimex.android.sdk.core.R
import io.talvimex.android.sdk.core.action.interfaces.ActionOnClickInterface
import io.talvimex.android.sdk.core.action.interfaces.ActionOnClickObject
import io.talvimex.android.sdk.core.action.models.BackendActionPayload
import io.talvimex.android.sdk.core.action.receivers.NotificationOnClickBroadcastReceiver
import io.talvimex.android.sdk.core.event_models.event_objects.IdentifyObject
import io.talvimex.android.sdk.core.event_types.CoreEventType
import io.talvimex.android.sdk.core.event_types.IdentifyAction
import io.talvimex.android.sdk.core.interactor.CFCoreSetupInterfaceImpl
import io.talvimex.android.sdk.core.retrofit.data.PaperObject
import io.talvimex.android.sdk.core.utils.CoreConstants
import io.talvimex.android.sdk.core.workers.WorkerCaller
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.AndroidHost
import testing.Sdk

/** Backend actions: pulls, push notifications and in-app messages, as the SDK's user meets them. */
@RunWith(RobolectricTestRunner::class)
class BackendActionTest {
    private lateinit var app: Application
    private lateinit var server: BackendServer

    /**
     * Builds one backend action as JSON: a one-off message for player-1 with internal inv_id 70
     * and action_id 64, and an error that is JSON null or a quoted string. The arguments are
     * spliced in unescaped, so content and attr must already be valid JSON.
     */
    private fun action(renderMethod: String, content: String, attr: String = "{}", error: String? = null) =
        JsonParser.parseString("""{"user_id": "player-1", "payload": {"type": "message", "render_method": "$renderMethod",
            "delivery_mode": "one-off", "content": $content, "attr": $attr, "internal": {"inv_id": 70, "action_id": 64}},
            "error": ${if (error == null) "null" else "\"$error\""}}""")

    private fun start(vararg actions: com.google.gson.JsonElement) {
        // Every given action goes into one JsonArray that the backend holds for the whole test.
        val (application, backend) = Sdk.setUp(JsonArray().apply { actions.forEach { add(it) } })
        app = application
        server = backend
        // Matches the user_id in every action the helper builds.
        CFSetup().updateUserId("player-1")
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun fetch(type: String, render: String, attr: Map<String, String> = emptyMap()): List<BackendActionPayload>? {
        var result: List<BackendActionPayload>? = null
        // Answers through a callback, so the result is polled until it is set.
        CFCoreSetupInterfaceImpl().fetchActions(type, render, "one-off", attr) { result = it }
        AndroidHost.waitFor { result != null }
        return result
    }

    /**
     * A getter, so each access gives a fresh shadow of the current app's notification manager.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Test
    fun fetchActionsAnswersWithThePayloadsTheBackendHoldsForTheRequest() {
        start(action("in_app_message", """{"title": "Home news"}""", """{"render_page": "home"}"""),
            action("in_app_message", """{"title": "Shop news"}""", """{"render_page": "shop"}"""))

        // The backend holds both messages, but only the one whose render_page matches the
        // requested attribute is returned.
        val payloads = fetch("message", "in_app_message", mapOf("render_page" to "shop"))!!

        assertEquals(listOf("Shop news"), payloads.map { it.payload.content["title"] })
        val request = Sdk.received(server, "action").single()
        assertEquals("player-1", request["user_id"].asString)
    }

    @Test
    fun fetchActionsAnswersEmptyWithoutTypeUserNetworkOrAnOpenApp() {
        start(action("in_app_message", """{"title": "Home news"}"""))

        assertEquals(emptyList<BackendActionPayload>(), fetch("", "in_app_message"))
        // An empty type answers an empty list and is also reported as fetchActions_failed.
        assertEquals("fetchActions_failed", Sdk.stored().single { it.eventName == "exception" }.eventProperty)

        // Each following block breaks one precondition and restores it before the next, so only
        // one is missing at a time.
        CoreConstants.isAppOpen = false
        assertEquals(emptyList<BackendActionPayload>(), fetch("message", "in_app_message"))
        CoreConstants.isAppOpen = true

        // A blank stored user id counts as having no user.
        PaperObject.writeString(CoreConstants.userIdKey, "")
        assertEquals(emptyList<BackendActionPayload>(), fetch("message", "in_app_message"))
        CFSetup().updateUserId("player-1")

        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Null capabilities make the active network look offline.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, null)
        assertEquals(emptyList<BackendActionPayload>(), fetch("message", "in_app_message"))
        // None of the refused fetches reached the backend at all.
        assertTrue(Sdk.received(server, "action").isEmpty())
    }

    /**
     * Work tagged with ActionWorkerTag is the scheduled action listener.
     */
    private fun listenerWork(): List<WorkInfo> = WorkManager.getInstance(app).getWorkInfosByTag(CoreConstants.ActionWorkerTag).get()

    @Test
    fun theNetworkStartsTheListenerWhichPostsEachPushActionAndALogoutCancelsIt() {
        start(action("push_notification", """{"title": "Daily <b>bonus</b>", "body": "Gems wait"}"""))

        // Here a connectivity broadcast schedules the listener, with no call to
        // scheduleActionListener.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        AndroidHost.waitFor { notifications.size() == 1 }

        val posted = notifications.allNotifications.single()
        // The HTML tags in the action's title are removed from the posted text.
        assertEquals("Daily bonus", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Gems wait", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(1, listenerWork().size)

        // A logout sent at once first cancels the listener's work and then clears the session's
        // stored user id.
        CFCoreEvent.logIngest(CoreEventType.Identify, IdentifyObject("player-1", IdentifyAction.Logout), shouldSend = true)
        AndroidHost.waitFor { listenerWork().all { it.state == WorkInfo.State.CANCELLED } }
        // The session's storage goes last.
        AndroidHost.waitFor { PaperObject.readString("userIdKey").isEmpty() }
    }

    @Test
    fun anActionWithAnErrorIsTrackedInsteadOfPostedOrShown() {
        start(action("push_notification", """{"title": "Late"}""", error = "expired"),
            action("in_app_message", """{"title": "Late"}""", """{"render_page": "home"}""", error = "gone"))

        BackendActionScheduler().scheduleActionListener(app)
        CFCoreSetupInterfaceImpl().showInAppMessage("home")

        AndroidHost.waitFor {
            // An error stored while the first upload runs is sent by the next one, as a later event would start it.
            WorkerCaller.updateAppEvents(app)
            Sdk.received(server, "event").filter { it["name"].asString == "action_response" && it["property"].asString == "error" }
                .map { it["ctx"].asJsonObject["error"].asString }.toSet() == setOf("expired", "gone")
        }
        assertEquals(0, notifications.size())
        // An in-app message that carries an error is not stored for later display.
        assertTrue(PaperObject.readInAppMessage().isNullOrEmpty())
    }

    private fun postedPush(attr: String): Notification {
        // Each caller gets its own backend holding one push action, posted by an explicitly
        // scheduled listener.
        start(action("push_notification", """{"title": "Daily bonus", "body": "Gems wait"}""", attr))
        BackendActionScheduler().scheduleActionListener(app)
        AndroidHost.waitFor { notifications.size() == 1 }
        return notifications.allNotifications.single()
    }

    @Test
    fun tappingAPushLogsOpenAndHandsItsAttributesToTheHandler() {
        var opened: Map<String, String>? = null
        val posted = postedPush("""{"screen": "shop"}""")
        // The handler is set after posting and before the tap, since the tap's receiver is the one
        // that calls it.
        ActionOnClickObject.actionOnClickInterface = object : ActionOnClickInterface {
            override fun onActionOpened(actionAttributes: Map<String, String>) {
                opened = actionAttributes
            }
        }

        posted.contentIntent.send()
        AndroidHost.waitFor { opened != null }

        assertEquals(mapOf("screen" to "shop"), opened)
        // The action_id from the internal block is carried into the open event's ctx.
        assertEquals(64, Sdk.awaitEvent(server, "action_response", "open")["ctx"].asJsonObject["action_id"].asInt)
        // When a handler takes the tap, no activity is started.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun tappingAPushWithoutAHandlerOpensTheAppAndDismissingItLogsDiscard() {
        val posted = postedPush("{}")

        posted.contentIntent.send()
        // The delete intent stands for the user dismissing the notification, which logs discard.
        posted.deleteIntent.send()
        Sdk.awaitEvent(server, "action_response", "open")
        Sdk.awaitEvent(server, "action_response", "discard")

        assertEquals(UnityPlayerActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun aTapWithABrokenActionStillOpensTheApp() {
        start()
        // The stored action is malformed JSON, yet the receiver still opens the app and reports
        // action_response_failed.
        NotificationOnClickBroadcastReceiver().onReceive(app, Intent().putExtra(BackendActionScheduler.NOTIFICATION_OBJECT, "{broken"))

        assertEquals(UnityPlayerActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals("action_response_failed", Sdk.stored().single { it.eventName == "exception" }.eventProperty)
    }

    @Test
    fun showInAppMessageShowsTheScreensMessageAndLogsShownOpenAndDiscard() {
        start(action("in_app_message", """{"title": "New <b>season</b>", "body": "The <i>harbour</i> opens"}""",
            """{"render_page": "home"}"""))
        // A launcher activity is set up before the message is requested.
        Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()

        CFCoreSetupInterfaceImpl().showInAppMessage("home")
        AndroidHost.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }

        val dialog = ShadowDialog.getLatestDialog()
        // The dialog's window uses the SDK's slide animation style.
        assertEquals(R.style.slideAnimation, dialog.window!!.attributes.windowAnimations)
        assertEquals("New season", dialog.findViewById<TextView>(R.id.titleText).text.toString())
        assertEquals("The harbour opens", dialog.findViewById<TextView>(R.id.subText).text.toString())
        // Without an image_url the image view is hidden.
        assertEquals(View.GONE, dialog.findViewById<ImageView>(R.id.inAppImage).visibility)
        // The shown message is also kept in storage.
        assertEquals(1, PaperObject.readInAppMessage()!!.size)
        Sdk.awaitEvent(server, "action_response", "shown")

        // The close button dismisses the dialog and logs discard.
        dialog.findViewById<View>(R.id.btnClosePopup).performClick()
        assertFalse(dialog.isShowing)
        Sdk.awaitEvent(server, "action_response", "discard")
    }

    @Test
    fun tappingAnInAppMessageWithAnImageLogsOpen() {
        // An image_url by itself makes the image view visible; the image does not have to load.
        start(action("in_app_message", """{"title": "Sale", "image_url": "http://127.0.0.1:9/sale.png"}""", """{"render_page": "shop"}"""))
        Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()

        CFCoreSetupInterfaceImpl().showInAppMessage("shop")
        AndroidHost.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }

        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, dialog.findViewById<ImageView>(R.id.inAppImage).visibility)
        // Tapping the message body also dismisses the dialog, but it logs open rather than
        // discard.
        dialog.findViewById<View>(R.id.inAppMessage).performClick()
        assertFalse(dialog.isShowing)
        Sdk.awaitEvent(server, "action_response", "open")
    }

    @Test
    fun notifPermissionTellsWhetherTheAppMayPostNotifications() {
        start()
        // Each new scheduler reads the current state, so it follows whether notifications are
        // enabled on the manager.
        assertTrue(BackendActionScheduler().notifPermission)
        notifications.setNotificationsEnabled(false)
        assertFalse(BackendActionScheduler().notifPermission)
    }
}
