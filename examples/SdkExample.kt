/*
 * Runs the analytics SDK from app start to backend delivery under Robolectric. Without -Dbackend,
 * a BackendServer is started with the data array of the actions file. Its base URL becomes
 * CoreConstants.apiBaseUrl, so every SDK request goes there. The SDK is built before the launcher
 * activity starts, and then events and a catalog update are logged. The main looper is then run in
 * timed rounds so uploads, actions, the push and the in-app message can happen. Finally the
 * requests the local server recorded are printed and the server is stopped.
 */
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import backend.BackendServer
import com.google.gson.JsonParser
import io.talvimex.android.sdk.core.R
import io.talvimex.android.sdk.core.action.BackendActionScheduler
import io.talvimex.android.sdk.core.interactor.CFCoreSetupInterfaceImpl
import io.talvimex.android.sdk.core.CFCoreEvent
import io.talvimex.android.sdk.core.builders.CFLog
import io.talvimex.android.sdk.core.catalog.CfCoreCatalog
import io.talvimex.android.sdk.core.catalog.catalog_models.UserCatalogModel
import io.talvimex.android.sdk.core.event_models.event_objects.IdentifyObject
import io.talvimex.android.sdk.core.event_models.event_objects.PageObject
import io.talvimex.android.sdk.core.event_models.event_objects.RateObject
import io.talvimex.android.sdk.core.event_models.event_objects.TrackEventObject
import io.talvimex.android.sdk.core.event_types.CoreEventType
import io.talvimex.android.sdk.core.event_types.IdentifyAction
import io.talvimex.android.sdk.core.event_types.RateType
import io.talvimex.android.sdk.core.utils.CoreConstants
import org.junit.Test
import org.junit.runner.RunWith
import com.unity3d.player.UnityPlayerActivity
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import testing.AndroidHost

/**
 * The analytics SDK's user: starts the app, sets the SDK up against the backend stand-in (the
 * one at -Dbackend with -Dkey, else one started here with the actions of -Dactions), logs events
 * of several types and one invalid one, updates the user catalog; then fetches actions, taps the
 * push notification the action listener posts, shows the home screen's in-app message and closes
 * it; and shows what the backend received.
 */
@RunWith(RobolectricTestRunner::class)
class SdkExample {
    @Test
    fun run() {
        val app = AndroidHost.freshProcess()
        // The same key goes to the local server and to the SDK builder.
        val key = System.getProperty("key", "demo-key")
        val actions = JsonParser.parseString(File(System.getProperty("actions", "stubs/backend/actions.json")).readText())
        // local is null when -Dbackend is given. The !! below therefore only runs when local was
        // created, and the last block prints nothing.
        val local = if (System.getProperty("backend") == null) BackendServer(0, key, actions.asJsonObject["data"].asJsonArray) else null
        CoreConstants.apiBaseUrl = System.getProperty("backend") ?: local!!.baseUrl()

        // The SDK is built with ON_CREATE before the activity is set up, so its lifecycle tracking
        // is in place when the launcher activity resumes.
        CFLog.Builder().init(app).setLifecycleEvent(Lifecycle.Event.ON_CREATE).setSdkKey(key).build()
        // The package manager's launch intent names the launcher activity, as Android would start
        // it.
        Robolectric.buildActivity(UnityPlayerActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        CFCoreEvent.logIngest(CoreEventType.Identify, IdentifyObject(System.getProperty("user", "player-1"), IdentifyAction.Login))
        CFCoreEvent.logIngest(CoreEventType.Page, PageObject("home", "Home", 180))
        CFCoreEvent.logIngest(CoreEventType.Rate, RateObject(5f, RateType.App, "captain"))
        CFCoreEvent.logIngest(CoreEventType.Track, TrackEventObject("Level Up", "12", mapOf("stage" to "harbour")))
        CFCoreEvent.logIngest(CoreEventType.Rate, RateObject(9f, RateType.App, "captain"))
        // user defaults to player-1 both here and in the Identify event, so both name the same
        // user.
        CfCoreCatalog.updateUserCatalog(System.getProperty("user", "player-1"), UserCatalogModel(name = "Ann", gender = "female"))

        // 3000 ms gives 30 rounds of 100 ms in runFor.
        runFor(3000)

        CFCoreSetupInterfaceImpl().fetchActions("message", "in_app_message", "one-off", mapOf("render_page" to "home")) {
            // Prints the payload content of each returned action.
            println("fetchActions: " + it.map { action -> action.payload.content })
        }
        // The following runFor(2000) lets the listener run and post its push before the
        // notifications are read.
        BackendActionScheduler().scheduleActionListener(app)
        runFor(2000)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        notifications.allNotifications.forEach {
            println("push posted: " + it.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + it.extras.getCharSequence(Notification.EXTRA_TEXT))
            // Sending the content intent acts as a tap on the notification.
            it.contentIntent.send()
        }
        // This uses the same page name as the render_page filter passed to fetchActions above.
        CFCoreSetupInterfaceImpl().showInAppMessage("home")
        runFor(2000)
        // getLatestDialog returns null when no dialog was shown, and the block is then skipped.
        ShadowDialog.getLatestDialog()?.let {
            println("in-app message: " + it.findViewById<TextView>(R.id.titleText).text + " / " + it.findViewById<TextView>(R.id.subText).text)
            // The close click is followed by runFor so the dismissal and any event it logs can be
            // processed before the backend log is printed.
            it.findViewById<View>(R.id.btnClosePopup).performClick()
        }
        runFor(2000)
        local?.let { server ->
            println("the backend received:")
            server.received.forEach { println("  " + it) }
            server.stop()
        }
    }

    /**
     * Each step sleeps 100 ms of real time so background threads can progress, then advances the
     * main looper by the same 100 ms. millis is cut to whole steps, so 250 gives 2.
     */
    private fun runFor(millis: Long) {
        repeat((millis / 100).toInt()) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }
}
