/*
 * Gives each test the SDK as a new process would have it, talking to a local BackendServer.
 * freshProcess resets Android through AndroidHost, then CoreConstants' static settings. It then
 * starts the server and writes its address into apiBaseUrl; setUp builds the SDK with the same
 * key. The readers below return what Paper stored and what the server accepted.
 */
package testing

import android.app.Application
import androidx.lifecycle.Lifecycle
import backend.BackendServer
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.talvimex.android.sdk.core.action.interfaces.ActionOnClickObject
import io.talvimex.android.sdk.core.action.utils.NotificationConstants
import io.talvimex.android.sdk.core.builders.CFLog
import io.talvimex.android.sdk.core.retrofit.data.PaperObject
import io.talvimex.android.sdk.core.retrofit.models.EventDataObject
import io.talvimex.android.sdk.core.utils.CoreConstants

/**
 * The SDK in a fresh process, pointed at the backend stand-in, as its user sets it up.
 */
object Sdk {
    /**
     * The server expects "Bearer " plus this key, and setUp hands the SDK the same one, so its
     * requests pass the check.
     */
    const val KEY = "test-key"

    /** Clears what a new process starts without, then starts the backend stand-in. */
    fun freshProcess(actions: JsonArray = JsonArray()): Pair<Application, BackendServer> {
        val app = AndroidHost.freshProcess()
        // These statics outlive a test, so each is set to the value every test starts from.
        CoreConstants.application = null
        CoreConstants.currentActivity = null
        CoreConstants.sdkKey = ""
        CoreConstants.userId = ""
        CoreConstants.pauseSDK = false
        CoreConstants.logoutEvent = false
        CoreConstants.updateImmediately = false
        CoreConstants.isAnonymousUserAllowed = false
        CoreConstants.isDebugMode = true
        CoreConstants.allowAutoPageTrack = true
        CoreConstants.isAutoCollectAppEventsEnabled = true
        CoreConstants.autoShowInAppMessage = true
        CoreConstants.isAppOpen = false
        NotificationConstants.IN_APP_MESSAGE_INITIAL_DELAY_IN_MILLIS = 1000L
        ActionOnClickObject.actionOnClickInterface = null
        // Port 0 lets the system pick a free port, read back by baseUrl; the server keeps running
        // until the caller stops it.
        val server = BackendServer(0, KEY, actions)
        CoreConstants.apiBaseUrl = server.baseUrl()
        return app to server
    }

    /** freshProcess, then the SDK set up with the backend's key. */
    fun setUp(actions: JsonArray = JsonArray()): Pair<Application, BackendServer> {
        val (app, server) = freshProcess(actions)
        CFLog.Builder().init(app).setLifecycleEvent(Lifecycle.Event.ON_CREATE).setSdkKey(KEY).build()
        return app to server
    }

    /**
     * A null from Paper becomes an empty list.
     */
    fun stored(): List<EventDataObject> = PaperObject.readEvents() ?: emptyList()

    fun received(server: BackendServer, kind: String): List<JsonObject> = server.received.filter { it["kind"].asString == kind }

    /** Waits, running the main looper, until the backend holds an event of that name and property. */
    fun awaitEvent(server: BackendServer, name: String, property: String): JsonObject {
        var found: JsonObject? = null
        // Each poll re-reads the list and keeps the first match; events lacking "property" are
        // skipped. If none appears within ten seconds waitFor throws, so found!! never sees null.
        AndroidHost.waitFor {
            found = received(server, "event").firstOrNull {
                it["name"].asString == name && it.has("property") && it["property"].asString == property
            }
            found != null
        }
        return found!!
    }
}
