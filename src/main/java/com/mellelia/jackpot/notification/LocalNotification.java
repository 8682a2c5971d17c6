/*
 * Schedules and cancels local notifications for the Unity activity. Each set call first cancels
 * any notification with the same id, then stores its data through NotificationUtil and starts an
 * alarm; a failed save returns false and starts no alarm. cancel acts only when stored data exists
 * for the id, and cancelAll runs it for every stored id before clearing the id list.
 */
package com.mellelia.jackpot.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.mellelia.jackpot.Log;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class LocalNotification {

	public static boolean setNotification(int itemId, String title, String message, int afterSeconds, String iconName, String sound, String[] userInfoKeys, String[] userInfoValues, int number) {
		cancel(itemId);
		
		// Fire time is now plus afterSeconds, e.g. 90 seconds from 10:59:00 gives 11:00:30, with
		// Calendar rolling day, month and year over as needed.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, afterSeconds);
		
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		// Calendar.MONTH is zero-based, so January is stored as 0.
		boolean ret = NotificationUtil.saveNotificationData(context, itemId, title, message,
				calendar.get(Calendar.DAY_OF_WEEK), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND),
				sound, iconName,
				false, userInfoKeys, userInfoValues, number,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
		if (!ret) {
			return false;
		}

		NotificationUtil.startAlarm(context, itemId);
		
		return true;
	}
	
	public static boolean setLocalNotificationRepeatable(int itemId, String title, String message, int weekday, int hour, int minute, String iconName, String sound, String[] userInfokeys, String[] userInfoValues, int number) {
		// Repeating entries carry weekday, hour and minute with seconds fixed at 0, and no
		// calendar date.
		cancel(itemId);
		
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		boolean ret = NotificationUtil.saveNotificationData(context, itemId, title, message, weekday, hour, minute, 0, sound, iconName,
				true, userInfokeys, userInfoValues, number);
		if (!ret) {
			return false;
		}

		NotificationUtil.startAlarm(context, itemId);
		
		return true;
	}
	
	public static void cancel(int itemId) {
		Context context = UnityPlayer.currentActivity.getApplicationContext();

		// Returning early makes cancelling an unknown id a no-op, and it leaves any alarm for that
		// id in place.
		if (NotificationUtil.getNotificationData(context, itemId) == null) {
			return;
		}

		
		// AlarmManager.cancel removes alarms whose PendingIntent matches this one, built from the
		// notification intent and the item id.
		Intent intent = NotificationUtil.getNotificationIntent(context);
		PendingIntent pend = NotificationUtil.getPendingIntent(context, intent, itemId);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pend);
		
		boolean ret = NotificationUtil.removeNotificationData(context, itemId);
		if (!ret) {
			Log.e("remove notification data fail.");
		}
	}
	
	public static void cancelAll() {
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		String[] itemIds = NotificationUtil.getNotificationIds(context);
		if (itemIds == null) {
			return;
		}
		
		for (String itemId : itemIds) {
			// A non-numeric stored id throws NumberFormatException, which ends the loop before the
			// id list is cleared.
			int id = Integer.parseInt(itemId);
			cancel(id);
		}
		NotificationUtil.removeAllNotificationIds(context);
	}
}
