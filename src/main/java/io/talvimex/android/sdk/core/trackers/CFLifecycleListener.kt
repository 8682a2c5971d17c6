/*
 * Turns activity and fragment lifecycle callbacks into page and app-open analytics events. CREATE
 * records a start time; RESUME turns that into a render time, adds a fixed offset and logs a
 * PageObject through CFCoreEvent.logIngest. For activities, the render time is taken after the
 * first draw of the decor view, and the event is sent one second later on an IO coroutine. The
 * first resume of a launcher activity while CoreConstants.isCreateSession is set also logs an app
 * Open event and clears that flag. The two timing fields are shared by all activities and
 * fragments.
 */
package io.talvimex.android.sdk.core.trackers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import io.talvimex.android.sdk.core.CFCoreEvent
import io.talvimex.android.sdk.core.event_models.event_objects.AppObject
import io.talvimex.android.sdk.core.event_models.event_objects.PageObject
import io.talvimex.android.sdk.core.event_types.AppAction
import io.talvimex.android.sdk.core.event_types.CoreEventType
import io.talvimex.android.sdk.core.trackers.events.ActivityEvent
import io.talvimex.android.sdk.core.utils.CfPageEvent
import io.talvimex.android.sdk.core.utils.CoreConstants

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class CFLifecycleListener internal constructor() :
    LifecycleObject.Listener {
    /**
     * Start of the latest fragment CREATE and never reset; if it is still 0 at a RESUME, the
     * render time becomes the whole epoch time, and updatePageEvent's 10000 ms cap turns that into
     * 0.
     */
    private var fragmentCreateTime: Long = 0
    /**
     * Set on activity CREATE and cleared once that page is logged, so later resumes of the same
     * activity log a render time of 0.
     */
    private var pageCreateTime: Long = 0

    override fun onReceiveActivityEvent(activity: Activity, event: String, bundle: Bundle?) {
        when (event) {
            ActivityEvent.CREATE -> {
                CoreConstants.currentActivity = activity
                pageCreateTime = System.currentTimeMillis()
            }
            ActivityEvent.RESUME -> {
                if (activity.intent.hasCategory(Intent.CATEGORY_LAUNCHER) && CoreConstants.isCreateSession) {
                    // Milliseconds since the session started plus a fixed 120; a session started
                    // 2000 ms ago gives 2120.
                    val startTime = (System.currentTimeMillis() - CoreConstants.sessionStartTime + 120).toInt()
                    logAppOpenEvents(
                        startTime, CoreConstants.sessionStartTime
                    )
                }
                var pageRenderTime: Long = 0
                // After a create, the page is logged once its view has been drawn, with the time
                // that took.
                if (pageCreateTime != 0L) {
                    // Posting to the decor view queues the block on the UI thread behind the
                    // pending layout and draw, so the measured time covers the first render.
                    activity.window.decorView.rootView.post {
                        pageRenderTime =
                            System.currentTimeMillis() - pageCreateTime
                        pageCreateTime = 0
                        logPageEvent(pageRenderTime, activity)
                    }
                } else logPageEvent(pageRenderTime, activity)
            }
        }
    }

    override fun onReceiveFragmentEvent(
        fragment: Fragment,
        context: Context?,
        event: String,
        bundle: Bundle?
    ) {
        when (event) {
            ActivityEvent.CREATE -> fragmentCreateTime = System.currentTimeMillis()
            ActivityEvent.RESUME -> {
                // Only fragments whose class name contains the host app's package are logged;
                // requireActivity throws if the fragment is not attached.
                if (verifyFragmentClassPath(fragment)) {
                    val renderTime = System.currentTimeMillis() - fragmentCreateTime
                    // canonicalName is null for anonymous and local classes, so the !! calls would
                    // throw for those.
                    val obj = PageObject(
                        getFragmentPath(fragment.javaClass.canonicalName!!),
                        getFragmentName(fragment.javaClass.canonicalName!!),
                        validateRenderTime(renderTime, 70),
                        CfPageEvent.pageMeta
                    )
                    updatePageEvent(obj)
                }
            }
        }
    }

    private fun logPageEvent(pageRenderingTime: Long, activity: Activity) {
        val path =
            getActivityPath(activity.packageName, activity.localClassName)
        // A new scope is created on each call, and the activity stays referenced until the delayed
        // event has been built.
        CoroutineScope(Dispatchers.IO).launch {
            delay(1000)
            val obj = PageObject(
                path, getActivityName(activity.localClassName),
                validateRenderTime(pageRenderingTime, 100),
                CfPageEvent.pageMeta
            )
            updatePageEvent(obj)
        }
    }

    /**
     * Does nothing when auto page tracking is off; callers in this class never pass eventLogTime,
     * so it stays 0.
     */
    private fun updatePageEvent(obj: PageObject, eventLogTime: Long = 0) {
        if (!CoreConstants.allowAutoPageTrack) return
        if (obj.renderTime > 10000) obj.renderTime = 0
        CFCoreEvent.logIngest(
            CoreEventType.Page,
            obj,
            shouldSend = CoreConstants.updateImmediately,
            eventLogTime = eventLogTime
        )
    }

    private fun getActivityPath(path: String, name: String): String {
        var finalPath = path
        // Package "com.app" with local name "ui.MainActivity" gives "com.app.ui"; a local name
        // without a dot leaves just the package.
        finalPath += if (name.lastIndexOf(".") != -1) {
            "." + name.substring(0, name.lastIndexOf("."))
        } else {
            ""
        }
        return finalPath
    }

    private fun getActivityName(name: String): String {
        // "ui.MainActivity" gives "MainActivity"; with no dot, lastIndexOf returns -1, so the
        // whole name is kept.
        return name.substring(name.lastIndexOf(".") + 1)
    }

    private fun verifyFragmentClassPath(f: Fragment): Boolean {
        return (f.javaClass.canonicalName!!.contains(f.requireActivity().packageName))
    }

    private fun getFragmentPath(fullPath: String): String {
        // "com.app.HomeFragment" gives "com.app", and getFragmentName below gives "HomeFragment".
        return fullPath.substring(0, fullPath.lastIndexOf("."))
    }

    private fun getFragmentName(fullPath: String): String {
        return fullPath.substring(fullPath.lastIndexOf(".") + 1)
    }

    private fun logAppOpenEvents(startTime: Int = 0, eventTime: Long = 0) {
        // A start time above 10000 ms, such as 12120, is reported as 0.
        val time = if (startTime > 10000) {
            0
        } else startTime
        if (CoreConstants.isAutoCollectAppEventsEnabled)
            CFCoreEvent.logIngest(
                CoreEventType.App,
                AppObject(action = AppAction.Open, startTime = time), eventLogTime = eventTime
            )
        // Cleared even when auto-collection is off, so later launcher resumes in the same session
        // log no Open event.
        CoreConstants.isCreateSession = false
    }

    /**
     * Adds the offset (100 for activities, 70 for fragments) only to positive times; 250 ms for an
     * activity gives 350. updatePageEvent applies its cap after this, so 9950 + 100 = 10050
     * becomes 0.
     */
    private fun validateRenderTime(renderTime: Long, constantValue: Int): Int {
        return if (renderTime > 0) {
            renderTime.toInt() + constantValue
        } else 0
    }

}
