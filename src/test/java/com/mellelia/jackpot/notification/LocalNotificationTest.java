/*
 * Robolectric tests of local notifications and of forwarding tapped push messages. They call the
 * static LocalNotification and NotificationUtil entry points and check the shadow AlarmManager and
 * NotificationManager. Scheduling stores each notification's data and the id list in app storage
 * and arms an alarm. Firing that alarm, or a boot, time-change or package-replaced broadcast, goes
 * through receivers that post or re-arm from the stored data. setUp launches the game so the
 * application and its components are live. Clock-dependent checks compare in whole seconds or with
 * a tolerance.
 */
package com.mellelia.jackpot.notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.AndroidHost.waitFor;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.cpp.MessageWriter;
import com.mellelia.captain283.global.R;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import testing.AndroidHost;

/** Local notifications and message forwarding, as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private Application app;
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = (Application) AndroidHost.launchGame().get().getApplicationContext();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The alarms the shadow AlarmManager currently holds.
     */
    private List<ScheduledAlarm> scheduled() {
        return shadowOf(alarms).getScheduledAlarms();
    }

    private void fire(ScheduledAlarm alarm) {
        shadowOf(alarms).fireAlarm(alarm);
        // Idling the main looper lets the receiver that the alarm targets run before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery; idling the main looper runs the receivers before the
        // test reads their results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aOneShotNotificationFiresAfterItsSecondsAndPostsThroughTheReceiver() throws Exception {
        // now is read before scheduling, so the one-second tolerance below absorbs the time
        // setNotification itself takes.
        long now = System.currentTimeMillis();
        File attachment = new File(app.getFilesDir(), "pic.png");
        // The file must exist so its picture can be loaded into the big-picture style checked
        // later.
        Files.write(attachment.toPath(), new byte[] {1, 2, 3});

        // 90 is a delay in seconds: the alarm is expected at now + 90 × 1000 = now + 90 000 ms.
        // The key and value arrays pair up by index.
        assertTrue(LocalNotification.setNotification(7, "Stamina", "Full again", 90, attachment.getPath(), null,
                new String[] {"screen", "event"}, new String[] {"home", "42"}, 700));
        ScheduledAlarm alarm = scheduled().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(now + 90_000, alarm.triggerAtTime, 1_000);

        fire(alarm);
        Notification posted = shadowOf(notifications).getNotification(7);
        assertEquals("Stamina", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Full again", posted.extras.getString(Notification.EXTRA_TEXT));
        // The icon and color come from the app's setup; the test without metadata shows the
        // fallback to the application icon.
        assertEquals(R.drawable.push_icon, posted.getSmallIcon().getResId());
        assertEquals(0xFF009688, posted.color);
        // Summary id 700 becomes the group key as text and is also posted as a separate
        // group-summary notification, checked at the end.
        assertEquals("700", posted.getGroup());
        assertEquals(Notification.BigPictureStyle.class.getName(), posted.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(app.getString(R.string.jackpot_default_notification_channel_id), posted.getChannelId());
        assertEquals(app.getString(R.string.fcm_fallback_notification_channel_label),
                notifications.getNotificationChannel(posted.getChannelId()).getName());
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        // User info is stored as key:value pairs joined by commas in array order, so screen/home
        // and event/42 give screen:home,event:42.
        assertEquals("screen:home,event:42", tap.getStringExtra(NotificationUtil.INTENT_KEY_USER_INFO));
        assertTrue(shadowOf(notifications).getNotification(700).isGroupSummary());
    }

    @Test
    public void aWeeklyNotificationRepeatsEveryWeekAtItsWeekdayHourAndMinute() {
        // Weekday MONDAY at 9:30 repeats; -1 takes the place of a summary id, and no group is
        // asserted here.
        assertTrue(LocalNotification.setLocalNotificationRepeatable(3, "Weekly", "Boss", Calendar.MONDAY, 9, 30,
                "icon", "", new String[0], new String[0], -1));

        ScheduledAlarm alarm = scheduled().get(0);
        // 7 × 24 × 60 × 60 × 1000 = 604 800 000 ms, one week.
        assertEquals(7L * 24 * 60 * 60 * 1000, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(Calendar.MONDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The first trigger is the next Monday at 9:30 that is still ahead, never one already
        // past.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
    }

    @Test
    public void settingAnIdAgainReplacesItAndCancelRemovesAlarmsAndData() {
        // Id 1 is set twice: the second call replaces the first instead of adding a second alarm,
        // so only ids 1 and 2 stay armed.
        LocalNotification.setNotification(1, "First", "m", 60, "", "", new String[0], new String[0], -1);
        LocalNotification.setNotification(1, "Second", "m", 120, "", "", new String[0], new String[0], -1);
        LocalNotification.setNotification(2, "Other", "m", 60, "", "", new String[0], new String[0], -1);

        assertEquals(2, scheduled().size());
        assertEquals("Second", NotificationUtil.getNotificationData(app, 1).getTitle());
        // The id list keeps one entry for 1 despite the repeat, unlike raw saveNotificationIds in
        // the id-list test.
        assertArrayEquals(new String[] {"1", "2"}, NotificationUtil.getNotificationIds(app));

        // cancel removes both the alarm and the stored data for that id.
        LocalNotification.cancel(1);
        assertEquals(1, scheduled().size());
        assertNull(NotificationUtil.getNotificationData(app, 1));

        LocalNotification.cancelAll();
        assertTrue(scheduled().isEmpty());
        assertNull(NotificationUtil.getNotificationData(app, 2));
        // With no ids left, the list reads as null, not as an empty array.
        assertNull(NotificationUtil.getNotificationIds(app));
    }

    @Test
    public void bootReArmsStoredNotificationsAndPostsThoseWhoseTimePassed() {
        Calendar past = Calendar.getInstance();
        past.add(Calendar.HOUR_OF_DAY, -1);
        // saveOneShot only stores data; no alarm exists until the boot broadcast arms one.
        saveOneShot(5, "Missed", past);
        Calendar future = Calendar.getInstance();
        future.add(Calendar.HOUR_OF_DAY, 1);
        saveOneShot(6, "Later", future);

        // On boot the receiver walks the stored ids, posts the one whose time has passed and arms
        // the other.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals("Missed", shadowOf(notifications).getNotification(5).extras.getString(Notification.EXTRA_TITLE));
        assertNull(shadowOf(notifications).getNotification(6));
        assertEquals(1, scheduled().size());
        // Compared in whole seconds, because saveOneShot stores the time down to the second but
        // not the milliseconds.
        assertEquals(future.getTimeInMillis() / 1000, scheduled().get(0).triggerAtTime / 1000);
        // Shown once: a later boot doesn't post it again.
        assertNull(NotificationUtil.getNotificationData(app, 5));
        assertNotNull(NotificationUtil.getNotificationData(app, 6));
    }

    @Test
    public void aTimeChangeDropsStoredOneShotNotificationsAndKeepsWeeklyOnes() {
        Calendar future = Calendar.getInstance();
        future.add(Calendar.HOUR_OF_DAY, 1);
        saveOneShot(8, "Later", future);
        // startAlarm arms the stored one-shot, so both kinds are pending before the time change.
        NotificationUtil.startAlarm(app, 8);
        LocalNotification.setLocalNotificationRepeatable(13, "Weekly", "Boss", Calendar.MONDAY, 9, 30,
                "", "", new String[0], new String[0], -1);
        assertEquals(2, scheduled().size());

        // A clock change drops one-shot notifications entirely, both data and alarm, while the
        // weekly one stays armed and listed.
        broadcast(new Intent(Intent.ACTION_TIME_CHANGED));

        assertNull(NotificationUtil.getNotificationData(app, 8));
        assertEquals(1, scheduled().size());
        assertEquals(7L * 24 * 60 * 60 * 1000, scheduled().get(0).interval);
        assertArrayEquals(new String[] {"13"}, NotificationUtil.getNotificationIds(app));
    }

    @Test
    public void anAppWithoutMetaDataPostsWithItsOwnIcon() {
        // Clearing metaData makes the posted notification fall back to the application's own icon.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        LocalNotification.setNotification(14, "Plain", "m", 60, "", "", new String[0], new String[0], -1);

        fire(scheduled().get(0));

        assertEquals(app.getApplicationInfo().icon, shadowOf(notifications).getNotification(14).getSmallIcon().getResId());
    }

    @Test
    public void onlyThisAppsOwnReplacementReArmsTheAlarms() {
        Calendar future = Calendar.getInstance();
        future.add(Calendar.HOUR_OF_DAY, 1);
        saveOneShot(9, "Later", future);

        TimerNotificationReceiver receiver = new TimerNotificationReceiver();
        // Calling onReceive directly skips broadcast filtering, so the package in the intent's
        // data decides: another package's replacement arms nothing.
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.other.game")));
        assertTrue(scheduled().isEmpty());
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        assertEquals(1, scheduled().size());

        // getNextScheduledAlarm removes that alarm from the shadow, so a count of 1 afterwards
        // shows that MY_PACKAGE_REPLACED armed it again.
        shadowOf(alarms).getNextScheduledAlarm();
        broadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(1, scheduled().size());
    }

    private void saveOneShot(int id, String title, Calendar at) {
        // Stores a non-repeating entry with the calendar's weekday, its time to the second, and
        // year, month and date. MONTH is zero-based as Calendar gives it, so January is 0.
        assertTrue(NotificationUtil.saveNotificationData(app, id, title, "m", at.get(Calendar.DAY_OF_WEEK),
                at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), at.get(Calendar.SECOND), null, null, false,
                new String[0], new String[0], -1, at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DATE)));
    }

    @Test
    public void aOneShotInThePastIsNotArmedAndAWeeklyOneMovesAWeekOn() {
        Calendar past = Calendar.getInstance();
        past.add(Calendar.MINUTE, -10);
        // A one-shot ten minutes in the past gets no alarm, but its data is kept.
        saveOneShot(10, "Gone", past);
        NotificationUtil.startAlarm(app, 10);
        assertTrue(scheduled().isEmpty());
        assertNotNull(NotificationUtil.getNotificationData(app, 10));

        // A repeating entry with the same weekday and time, seconds 0 and no date. That moment has
        // already passed this week, so the alarm must move on.
        NotificationUtil.saveNotificationData(app, 11, "Weekly", "m", past.get(Calendar.DAY_OF_WEEK),
                past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE), 0, null, null, true, new String[0], new String[0], -1);
        NotificationUtil.startAlarm(app, 11);
        // Expected: the past time with seconds zeroed, plus 7 days. For example, a time saved as
        // Tue 14:20:37 is armed for the next Tue 14:20:00.
        Calendar expected = (Calendar) past.clone();
        expected.set(Calendar.SECOND, 0);
        expected.add(Calendar.DATE, 7);
        assertEquals(expected.getTimeInMillis() / 1000, scheduled().get(0).triggerAtTime / 1000);
    }

    @Test
    public void theStoredJsonReadsBackAsItWasSaved() {
        // Month 0 and date 31 read back unchanged, so saving does no date normalization.
        NotificationUtil.saveNotificationData(app, 12, "T", "M", Calendar.FRIDAY, 22, 15, 5, "/s.ogg", "/a.png",
                false, new String[] {"k"}, new String[] {"v"}, 99, 2027, 0, 31);

        NotificationData data = NotificationUtil.getNotificationData(app, 12);
        assertEquals("T", data.getTitle());
        assertEquals("M", data.getMessage());
        assertFalse(data.isRepeat());
        assertEquals(Calendar.FRIDAY, data.getDayOfWeek());
        assertEquals(22, data.getHour());
        assertEquals(15, data.getMinutes());
        assertEquals(5, data.getSecond());
        assertEquals("/s.ogg", data.getSoundName());
        assertEquals("/a.png", data.getAttachmentName());
        // The single pair is stored as k:v, the same joined format a tapped notification carries.
        assertEquals("k:v", data.getUserInfo());
        assertEquals(99, data.getSummaryNotificationId());
        assertEquals(2027, data.getYear());
        assertEquals(0, data.getMonth());
        assertEquals(31, data.getDate());
    }

    @Test
    public void theIdListAppendsEveryCopyRemovesThemAllAndReadsEmptyAsNone() {
        // Raw saveNotificationIds appends without checking, so 3 appears twice.
        NotificationUtil.saveNotificationIds(app, 3);
        NotificationUtil.saveNotificationIds(app, 7);
        NotificationUtil.saveNotificationIds(app, 3);
        assertArrayEquals(new String[] {"3", "7", "3"}, NotificationUtil.getNotificationIds(app));

        // removeNotificationId drops every copy of the id, not just the first.
        NotificationUtil.removeNotificationId(app, 3);
        assertArrayEquals(new String[] {"7"}, NotificationUtil.getNotificationIds(app));

        NotificationUtil.removeNotificationId(app, 7);
        // A list emptied by removals reads back as null.
        assertNull(NotificationUtil.getNotificationIds(app));
    }

    private File messages() {
        // MessageWriter's file in app storage, where a forwarded message is written.
        return new File(app.getFilesDir(), MessageWriter.MESSAGES_FILE);
    }

    private boolean forwardingDone() {
        try {
            // Forwarding runs as WorkManager work tagged with the worker's class name. Done means
            // the first job reached a finished state, whether it succeeded or not.
            List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosByTag(MessageForwardingWorker.class.getName()).get();
            return !infos.isEmpty() && infos.get(0).getState().isFinished();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aTappedMessageIsForwardedToTheGameThroughMessageWriter() throws Exception {
        // The tap arrives as the activity's launching intent: message fields as extras and a deep
        // link as its data.
        Intent tap = new Intent(app, UnityPlayerActivity.class)
                .setData(Uri.parse("captain://event/42"))
                .putExtra("from", "sender-1")
                .putExtra("google.message_id", "m-1")
                .putExtra("reward", "gems");
        Robolectric.buildActivity(UnityPlayerActivity.class, tap).setup();
        // waitFor polls until the forwarding work finishes, because the write happens in that
        // work, not during activity setup.
        waitFor(this::forwardingDone);

        // The file holds one JSON object; trim drops any surrounding whitespace such as a trailing
        // newline.
        JSONObject written = new JSONObject(new String(Files.readAllBytes(messages().toPath())).trim());
        assertEquals("sender-1", written.getString("from"));
        // The "google.message_id" extra is written as message_id and "from" as from. Other extras
        // go under data, the intent's data becomes link, and notification_opened is true.
        assertEquals("m-1", written.getString("message_id"));
        assertEquals("gems", written.getJSONObject("data").getString("reward"));
        assertEquals("captain://event/42", written.getString("link"));
        assertTrue(written.getBoolean("notification_opened"));
    }

    @Test
    public void aMessageWithoutASenderIsNotForwarded() {
        // Without the from extra the work still finishes, but no file is written.
        Intent tap = new Intent(app, UnityPlayerActivity.class).putExtra("google.message_id", "m-2");
        Robolectric.buildActivity(UnityPlayerActivity.class, tap).setup();
        waitFor(this::forwardingDone);

        assertFalse(messages().exists());
    }
}
