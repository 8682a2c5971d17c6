/*
 * Logs each core event type through CFCoreEvent.logIngest and checks what reaches the test
 * backend, what stays in local storage and what ends up in the saved session. Sdk.setUp provides
 * the backend server, which tearDown stops. Every test starts with an Identify login for "user-7",
 * so later events carry that user. Events are stored first and uploaded by a worker unless
 * shouldSend asks for an immediate send. awaitEvent finds a received event by its name and a
 * second key and returns its JSON.
 */
package io.talvimex.android.sdk.core

import backend.BackendServer
import io.talvimex.android.sdk.core.event_models.event_objects.ActionResponseObject
import io.talvimex.android.sdk.core.event_models.event_objects.AppObject
import io.talvimex.android.sdk.core.event_models.event_objects.IdentifyObject
import io.talvimex.android.sdk.core.event_models.event_objects.MediaObject
import io.talvimex.android.sdk.core.event_models.event_objects.ModuleSelectionObject
import io.talvimex.android.sdk.core.event_models.event_objects.PageObject
import io.talvimex.android.sdk.core.event_models.event_objects.RateObject
import io.talvimex.android.sdk.core.event_models.event_objects.SearchObject
import io.talvimex.android.sdk.core.event_models.event_objects.TrackEventObject
import io.talvimex.android.sdk.core.event_types.AppAction
import io.talvimex.android.sdk.core.event_types.CoreEventType
import io.talvimex.android.sdk.core.event_types.IdentifyAction
import io.talvimex.android.sdk.core.event_types.MediaAction
import io.talvimex.android.sdk.core.event_types.MediaType
import io.talvimex.android.sdk.core.event_types.ModuleType
import io.talvimex.android.sdk.core.event_types.RateType
import io.talvimex.android.sdk.core.retrofit.data.PaperObject
import io.talvimex.android.sdk.core.utils.CoreConstants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.AndroidHost
import testing.Sdk

/** Events as the SDK's user logs them, through to the backend. */
@RunWith(RobolectricTestRunner::class)
class CFCoreEventTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = Sdk.setUp().second
        // Logged before each test so the session holds a user id; the logout test relies on it
        // being there to clear.
        CFCoreEvent.logIngest(CoreEventType.Identify, IdentifyObject("user-7", IdentifyAction.Login))
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun eachEventTypeIsStoredThenUploadedByTheWorker() {
        CFCoreEvent.logIngest(CoreEventType.App, AppObject(AppAction.Resume, 300))
        CFCoreEvent.logIngest(CoreEventType.Page, PageObject("shop/items", "Items", 120, mapOf("tab" to "gems")))
        CFCoreEvent.logIngest(CoreEventType.Media, MediaObject("m-1", MediaType.Video, MediaAction.Play, 42))
        CFCoreEvent.logIngest(CoreEventType.Rate, RateObject(4.5f, RateType.App, "app"))
        // The results list has a blank and a duplicate. The uploaded text is "s1, s2": blanks and
        // repeats are dropped, first order is kept, and the items are joined with a comma and a
        // space.
        CFCoreEvent.logIngest(CoreEventType.Search, SearchObject("sword", ModuleType.ECommerce, mutableListOf("s1", "", "s1", "s2")))
        CFCoreEvent.logIngest(CoreEventType.ModuleSelection, ModuleSelectionObject(ModuleType.Dashboard))
        // The double 3.0 reads back from the uploaded ctx as the integer 3.
        CFCoreEvent.logIngest(CoreEventType.ActionResponse, ActionResponseObject("shown", null, mapOf("inv_id" to 3.0)))
        // The name "Level Up" arrives as "level_up", and the double 5.0 comes out as the text "5".
        CFCoreEvent.logIngest(CoreEventType.Track, TrackEventObject("Level Up", "5", mapOf("stage" to 5.0)))

        assertEquals("user-7", Sdk.awaitEvent(server, "identify", "login")["user_id"].asString)
        // Integer fields reach ctx as strings, so 300 is read back as "300".
        assertEquals("300", Sdk.awaitEvent(server, "app", "resume")["ctx"].asJsonObject["start_time"].asString)
        assertEquals("gems", Sdk.awaitEvent(server, "page", "Items")["ctx"].asJsonObject["tab"].asString)
        assertEquals("42", Sdk.awaitEvent(server, "media", "video")["ctx"].asJsonObject["seek_time"].asString)
        // Rate and module selection only need to arrive; none of their fields are checked.
        Sdk.awaitEvent(server, "rate", "app")
        assertEquals("s1, s2", Sdk.awaitEvent(server, "search", "sword")["ctx"].asJsonObject["results_list"].asString)
        Sdk.awaitEvent(server, "module_selection", "dashboard")
        assertEquals(3, Sdk.awaitEvent(server, "action_response", "shown")["ctx"].asJsonObject["inv_id"].asInt)
        assertEquals("5", Sdk.awaitEvent(server, "level_up", "5")["ctx"].asJsonObject["stage"].asString)
        // Once every event is uploaded, the worker leaves nothing in storage.
        AndroidHost.waitFor { Sdk.stored().isEmpty() }
    }

    @Test
    fun anEventAskedToBeSentGoesAtOnceWithoutBeingStored() {
        CFCoreEvent.logIngest(CoreEventType.Track, TrackEventObject("purchase_done", "gems"), shouldSend = true)
        // Checked right after logging, so an immediate send must never write the event to storage,
        // not even briefly.
        assertTrue(Sdk.stored().none { it.eventName == "purchase_done" })
        Sdk.awaitEvent(server, "purchase_done", "gems")
    }

    @Test
    fun invalidInputIsReportedAsAnExceptionEvent() {
        // An empty path is invalid. No page event is sent; instead, an exception event named
        // page_failed carries the message, type and source.
        CFCoreEvent.logIngest(CoreEventType.Page, PageObject("", "Items"))

        val reported = Sdk.awaitEvent(server, "exception", "page_failed")["ctx"].asJsonObject
        assertEquals("path_value is required.", reported["title"].asString)
        assertEquals("NullPointerException", reported["exception_type"].asString)
        assertEquals("SDK", reported["exception_source"].asString)
        assertTrue(Sdk.received(server, "event").none { it["name"].asString == "page" })
    }

    @Test
    fun logoutIsSentThenClearsTheSessionKeepingTheIdAsBackup() {
        // Waiting for the login first keeps it ahead of the logout.
        Sdk.awaitEvent(server, "identify", "login")
        CFCoreEvent.logIngest(CoreEventType.Identify, IdentifyObject("user-7", IdentifyAction.Logout), shouldSend = true)

        Sdk.awaitEvent(server, "identify", "logout")
        // The user id is cleared only after the logout goes out, so the test polls instead of
        // reading once. The id survives as the backup string.
        AndroidHost.waitFor { PaperObject.readString(CoreConstants.userIdKey, "").isEmpty() }
        assertEquals("user-7", PaperObject.readBackupIDString())
    }

    @Test
    fun aPausedSdkDropsEvents() {
        // With pauseSDK set, logIngest stores nothing for the event.
        CoreConstants.pauseSDK = true
        CFCoreEvent.logIngest(CoreEventType.Track, TrackEventObject("while_paused"))
        assertTrue(Sdk.stored().none { it.eventName == "while_paused" })
    }
}
