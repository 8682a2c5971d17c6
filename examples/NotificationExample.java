/*
 * Runs local notifications end to end under Robolectric. It schedules one notification, optionally
 * schedules the same id again with a new title, then schedules and cancels a second id, printing
 * the pending alarms after each step. It then moves the clock past the delay, fires every
 * remaining alarm and drains the main looper so the receiver posts its notifications, and prints
 * each posted one. Last, it opens UnityPlayerActivity with message extras, waits for the file
 * named by MessageWriter.MESSAGES_FILE to appear in the files dir, and prints its content.
 */
import static org.robolectric.Shadows.shadowOf;
import static testing.AndroidHost.waitFor;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.google.firebase.messaging.cpp.MessageWriter;
import com.mellelia.jackpot.notification.LocalNotification;
import com.mellelia.jackpot.notification.NotificationUtil;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import testing.AndroidHost;

/**
 * Unity's part of local notifications and message forwarding: schedules a notification
 * (-Did, -Dtitle, -Dmessage, -Dafter seconds), replaces it (-Dreplace.title), schedules and
 * cancels another, lets the alarm fire and prints the notification posted; then opens the game
 * with a message (-Dmessage.from, -Dmessage.id, -Dmessage.link) and prints what the game reads.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationExample {
    @Test
    public void run() throws Exception {
        // The application context gives the alarm and notification services and the files dir used
        // below.
        Context context = AndroidHost.launchGame().get().getApplicationContext();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Integer.getInteger reads system properties: id defaults to 1 and after to 5 seconds. The
        // second notification uses id + 1, which is 2 by default.
        int id = Integer.getInteger("id", 1);
        int after = Integer.getInteger("after", 5);
        // keys and values are parallel arrays with one entry each, and every setNotification call
        // passes the same pair.
        String[] keys = {"source"};
        String[] values = {"example"};

        LocalNotification.setNotification(id, System.getProperty("title", "Stamina"), System.getProperty("message", "Full again"),
                after, "", "", keys, values, -1);
        print("scheduled " + id, alarms);
        if (System.getProperty("replace.title") != null) {
            // This uses the same id as the first call, so the next alarm list shows whether the
            // earlier alarm was replaced or a second one added.
            LocalNotification.setNotification(id, System.getProperty("replace.title"), System.getProperty("message", "Full again"),
                    after, "", "", keys, values, -1);
            print("replaced " + id, alarms);
        }
        LocalNotification.setNotification(id + 1, "To be cancelled", "-", after, "", "", keys, values, -1);
        print("scheduled " + (id + 1), alarms);
        // The cancel comes after this id's alarm has been listed once, so the next print shows
        // whether it is gone.
        LocalNotification.cancel(id + 1);
        print("cancelled " + (id + 1), alarms);

        // Moves the clock forward by after seconds (5 s gives 5000 ms by default) so the alarms
        // scheduled above are due.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + Duration.ofSeconds(after).toMillis());
        // fireAlarm sends each pending alarm's PendingIntent, which for these alarms reaches
        // LocalNotificationReceiver.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            shadowOf(alarms).fireAlarm(alarm);
        }
        // The broadcasts are delivered on the main looper; idling it runs onReceive, so the
        // notifications exist before they are read below.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // user_info is read from the saved Intent behind each notification's content intent, under
        // NotificationUtil.INTENT_KEY_USER_INFO.
        for (Notification posted : shadowOf(manager).getAllNotifications()) {
            System.out.println("posted: title=" + posted.extras.getString(Notification.EXTRA_TITLE)
                    + " text=" + posted.extras.getString(Notification.EXTRA_TEXT)
                    + " channel=" + posted.getChannelId()
                    + " user_info=" + shadowOf(posted.contentIntent).getSavedIntent().getStringExtra(NotificationUtil.INTENT_KEY_USER_INFO));
        }

        // from and google.message_id are the extras of a messaging notification that is opened. An
        // optional link becomes the intent's data.
        Intent opened = new Intent(context, UnityPlayerActivity.class)
                .putExtra("from", System.getProperty("message.from", "sender"))
                .putExtra("google.message_id", System.getProperty("message.id", "message-1"));
        if (System.getProperty("message.link") != null) opened.setData(Uri.parse(System.getProperty("message.link")));
        Robolectric.buildActivity(UnityPlayerActivity.class, opened).setup();
        File file = new File(context.getFilesDir(), MessageWriter.MESSAGES_FILE);
        // The file may not exist yet when setup() returns, so this blocks until file::exists holds
        // before the file is read.
        waitFor(file::exists);
        System.out.println("forwarded to the game: " + new String(Files.readAllBytes(file.toPath())).trim());
    }

    /**
     * Lists each pending alarm with its trigger time and the title saved in the Intent of its
     * PendingIntent.
     */
    private static void print(String what, AlarmManager alarms) {
        System.out.println(what + "; alarms:");
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // triggerAtTime is in epoch millis, the form that new Date takes.
            System.out.println("  at " + new java.util.Date(alarm.triggerAtTime) + " -> "
                    + shadowOf(alarm.operation).getSavedIntent().getStringExtra(NotificationUtil.INTENT_KEY_TITLE));
        }
    }
}
