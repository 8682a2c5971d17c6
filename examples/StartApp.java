/*
 * Prints which application class Robolectric created from the manifest. It then launches
 * UnityPlayerActivity with the package's launch intent and prints every log line captured during
 * start-up. It ends by stating whether UnityPlayer.currentActivity points at the launched
 * activity.
 */
import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android does, with Robolectric as the host: the manifest's application is
 * created, then its launcher activity is launched and resumed. Prints what started.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() has already run create through resume, so the currentActivity check below sees
        // the resumed state.
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup().get();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("  " + item.tag + ": " + item.msg);
        }
        System.out.println("launcher activity: " + activity.getClass().getName()
                + (UnityPlayer.currentActivity == activity ? ", resumed, UnityPlayer.currentActivity" : ""));
    }
}
