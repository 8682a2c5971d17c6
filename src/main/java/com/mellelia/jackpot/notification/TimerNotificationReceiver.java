/*
 * Re-arms every stored local notification when this broadcast arrives, passing the broadcast's
 * action to NotificationUtil.startAlarm.
 */
package com.mellelia.jackpot.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimerNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Package-replaced broadcasts for other packages are ignored.
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)
                && !intent.getDataString().equals("package:" + context.getPackageName())) {
            return;
        }

        String[] ids = NotificationUtil.getNotificationIds(context);
        if (ids == null) {
            return;
        }

        for (String id : ids) {
            // Stored ids are decimal strings.
            NotificationUtil.startAlarm(context, Integer.parseInt(id), intent.getAction());
        }
    }
}
