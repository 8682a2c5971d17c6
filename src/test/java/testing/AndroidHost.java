/*
 * Makes each Robolectric test begin like a newly launched app process. freshProcess nulls static
 * singletons by reflection and sets the process name and a validated network. Only then does it
 * create androidx.startup's provider, so whatever that starts sees the reset state. launchGame
 * adds the resumed launcher activity, then drops plug-in instances the launch may have made.
 * waitFor lets main-looper work run until a test's condition holds.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import com.unity3d.player.UnityPlayerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric, which keeps static state from test to test where Android
 * starts a new process: clears the process-wide singletons, creates the manifest's content
 * provider (Robolectric doesn't), and launches the game's launcher activity.
 */
public final class AndroidHost {
    private AndroidHost() {
    }

    /** A fresh process: singletons cleared, WorkManager started by its provider. */
    public static Application freshProcess() {
        clear("androidx.work.impl.WorkManagerImpl", "sDelegatedInstance", "sDefaultInstance");
        clear("androidx.startup.AppInitializer", "sInstance");
        clear("com.unity3d.player.UnityPlayer", "currentActivity");
        try {
            // Paper's book map is emptied in place rather than nulled, so Paper still finds a map
            // but none of the books a previous test opened.
            Field books = Class.forName("io.paperdb.Paper").getDeclaredField("mBookMap");
            books.setAccessible(true);
            ((java.util.Map<?, ?>) books.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        // Android runs the app in its default process, named after the package, which WorkManager's
        // in-process scheduler checks.
        app.getApplicationInfo().processName = app.getPackageName();
        // Set in both places so the ApplicationInfo and Robolectric's reported process name agree.
        ShadowApplication.setProcessName(app.getPackageName());
        // The device is online: its network reaches the internet and is validated.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        // Runs the provider's onCreate, which starts the manifest's startup initializers; it must
        // come after the resets above or those would meet the previous test's state.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.mellelia.captain283.global.androidx-startup");
        return app;
    }

    /** A fresh process with the game's launcher activity resumed, and no plug-in singleton yet. */
    public static ActivityController<UnityPlayerActivity> launchGame() {
        Application app = freshProcess();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() carries the activity through create, start, post-create, resume and visible, so
        // onCreate's message forwarding has already run.
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup();
        // Cleared after setup, so an instance made during launch does not carry into the test.
        clear("com.mellelia.network.BackgroundDownloadController", "instance");
        clear("com.mellelia.network.BackgroundDownloadNotification", "instance");
        clear("com.mellelia.network.LifeCycleWatcher", "instance");
        clear("com.mellelia.network.PostJson", "sInstance");
        return game;
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds; its clock moves on
     * as the real one does, so delayed work runs too.
     */
    public static void waitFor(BooleanSupplier condition) {
        // nanoTime is monotonic, so the limit holds even if the wall clock changes; the condition
        // is checked first, so one already true returns without running the looper.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            // Each round moves the looper's clock 10 ms and runs what is due, then sleeps 10 ms so
            // other threads keep pace; a task posted 1000 ms ahead runs after about 100 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Class.forName also initialises the class, so its static initialiser runs before the field is
     * nulled; a final field throws IllegalAccessException and, like a renamed field, fails the
     * test through AssertionError.
     */
    private static void clear(String className, String... fields) {
        try {
            for (String name : fields) {
                Field field = Class.forName(className).getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
