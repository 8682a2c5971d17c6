/*
 * A broadcast receiver that forwards the extras of an intent to NotificationUtil.notify, and only
 * when that intent carries the boolean INTENT_KEY set to true.
 */
package com.mellelia.jackpot.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The target of every local notification alarm: posts the notification that the alarm's extras,
 * set by NotificationUtil.startAlarm, describe.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the flag is ignored, since the flag is read with a default of false.
        if (!intent.getBooleanExtra(NotificationUtil.INTENT_KEY, false)) {
            return;
        }
        // A missing id is read as 0 and a missing summary id as -1; absent string extras arrive as
        // null.
        NotificationUtil.notify(context,
                intent.getIntExtra(NotificationUtil.INTENT_KEY_NOTIFICATION_ID, 0),
                intent.getStringExtra(NotificationUtil.INTENT_KEY_TITLE),
                intent.getStringExtra(NotificationUtil.INTENT_KEY_MESSAGE),
                intent.getStringExtra(NotificationUtil.INTENT_KEY_SOUND_NAME),
                intent.getStringExtra(NotificationUtil.INTENT_KEY_ATTACHMENT_NAME),
                intent.getStringExtra(NotificationUtil.INTENT_KEY_USER_INFO),
                intent.getIntExtra(NotificationUtil.INTENT_KEY_SUMMARY_NOTIFICATION_ID, -1));
    }
}
