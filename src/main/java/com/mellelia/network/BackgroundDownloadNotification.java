/*
 * Builds and manages the Android notifications for background downloads through one shared
 * instance. The ongoing progress notification and the completion notification use two ids derived
 * from the package name, the second one higher by one, so each can be cancelled on its own. Every
 * notification is built on a channel created on demand with sound and vibration off, titled with
 * the app label, and opens the app's launch activity when tapped. notifyFinish removes the
 * progress notification and, only while the app is in the background, posts the success or error
 * text if that text is set.
 */
package com.mellelia.network;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.core.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

public class BackgroundDownloadNotification {
    private static BackgroundDownloadNotification instance;
    private static final String META_CUSTOM_ICON = "com.mellelia.network.notification.small_icon";

    /**
     * Computed once when the class loads, from the current Unity activity, so that activity must
     * exist before this class is first used.
     */
    private static final String DEFAULT_CHANNEL_ID =
            UnityPlayer.currentActivity.getPackageName() + ".DownloadNotificationChannel";

    /**
     * These texts are never assigned in this class; a null or empty finish text means no
     * completion notification is posted.
     */
    protected String notificationDownloadingText;
    protected String notificationCompleteText;
    protected String notificationErrorText;

    protected static synchronized BackgroundDownloadNotification getInstance() {
        if (null == instance) {
            instance = new BackgroundDownloadNotification();
        }
        return instance;
    }

    private BackgroundDownloadNotification() {
    }

    /**
     * String hashCode is defined by its characters, so the same package name always yields the
     * same id, also across restarts.
     */
    protected int getForegroundInfoNotificationId() {
        Context applicationContext = UnityPlayer.currentActivity.getApplicationContext();
        String notificationId = applicationContext.getPackageName() + ".Notification";
        return notificationId.hashCode();
    }

    /**
     * The offset of one keeps the completion and progress notifications from replacing each other;
     * an id of Integer.MAX_VALUE wraps to Integer.MIN_VALUE and still differs.
     */
    protected int getCompletedNotificationId() {
        return getForegroundInfoNotificationId() + 1;
    }

    /**
     * The channel is created on every call; creating it again with the same id does not add a
     * second channel.
     */
    protected Notification getNotification(String text, boolean ongoing){
        Context applicationContext = UnityPlayer.currentActivity.getApplicationContext();

        createChannel();

        String title =
                applicationContext
                        .getPackageManager()
                        .getApplicationLabel(applicationContext.getApplicationInfo())
                        .toString();

        // Auto-cancel removes the notification once it is tapped, while ongoing keeps the progress
        // notification from being swiped away.
        return new NotificationCompat.Builder(applicationContext, DEFAULT_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(text)
                .setSmallIcon(getSmallIconResId(applicationContext))
                .setContentIntent(getContentIntent(applicationContext))
                .setOngoing(ongoing)
                .setAutoCancel(true)
                .build();
    }

    protected void notifyFinish(final boolean isSuccess){
        // Returns while any downloader still runs, so the progress notification stays until the
        // last one ends.
        final boolean isInProgress = BackgroundDownloadController.getInstance().isInProgress();
        if(isInProgress) {
            return;
        }

        cancel(getForegroundInfoNotificationId());

        // In the foreground no completion notice is shown, although the progress notification has
        // already been removed.
        if(LifeCycleWatcher.isBackground()) {
            final String finishText = isSuccess ? this.notificationCompleteText : this.notificationErrorText;
            if (null != finishText && !finishText.isEmpty()) {
                notify(getCompletedNotificationId(), finishText);
            }
        }
    }

    protected void notify(int notificationId, String text) {
        Context applicationContext = UnityPlayer.currentActivity.getApplicationContext();
        NotificationManager manager =
                (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = getNotification(text, false);
        manager.notify(notificationId, notification);
    }

    protected void cancel(int notificationId) {
        Context applicationContext = UnityPlayer.currentActivity.getApplicationContext();
        NotificationManager manager =
                (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
    }

    private void createChannel() {
        Context applicationContext = UnityPlayer.currentActivity.getApplicationContext();

        // Default importance with sound and vibration turned off lets the notice appear without an
        // alert noise.
        NotificationChannel mChannel =
                new NotificationChannel(
                        DEFAULT_CHANNEL_ID, /* id */
                        "Download Info", /* name */
                        NotificationManager.IMPORTANCE_DEFAULT
                );
        mChannel.enableVibration(false);
        mChannel.setSound(null, null);
        applicationContext
                .getSystemService(NotificationManager.class)
                .createNotificationChannel(mChannel);
    }

    private PendingIntent getContentIntent(Context context) {
        // Uses the app's launch intent; single-top reuses an activity already on top instead of
        // stacking a new one.
        Intent contentIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one pending
        // intent that is refreshed each time; the immutable flag is required on newer Android
        // versions.
        return PendingIntent.getActivity(context, 0, contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Picks the icon in three steps: the resource id in the manifest meta-data entry, else the app
     * icon, else the platform's default app icon. The finally block applies the last step even
     * when the package lookup fails.
     */
    private static int getSmallIconResId(Context context) {
        int iconResId = 0;
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            iconResId = applicationInfo.metaData == null ? 0 : applicationInfo.metaData.getInt(META_CUSTOM_ICON);
            if (iconResId == 0) {
                iconResId = applicationInfo.icon;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // 取得できない場合は既定のアイコンを使う
        } finally {
            if (iconResId == 0) {
                iconResId = android.R.drawable.sym_def_app_icon;
            }
        }

        return iconResId;
    }
}
