/*
 * Keeps a process-wide count of resumed activities and runs registered callbacks when the count
 * rises from zero or falls to zero. The single instance is created lazily. If
 * UnityPlayer.currentActivity is set at that moment, the count starts at 1 for that activity and
 * the instance registers with its application. Otherwise it never registers, and isBackground
 * stays true.
 */
package com.mellelia.network;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells when the app goes to the background and comes back. It registers itself with the app's
 * lifecycle when first asked for, from the game's activity, which is in the foreground then.
 */
public class LifeCycleWatcher implements Application.ActivityLifecycleCallbacks {
    private static LifeCycleWatcher instance;
    private static volatile int resumedCount = 0;

    /**
     * CopyOnWriteArrayList lets callbacks be added while a loop below is iterating, without a
     * ConcurrentModificationException.
     */
    private final List<Runnable> resumeCallbacks = new CopyOnWriteArrayList<>();
    private final List<PauseCallback> pauseCallbacks = new CopyOnWriteArrayList<>();

    public interface PauseCallback {
        void execute();
    }

    protected static synchronized LifeCycleWatcher getInstance() {
        if (instance == null) {
            instance = new LifeCycleWatcher();
            Activity activity = UnityPlayer.currentActivity;
            if (activity != null) {
                // Starting at 1 counts the activity that is already resumed, whose resume came
                // before registration; its later pause brings the count to 0.
                resumedCount = 1;
                activity.getApplication().registerActivityLifecycleCallbacks(instance);
            }
        }
        return instance;
    }

    /** True while no activity of the app is in the foreground. */
    protected static boolean isBackground() {
        return resumedCount <= 0;
    }

    protected void addResumeCallback(Runnable callback) {
        resumeCallbacks.add(callback);
    }

    protected void addPauseCallback(PauseCallback callback) {
        pauseCallbacks.add(callback);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only the step from 0 to 1 runs the resume callbacks. One activity resuming while another
        // is resumed (1 to 2) runs none.
        if (++resumedCount == 1) {
            for (Runnable callback : resumeCallbacks) {
                callback.run();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clamped at 0 so an extra pause cannot leave the count negative. Such a pause goes 0 to
        // -1 and back to 0, and it still runs the pause callbacks.
        if (--resumedCount <= 0) {
            resumedCount = 0;
            for (PauseCallback callback : pauseCallbacks) {
                callback.execute();
            }
        }
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override public void onActivityDestroyed(Activity activity) {}
}
