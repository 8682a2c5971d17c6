/*
 * Checks what CFLog.Builder's build leaves in the SDK's shared state and the tracking that follows
 * from it. Sdk.setUp performs a complete build against a local backend, while tests that need to
 * drive build themselves begin from Sdk.freshProcess. After build, CoreConstants holds the
 * application, the app and device info, the session start time and the key with its Bearer prefix,
 * and the lifecycle service has been started. A missing key, context or lifecycle event is
 * reported as a stored exception event instead of being thrown. The later tests drive activities,
 * a fragment and the lifecycle service, and then wait for app and page events at the backend.
 */
package io.talvimex.android.sdk.core

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.mellelia.captain283.global.PageFragment
import com.unity3d.player.UnityPlayerActivity
import io.talvimex.android.sdk.core.builders.CFLog
import io.talvimex.android.sdk.core.retrofit.api.APIClient
import io.talvimex.android.sdk.core.services.AppLifecycleService
import io.talvimex.android.sdk.core.utils.CoreConstants
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.Sdk

/** CFLog.Builder's setup, as the SDK's user calls it, and the tracking it starts. */
@RunWith(RobolectricTestRunner::class)
class SdkSetupTest {
    /**
     * Set once a backend exists, so tearDown stops one only when a test started it.
     */
    private var server: backend.BackendServer? = null

    @After
    fun tearDown() {
        server?.stop()
    }

    @Test
    fun buildSetsTheSdkUpWithTheApplicationItsInfoTheSessionAndTheKey() {
        val (app, backend) = Sdk.setUp()
        server = backend

        assertSame(app, CoreConstants.application)
        val info = CoreConstants.internalInfoObject
        assertEquals("android/1.0.15", info.sdk)
        assertEquals("com.mellelia.captain283.global", info.applicationId)
        assertEquals("10.3.0", info.applicationVersion)
        assertTrue(info.deviceOS.startsWith("android "))
        assertTrue(CoreConstants.sessionStartTime > 0)
        assertEquals("Bearer ${Sdk.KEY}", CoreConstants.sdkKey)
        // The shadow records each started service, so the class name of the next one proves that
        // build started AppLifecycleService.
        assertEquals(AppLifecycleService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // The app isn't debuggable, so no request is written to the log.
        val client = APIClient.getClient().callFactory() as OkHttpClient
        // The client carries exactly one logging interceptor, and its level follows whether the
        // app is debuggable.
        assertEquals(HttpLoggingInterceptor.Level.NONE, client.interceptors.filterIsInstance<HttpLoggingInterceptor>().single().level)
    }

    @Test
    fun withoutSetSdkKeyTheManifestKeyIsUsedAndWithNeitherTheExceptionIsReported() {
        val (app, backend) = Sdk.freshProcess()
        server = backend
        val metaData = Bundle().apply { putString(CFSetup.SDK_KEY_META_DATA, "from-manifest") }
        // Puts the key in the application metadata, which build reads when setSdkKey was never
        // called.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData = metaData
        CFLog.Builder().init(app).setLifecycleEvent(Lifecycle.Event.ON_CREATE).build()
        assertEquals("Bearer from-manifest", CoreConstants.sdkKey)

        CoreConstants.sdkKey = ""
        // Clearing the stored key and the metadata bundle in place leaves the next build with
        // neither source, so the key stays empty and the failure is reported.
        metaData.clear()
        CFLog.Builder().init(app).setLifecycleEvent(Lifecycle.Event.ON_CREATE).build()
        assertEquals("", CoreConstants.sdkKey)
        val reported = Sdk.stored().single { it.eventName == "exception" }
        assertEquals("CFSetup_failed", reported.eventProperty)
        assertEquals("Invalid SDK Key Provided.", reported.eventCtx!!["title"])
    }

    @Test
    fun buildWithoutTheApplicationOrTheEventIsReported() {
        val (app, backend) = Sdk.setUp()
        server = backend

        // The first build lacks init and the second lacks the lifecycle event; each one reports
        // only its own missing piece, in call order.
        CFLog.Builder().setLifecycleEvent(Lifecycle.Event.ON_CREATE).build()
        CFLog.Builder().init(app).build()

        val reported = Sdk.stored().filter { it.eventName == "exception" }
        assertEquals(listOf("CFLog_failed", "CFLog_failed"), reported.map { it.eventProperty })
        assertEquals(listOf("init is required to provide context.", "Lifecycle.Event is required."),
            reported.map { it.eventCtx!!["title"] })
    }

    @Test
    fun theLaunchersFirstResumeOpensTheAppAndEachResumedActivityAndFragmentIsAPage() {
        val (app, backend) = Sdk.setUp()
        server = backend
        CFSetup().updateUserId("user-1")

        // The launch intent resolves to the launcher activity, whose first resume is what logs the
        // app open event.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        Robolectric.buildActivity(UnityPlayerActivity::class.java, launch).setup()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow adds the fragment synchronously, so it is resumed and logged as a page without
        // any extra looper step.
        host.supportFragmentManager.beginTransaction().add(PageFragment(), "page").commitNow()

        val open = Sdk.awaitEvent(backend, "app", "open")
        assertEquals("user-1", open["user_id"].asString)
        // A created activity's page carries the time until its view was drawn, plus 100.
        assertTrue(Sdk.awaitEvent(backend, "page", "UnityPlayerActivity")["ctx"].asJsonObject["render_time"].asInt > 100)
        Sdk.awaitEvent(backend, "page", "FragmentActivity")
        val fragmentPage = Sdk.awaitEvent(backend, "page", "PageFragment")
        // The fragment's page event carries the application id as its path.
        assertEquals("com.mellelia.captain283.global", fragmentPage["ctx"].asJsonObject["path"].asString)
        // Logged once; the upload work may deliver a stored event again before its removal.
        assertEquals(1, Sdk.received(backend, "event").filter { it["name"].asString == "app" }.map { it["time"] }.distinct().size)
    }

    @Test
    fun removingTheTaskLogsTheAppClose() {
        val (app, backend) = Sdk.setUp()
        server = backend
        CFSetup().updateUserId("user-1")

        // Calling onTaskRemoved directly on a created service stands in for the task being
        // removed.
        Robolectric.buildService(AppLifecycleService::class.java).create().get().onTaskRemoved(Intent())

        Sdk.awaitEvent(backend, "app", "close")
    }
}
