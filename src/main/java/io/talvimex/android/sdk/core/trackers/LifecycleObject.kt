/*
 * As the application's activity lifecycle callbacks, it forwards every activity lifecycle step to
 * the listener. When each activity is created it attaches one shared fragment callback object, so
 * fragments of FragmentActivity hosts, nested ones included, report the same steps. A count of
 * started activities drives CoreConstants.isAppOpen: it turns true on the first start and false
 * once every started activity has stopped. Only create and save-instance-state events carry the
 * Bundle the platform supplies; all other events pass null.
 */
package io.talvimex.android.sdk.core.trackers

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import io.talvimex.android.sdk.core.trackers.events.ActivityEvent
import io.talvimex.android.sdk.core.utils.CoreConstants

/**
 * Hands the app's activity and fragment lifecycle to a Listener as ActivityEvent names, and keeps
 * CoreConstants.isAppOpen while any activity is started.
 */
internal class LifecycleObject(private val listener: Listener) : Application.ActivityLifecycleCallbacks {

    interface Listener {
        fun onReceiveActivityEvent(activity: Activity, event: String, bundle: Bundle?)
        fun onReceiveFragmentEvent(fragment: Fragment, context: Context?, event: String, bundle: Bundle?)
    }

    /**
     * Counts activities between onActivityStarted and onActivityStopped. For example, A starts, B
     * starts, A stops: the count is 1 and the app stays open. When B also stops, the count reaches
     * 0 and isAppOpen becomes false.
     */
    private var startedActivities = 0

    /**
     * A single object reused by every host. Each callback passes f.context, which is null for a
     * fragment that is not attached, so the listener gets a nullable context.
     */
    private val fragmentCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) =
            listener.onReceiveFragmentEvent(f, f.context, ActivityEvent.CREATE, savedInstanceState)

        override fun onFragmentStarted(fm: FragmentManager, f: Fragment) =
            listener.onReceiveFragmentEvent(f, f.context, ActivityEvent.START, null)

        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) =
            listener.onReceiveFragmentEvent(f, f.context, ActivityEvent.RESUME, null)

        override fun onFragmentPaused(fm: FragmentManager, f: Fragment) =
            listener.onReceiveFragmentEvent(f, f.context, ActivityEvent.PAUSE, null)

        override fun onFragmentStopped(fm: FragmentManager, f: Fragment) =
            listener.onReceiveFragmentEvent(f, f.context, ActivityEvent.STOP, null)

        override fun onFragmentSaveInstanceState(fm: FragmentManager, f: Fragment, outState: Bundle) =
            listener.onReceiveFragmentEvent(f, f.context, ActivityEvent.SAVE_INSTANCE_STATE, outState)

        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) =
            listener.onReceiveFragmentEvent(f, f.context, ActivityEvent.DESTROY, null)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is FragmentActivity) {
            // recursive = true also reports fragments nested inside other fragments.
            activity.supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentCallbacks, true)
        }
        listener.onReceiveActivityEvent(activity, ActivityEvent.CREATE, savedInstanceState)
    }

    override fun onActivityStarted(activity: Activity) {
        // The count goes up before isAppOpen is set, so the stop handler can tell when the last
        // started activity leaves.
        startedActivities++
        CoreConstants.isAppOpen = true
        listener.onReceiveActivityEvent(activity, ActivityEvent.START, null)
    }

    override fun onActivityResumed(activity: Activity) =
        listener.onReceiveActivityEvent(activity, ActivityEvent.RESUME, null)

    override fun onActivityPaused(activity: Activity) =
        listener.onReceiveActivityEvent(activity, ActivityEvent.PAUSE, null)

    override fun onActivityStopped(activity: Activity) {
        // Clamped at 0, so a stop without a counted start, such as one for an activity that
        // started before these callbacks were registered, can't push the count negative.
        startedActivities = maxOf(0, startedActivities - 1)
        CoreConstants.isAppOpen = startedActivities > 0
        listener.onReceiveActivityEvent(activity, ActivityEvent.STOP, null)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) =
        listener.onReceiveActivityEvent(activity, ActivityEvent.SAVE_INSTANCE_STATE, outState)

    override fun onActivityDestroyed(activity: Activity) =
        listener.onReceiveActivityEvent(activity, ActivityEvent.DESTROY, null)
}
