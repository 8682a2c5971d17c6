/*
 * Pins the rules that ingestion, local storage and upload rest on, calling SDK entry points
 * directly and reading back either stored events or the requests the local backend received. A
 * validation failure never throws: it becomes a stored exception event whose ctx title names the
 * broken rule, and reportedTitles reads these titles in the order they were logged. Tests that
 * need a running SDK get a backend from Sdk.setUp or Sdk.freshProcess and keep it in server so
 * tearDown can stop it. The flattenMap and Converters checks need neither a backend nor setup.
 */
package io.talvimex.android.sdk.core

import android.content.pm.ApplicationInfo
import android.provider.Settings
import androidx.lifecycle.Lifecycle
import backend.BackendServer
import io.talvimex.android.sdk.core.builders.CFLog
import io.talvimex.android.sdk.core.event_models.event_objects.ActionResponseObject
import io.talvimex.android.sdk.core.event_models.event_objects.AppObject
import io.talvimex.android.sdk.core.event_models.event_objects.IdentifyObject
import io.talvimex.android.sdk.core.event_models.event_objects.MediaObject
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
import io.talvimex.android.sdk.core.retrofit.models.EventDataObject
import io.talvimex.android.sdk.core.utils.Converters
import io.talvimex.android.sdk.core.utils.CoreConstants
import io.talvimex.android.sdk.core.utils.flattenMap
import io.talvimex.android.sdk.core.workers.WorkerCaller
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.AndroidHost
import testing.Sdk
import java.time.Instant

/** The rules the SDK's jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class SdkRulesTest {
    /**
     * Nullable because the pure helper tests never start a backend; tearDown stops one only if it
     * was set.
     */
    private var server: BackendServer? = null

    @After
    fun tearDown() {
        server?.stop()
    }

    private fun reportedTitles() = Sdk.stored().filter { it.eventName == "exception" }.map { it.eventCtx!!["title"] }

    @Test
    fun eachValidatorReportsOnlyItsFirstFailingRule() {
        server = Sdk.setUp().second
        // Each call breaks rules on purpose, and the expected list pairs with the calls one title
        // each, in order, so only the first failing rule of a validator is reported; this first
        // call passes an AppObject under the Page type.
        CFCoreEvent.logIngest(CoreEventType.Page, AppObject(AppAction.Open))
        CFCoreEvent.logIngest(CoreEventType.App, AppObject(AppAction.Open, -1))
        CFCoreEvent.logIngest(CoreEventType.Identify, IdentifyObject("", IdentifyAction.Blocked))
        CFCoreEvent.logIngest(CoreEventType.Identify, IdentifyObject("u", IdentifyAction.Blocked, blockedReason = ""))
        // This media object breaks both the media_id rule and the seek time rule, yet only
        // media_id is reported; the next call gives an id, which exposes the seek time rule.
        CFCoreEvent.logIngest(CoreEventType.Media, MediaObject("", MediaType.Video, MediaAction.Seek, -1))
        CFCoreEvent.logIngest(CoreEventType.Media, MediaObject("m", MediaType.Video, MediaAction.Seek, -1))
        // A rating of 6 is outside the allowed 0 to 5 range.
        CFCoreEvent.logIngest(CoreEventType.Rate, RateObject(6f, RateType.App, ""))
        CFCoreEvent.logIngest(CoreEventType.Search, SearchObject("q", ModuleType.Core, mutableListOf(), page = -1))
        // An empty path and title give "path_value is required." only, which again shows one title
        // per object.
        CFCoreEvent.logIngest(CoreEventType.Page, PageObject("", ""))
        CFCoreEvent.logIngest(CoreEventType.Page, PageObject("p", "t", -1))
        CFCoreEvent.logIngest(CoreEventType.ActionResponse, ActionResponseObject("bogus"))
        CFCoreEvent.logIngest(CoreEventType.Track, TrackEventObject(""))

        assertEquals(listOf(
            "Invalid PageObject provided",
            "Invalid startTime provided",
            "userId is required.",
            "reason for blocked/unblocked is required. is required.",
            "media_id is required.",
            "Current Seek Time is required.",
            "Rate Value should be 0 to 5 (both inclusive)",
            "Page numbers should not be less then 1",
            "path_value is required.",
            "Invalid render_time provided",
            "Invalid ActionResponseType provided",
            "Track Event Name is required."), reportedTitles())
    }

    @Test
    fun imagesAreViewedAtZeroAndLongRenderTimesAreDropped() {
        server = Sdk.setUp().second
        // For an image, Play with a seek time of -5 is rewritten to View at seek 0 instead of
        // being reported, and the object is changed in place, which is why the test reads the same
        // instances back afterwards.
        val image = MediaObject("m", MediaType.Image, MediaAction.Play, -5)
        // A render time of 5001 is set to 0 rather than rejected, as the empty title list below
        // confirms.
        val page = PageObject("p", "t", 5001)
        CFCoreEvent.logIngest(CoreEventType.Media, image)
        CFCoreEvent.logIngest(CoreEventType.Page, page)

        assertEquals(MediaAction.View to 0L, image.mediaAction to image.seekTime)
        assertEquals(0, page.renderTime)
        assertTrue(reportedTitles().isEmpty())
    }

    @Test
    fun trackNamesAreSnakeCasedAndTheSdksOwnNamesAreRefused() {
        server = Sdk.setUp().second
        // Trimmed, lowercased, with the inner run of spaces and a tab collapsed into one
        // underscore: "  Level \t Up " becomes "level_up", and the object's own name field is
        // rewritten.
        val custom = TrackEventObject("  Level \t Up ", "5")
        CFCoreEvent.logIngest(CoreEventType.Track, custom)
        // After the same normalisation this name matches one the SDK uses for its own events, so
        // it is refused and nothing is stored for it; the title quotes the name unnormalised.
        CFCoreEvent.logIngest(CoreEventType.Track, TrackEventObject(" Module Selection "))

        assertEquals("level_up", custom.name)
        assertEquals(listOf("level_up"), Sdk.stored().filter { it.eventName != "exception" }.map { it.eventName })
        assertEquals(listOf("Invalid event name provided, you cannot use \" Module Selection \" as it is already in use"),
            reportedTitles())
    }

    @Test
    fun eventContextsAreFlattenedWithSnakeCaseKeysWholeNumbersAndJoinedLists() {
        // Keys become snake case and nested maps are lifted to the top level ("Inner Key" to
        // inner_key). Empty strings and nulls are dropped, 5.0 becomes 5L while 2.5 stays a
        // Double, and a list loses its nulls and is joined with ", ", so [a, null, 1.0] becomes
        // "a, 1".
        val flat = flattenMap(mapOf(
            "First Name" to "Ann", "level" to 5.0, "ratio" to 2.5, "empty" to "", "none" to null,
            "tags" to listOf("a", null, 1.0), "nested" to mapOf("Inner Key" to true)))

        assertEquals(mapOf("first_name" to "Ann", "level" to 5L, "ratio" to 2.5, "tags" to "a, 1", "inner_key" to true), flat)
    }

    @Test
    fun storageAppendsAndRemovesEveryStoredCopyOfAnUploadedEvent() {
        val (app, backend) = Sdk.freshProcess()
        server = backend
        // A fresh process starts with empty storage, and PaperObject.init must run before any
        // append.
        PaperObject.init(app)
        val a = EventDataObject("t1", "a", "x")
        val b = EventDataObject("t2", "b", "x")
        // Event a is stored twice in a single append, and a later append adds to the end rather
        // than replacing what is there.
        PaperObject.appendEvents(listOf(a, b, a))
        PaperObject.appendEvents(listOf(EventDataObject("t3", "c", "x")))

        // Removing a once drops both of its stored copies, leaving b and then c.
        PaperObject.removeEvents(listOf(a))

        assertEquals(listOf("b", "c"), Sdk.stored().map { it.eventName })
    }

    @Test
    fun aBatchRefusedForOneEventIsResentWithoutIt() {
        val (app, backend) = Sdk.freshProcess()
        server = backend
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        CFLog.Builder().init(app).setLifecycleEvent(Lifecycle.Event.ON_CREATE).setSdkKey(Sdk.KEY).disableDebugMode().build()
        CFSetup().updateUserId("user-7")
        val time = "2026-12-15T10:00:00.000+0000"
        // The middle event's time is not a valid timestamp, so the backend refuses the batch
        // because of that one event.
        PaperObject.appendEvents(listOf(EventDataObject(time, "first", "x"), EventDataObject("yesterday", "broken", "x"),
            EventDataObject(time, "second", "x")))

        // Starts the upload directly, without waiting for the SDK to schedule it.
        WorkerCaller.updateAppEvents(app)

        Sdk.awaitEvent(backend, "second", "x")
        // A second upload run may start before the first removes the events, and send them again.
        assertEquals(listOf("first", "second"), Sdk.received(backend, "event").map { it["name"].asString }.distinct())
        // The refused event is dropped from storage too, rather than kept for another try.
        AndroidHost.waitFor { Sdk.stored().isEmpty() }
    }

    @Test
    fun timestampsWithMicrosecondsAreReadToTheMillisecond() {
        // Digits after the third fractional digit are cut off rather than rounded (.326883 reads
        // as .326), and the +05:30 offset is applied, so the second instant is five and a half
        // hours earlier than its clock time.
        assertEquals(Instant.parse("2025-11-07T15:02:28.326Z").toEpochMilli(),
            Converters.parseDateStringToLong("2025-11-07T15:02:28.326883Z"))
        assertEquals(Instant.parse("2025-11-07T09:32:28.326Z").toEpochMilli(),
            Converters.parseDateStringToLong("2025-11-07T15:02:28.326883+05:30"))
    }

    @Test
    fun anonymousUsersAreSentUnderTheDeviceIdAndOthersNotWithoutAUser() {
        val (app, backend) = Sdk.freshProcess()
        server = backend
        // Provides the device id that anonymous users are later sent under.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-9")
        CFLog.Builder().init(app).setLifecycleEvent(Lifecycle.Event.ON_CREATE).setSdkKey(Sdk.KEY).build()
        // shouldSend asks for an upload, but with no user id and anonymous users not yet allowed,
        // the event only stays in storage.
        CFCoreEvent.logIngest(CoreEventType.Track, TrackEventObject("before", "x"), shouldSend = true)
        assertEquals("", CoreConstants.getUserIdForAction())
        // Not sent without a user, so it is kept for a later upload.
        assertEquals(listOf("before"), Sdk.stored().map { it.eventName })

        // Only after this does getUserIdForAction fall back to the device id instead of returning
        // an empty string.
        CFLog.Builder().allowAnonymousUsers()
        assertEquals("device-9", CoreConstants.getUserIdForAction())
        CFCoreEvent.logIngest(CoreEventType.Track, TrackEventObject("anonymous", "x"), shouldSend = true)

        assertEquals("device-9", Sdk.awaitEvent(backend, "anonymous", "x")["user_id"].asString)
        // The kept event may go with a later upload, but never without a user.
        assertTrue(Sdk.received(backend, "event").filter { it["name"].asString == "before" }.all { it["user_id"].asString == "device-9" })
    }
}
