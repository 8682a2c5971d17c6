/*
 * Stores, schedules and shows local notifications. Each record is saved as one JSON string in the
 * context's default SharedPreferences under a key built from its id, and that id is appended to a
 * comma-separated id list that other code walks to re-arm alarms. saveNotificationData must run
 * before startAlarm, which reads the record back, packs its fields into a broadcast intent for
 * LocalNotificationReceiver, and sets a one-shot or weekly repeating RTC_WAKEUP alarm. notify
 * builds and posts the visible notification on the default channel, taking icon and color from
 * manifest meta-data and adding an optional sound file, attachment picture and group summary.
 * removeNotificationData deletes both the record and its list entry. The record methods and
 * startAlarm are synchronized on the class, but notify and the id-list methods are not.
 */
package com.mellelia.jackpot.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.mellelia.jackpot.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and every field is a constant, so all shared state lives in the default
 * SharedPreferences of whatever context is passed in.
 */
public final class NotificationUtil {
    /**
     * These extra names go on both the alarm broadcast built in startAlarm and the launch intent
     * built in notify, so whatever reads those intents must use the same names.
     */
    public static final String INTENT_KEY = "jackpot_notification";
    public static final String INTENT_KEY_NOTIFICATION_ID = "jackpot_notification_id";
    public static final String INTENT_KEY_TITLE = "title";
    public static final String INTENT_KEY_MESSAGE = "message";
    public static final String INTENT_KEY_SOUND_NAME = "sound_name";
    public static final String INTENT_KEY_ATTACHMENT_NAME = "attachment_name";
    public static final String INTENT_KEY_USER_INFO = "user_info";
    public static final String INTENT_KEY_SUMMARY_NOTIFICATION_ID = "summary_notification_id";

    /**
     * A record is stored under this prefix plus the decimal id; for example, id 42 gives
     * JACKPOT_LOCAL_NOTIFICATION_42. The id list lives under the prefix plus IDS, so no numeric id
     * can land on the list key.
     */
    private static final String PREF_KEY_NOTIFICATION_PREFIX = "JACKPOT_LOCAL_NOTIFICATION_";
    private static final String PREF_KEY_NOTIFICATION_IDS = PREF_KEY_NOTIFICATION_PREFIX + "IDS";

    /**
     * These are the field names inside a stored record. getNotificationData must read the same
     * names that saveNotificationData writes, so renaming one makes records already stored
     * unreadable.
     */
    private static final String JSON_KEY_TITLE = "title";
    private static final String JSON_KEY_MESSAGE = "message";
    private static final String JSON_KEY_DAYOFWEEK = "day_of_week";
    private static final String JSON_KEY_HOUR = "hour";
    private static final String JSON_KEY_MINUTES = "minutes";
    private static final String JSON_KEY_SECOND = "second";
    private static final String JSON_KEY_IS_REPEAT = "is_repeat";
    private static final String JSON_KEY_USER_INFO = "user_info";
    private static final String JSON_KEY_SOUND_NAME = "sound_name";
    private static final String JSON_KEY_ATTACHMENT_NAME = "attachment_name";
    private static final String JSON_KEY_YEAR = "year";
    private static final String JSON_KEY_MONTH = "month";
    private static final String JSON_KEY_DATE = "date";
    private static final String JSON_KEY_SUMMARY_NOTIFICATION_ID = "summary_notification_id";

    /**
     * アラームを開始する.
     *
     * @param context             コンテキスト
     * @param notificationId      通知ID
     */
    public static synchronized void startAlarm(Context context, int notificationId) {
        // An empty action matches none of the time-change or boot checks, so a due time still
        // ahead is armed and a missed one-shot is neither shown nor armed.
        startAlarm(context, notificationId, "");
    }

    /**
     * アラームを開始する.
     *
     * @param context             コンテキスト
     * @param notificationId      通知ID
     * @param action              受信したインテントのアクション
     */
    public static synchronized void startAlarm(Context context, int notificationId, String action) {
        // If no record is stored, or the stored one fails to parse, nothing is scheduled.
        NotificationData notificationData = NotificationUtil.getNotificationData(context, notificationId);
        if (notificationData == null) {
            return;
        }

        boolean isRepeat = notificationData.isRepeat();
        // Each field of the record is copied into the intent now, so a later save for the same id
        // reaches the alarm only after startAlarm runs again.
        Intent intent = getNotificationIntent(context);
        intent.putExtra(NotificationUtil.INTENT_KEY, true);
        intent.putExtra(NotificationUtil.INTENT_KEY_NOTIFICATION_ID, notificationId);
        intent.putExtra(NotificationUtil.INTENT_KEY_TITLE, notificationData.getTitle());
        intent.putExtra(NotificationUtil.INTENT_KEY_MESSAGE, notificationData.getMessage());
        intent.putExtra(NotificationUtil.INTENT_KEY_SOUND_NAME, notificationData.getSoundName());
        intent.putExtra(NotificationUtil.INTENT_KEY_ATTACHMENT_NAME, notificationData.getAttachmentName());
        intent.putExtra(NotificationUtil.INTENT_KEY_USER_INFO, notificationData.getUserInfo());
        intent.putExtra(NotificationUtil.INTENT_KEY_SUMMARY_NOTIFICATION_ID, notificationData.getSummaryNotificationId());
        // The PendingIntent is created before the time checks because the cancel branch below
        // needs it too.
        PendingIntent contentIntent = getPendingIntent(context, intent, notificationId);

        Calendar calNext = Calendar.getInstance();
        // The weekday and time fields below are set while the calendar is in JST, and the zone is
        // switched to the device default before the time is read.
        calNext.setTimeZone(TimeZone.getTimeZone("JST"));
        calNext.setTimeInMillis(System.currentTimeMillis());
        int dayOfWeek  = notificationData.getDayOfWeek();
        int hourOfDay  = notificationData.getHour();
        int minute     = notificationData.getMinutes();
        int second     = notificationData.getSecond();
        // The calendar starts from now and only the weekday and time of day are replaced, so it
        // lands on that weekday within the current week. For example, if it is now Wednesday 10:00
        // and the record says Monday 09:00, the result is this week's Monday 09:00, which is in
        // the past and gets pushed forward a week below.
        calNext.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        calNext.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calNext.set(Calendar.MINUTE,      minute);
        calNext.set(Calendar.SECOND,      second);

        // 繰り返し設定でない場合 年月日 セット
        if (!isRepeat) {
            int year  = notificationData.getYear();
            int month = notificationData.getMonth();
            int date  = notificationData.getDate();
            // DAY_OF_MONTH is set after DAY_OF_WEEK, so Calendar resolves a one-shot from year,
            // month and day, and the weekday no longer counts. The month is 0-based, as it was
            // stored.
            calNext.set(Calendar.YEAR,         year);
            calNext.set(Calendar.MONTH,        month);
            calNext.set(Calendar.DAY_OF_MONTH, date);
        }
        calNext.setTimeZone(TimeZone.getDefault());

        // On a clock or zone change with the meta-data flag on, which is the default, the pending
        // alarm is dropped. One-shot notifications end here with their stored record; a repeating
        // one keeps its record and is set again below.
        if (IsCancelOnDateChange(context)) {
            if(Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                AlarmManager alm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // AlarmManager matches alarms by intent equality, which ignores extras, and by
                // request code, so this removes the alarm set earlier for this id.
                alm.cancel(contentIntent);
                if (!isRepeat) {
                    // A failed removal is only logged, and the method returns either way.
                    if (!NotificationUtil.removeNotificationData(context, notificationId)) {
                        Log.e("remove notification data fail.");
                    }
                    return;
                }
            }
        }

        // A due time at or before the current millisecond counts as missed.
        if (calNext.getTimeInMillis() <= System.currentTimeMillis()) {
            // 起動完了時は 過ぎた通知をこの段階で通知
            if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                notify(context,
                         notificationId,
                         notificationData.getTitle(),
                         notificationData.getMessage(),
                         notificationData.getSoundName(),
                         notificationData.getAttachmentName(),
                         notificationData.getUserInfo(),
                         notificationData.getSummaryNotificationId());
                // After a boot the one-shot has now been shown, so its record and id are dropped.
                // The removal result is not checked here.
                if (!isRepeat) {
                    NotificationUtil.removeNotificationData(context, notificationId);
                }
            }
            // A one-shot in the past ends here without an alarm. Its record stays stored until it
            // has been shown at a boot.
            if (!isRepeat) {
                return;
            }
            // A repeating time moves forward one week. One step is always enough: the target lies
            // in the current week and is not after now, so adding 7 days puts it after the end of
            // this week. For example, Monday 09:00 this week becomes next Monday 09:00.
            calNext.add(Calendar.DATE, 7);
        }

        // 指定した時間にセット
        AlarmManager alm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (isRepeat) {
            // The interval is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which is one week.
            // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
            alm.setRepeating(AlarmManager.RTC_WAKEUP, calNext.getTimeInMillis(), 7L * 24L * 1000L * 60L * 60L, contentIntent);
        } else {
            alm.set(AlarmManager.RTC_WAKEUP, calNext.getTimeInMillis(), contentIntent);
        }
    }

    /**
     * 通知Intentを返す.
     *
     * @param context  コンテキスト
     * @return 作成されたインテント
     */
    public static synchronized Intent getNotificationIntent(Context context) {
        // This explicit component and action, plus the request code, are what tell alarms apart,
        // because intent matching ignores extras. Changing the action would stop startAlarm from
        // cancelling alarms set under the old one.
        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        intent.setAction("com.mellelia.jackpot.intent.action.LOCALPUSH");
        return intent;
    }

    /**
     * 通知PendingIntentを返す.
     *
     * @param context  コンテキスト
     * @param intent 通知インテント
     * @param notificationId 通知ID
     * @return 作成されたPendingIntent
     */
    public static synchronized PendingIntent getPendingIntent(
            Context context, Intent intent, int notificationId) {
        // The notification id is the request code, so each id has its own PendingIntent.
        // FLAG_CANCEL_CURRENT cancels an existing one for the same id and intent first, so the
        // alarm always carries the extras built last. FLAG_IMMUTABLE stops holders from filling in
        // the intent.
        return PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * 通知データを保存.
     *
     * @param context  コンテキスト
     * @param notificationId         通知ID
     * @param title                  タイトル
     * @param message                メッセージ
     * @param dayOfWeek              曜日 java.util.Calendar.SUNDAY ～ SATURDAY
     * @param hour                   時間 0～23
     * @param minutes                分   0～59
     * @param second                 秒   0～59
     * @param soundName              音のファイル名
     * @param attachmentName         添付ファイル名
     * @param isRepeat               繰り返し設定
     * @param userInfoKeys           ユーザー情報キー
     * @param userInfoValues         ユーザー情報値
     * @param summaryNotificationId  サマリー通知ID
     * @return 成否
     */
    public static synchronized boolean saveNotificationData(
            Context context,
            int notificationId,
            String title,
            String message,
            int dayOfWeek,
            int hour,
            int minutes,
            int second,
            String soundName,
            String attachmentName,
            boolean isRepeat,
            String[] userInfoKeys,
            String[] userInfoValues,
            int summaryNotificationId
    ) {
        // Year, month and date are passed as 0. The other overload stores them only when isRepeat
        // is false, so they matter only for a one-shot.
        return saveNotificationData(
            context,
            notificationId,
            title,
            message,
            dayOfWeek,
            hour,
            minutes,
            second,
            soundName,
            attachmentName,
            isRepeat,
            userInfoKeys,
            userInfoValues,
            summaryNotificationId,
            0,
            0,
            0
        );
    }

    /**
     * 通知データを保存.
     *
     * @param context   コンテキスト
     * @param notificationId       通知ID
     * @param title                タイトル
     * @param message              メッセージ
     * @param dayOfWeek            曜日 java.util.Calendar.SUNDAY ～ SATURDAY
     * @param hour                 時間 0～23
     * @param minutes              分   0～59
     * @param second               秒   0～59
     * @param soundName            音のファイル名
     * @param attachmentName       添付ファイル名
     * @param isRepeat             繰り返し設定
     * @param userInfoKeys         ユーザー情報キー
     * @param userInfoValues       ユーザー情報値
     * @param summaryNotificationId  サマリー通知ID
     * @param year                 年 繰り返し設定の時は無視(4桁)
     * @param month                月 繰り返し設定の時は無視(0-11)
     * @param date                 日 繰り返し設定の時は無視(1-31)
     * @return 成否
     */
    public static synchronized boolean saveNotificationData(
            Context context,
            int notificationId,
            String title,
            String message,
            int dayOfWeek,
            int hour,
            int minutes,
            int second,
            String soundName,
            String attachmentName,
            boolean isRepeat,
            String[] userInfoKeys,
            String[] userInfoValues,
            int summaryNotificationId,
            int year,
            int month,
            int date
    ) {

        // With isRepeat true the date keys are left out entirely, and getNotificationData reads
        // them only for one-shots, so the two sides stay consistent.
        JSONObject json = new JSONObject();
        try {
            json.put(JSON_KEY_TITLE, title);
            json.put(JSON_KEY_MESSAGE, message);
            json.put(JSON_KEY_DAYOFWEEK, dayOfWeek);
            json.put(JSON_KEY_HOUR, hour);
            json.put(JSON_KEY_MINUTES, minutes);
            json.put(JSON_KEY_SECOND, second);
            // org.json removes a key whose value is null, so a null sound or attachment name is
            // stored as an absent key and is read back as unset.
            json.put(JSON_KEY_SOUND_NAME, soundName);
            json.put(JSON_KEY_ATTACHMENT_NAME, attachmentName);
            json.put(JSON_KEY_IS_REPEAT, isRepeat);
            // User info is stored as a single key:value string, not as a nested JSON object.
            json.put(JSON_KEY_USER_INFO, convertJsonString(userInfoKeys, userInfoValues));
            json.put(JSON_KEY_SUMMARY_NOTIFICATION_ID, summaryNotificationId);
            if (!isRepeat) {
                json.put(JSON_KEY_YEAR, year);
                json.put(JSON_KEY_MONTH, month);
                json.put(JSON_KEY_DATE, date);
            }
        } catch (JSONException e) {
            Log.e(e.getMessage());
            return false;
        }
        // commit writes synchronously and reports the result. The id is listed only after the
        // record commit succeeds; if it fails, false is returned and the list is left untouched.
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        e.putString(getNotificationDataKey(notificationId), json.toString());
        if (!e.commit()) {
            return false;
        }
        // The id is appended even if it is already listed; see saveNotificationIds.
        return saveNotificationIds(context, notificationId);
    }

    /**
     * 通知データを取得.
     *
     * @param context  コンテキスト
     * @param notificationId 通知ID
     * @return 通知データ
     */
    public static synchronized NotificationData getNotificationData(Context context, int notificationId) {
        String json_key = getNotificationDataKey(notificationId);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key and an empty stored string both give null, each with its own log line.
        if (!pref.contains(json_key)) {
            Log.e("shardPreferences is not contains:" + json_key);
            return null;
        }
        String json_str = pref.getString(json_key, "");
        if ("".equals(json_str)) {
            Log.e("shardPreferences has not data:" + json_key);
            return null;
        }

        NotificationData data = new NotificationData();
        try {
            // getString, getBoolean and getInt throw JSONException when a required key is missing,
            // which makes the whole record unreadable and returns null, so startAlarm then does
            // nothing.
            JSONObject json = new JSONObject(json_str);
            data.setTitle(json.getString(JSON_KEY_TITLE));
            data.setMessage(json.getString(JSON_KEY_MESSAGE));
            data.setIsRepeat(json.getBoolean(JSON_KEY_IS_REPEAT));
            data.setDayOfWeek(json.getInt(JSON_KEY_DAYOFWEEK));
            data.setHour(json.getInt(JSON_KEY_HOUR));
            data.setMinutes(json.getInt(JSON_KEY_MINUTES));
            data.setSecond(json.getInt(JSON_KEY_SECOND));
            if (!json.isNull(JSON_KEY_SOUND_NAME)) {
                data.setSoundName(json.getString(JSON_KEY_SOUND_NAME));
            }
            if (!json.isNull(JSON_KEY_ATTACHMENT_NAME)) {
                data.setAttachmentName(json.getString(JSON_KEY_ATTACHMENT_NAME));
            }
            data.setUserInfo(json.getString(JSON_KEY_USER_INFO));
            data.setSummaryNotificationId(json.getInt(JSON_KEY_SUMMARY_NOTIFICATION_ID));
            // The date fields are read only for one-shots, matching what saveNotificationData
            // wrote.
            if (!data.isRepeat()) {
                data.setYear(json.getInt(JSON_KEY_YEAR));
                data.setMonth(json.getInt(JSON_KEY_MONTH));
                data.setDate(json.getInt(JSON_KEY_DATE));
            }
        } catch (JSONException e) {
            Log.e(e.getMessage());
            return null;
        }

        return data;
    }

    /**
     * 通知データを削除.
     *
     * @param context  コンテキスト
     * @param notificationId 通知ID
     * @return 成否
     */
    public static synchronized boolean removeNotificationData(Context context, int notificationId) {
        // The record is deleted first and then its id. If the record commit fails, the id stays
        // listed and false is returned.
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        e.remove(getNotificationDataKey(notificationId));
        if (!e.commit()) {
            return false;
        }
        return removeNotificationId(context, notificationId);
    }

    /**
     * Show a notification containing the title.
     *
     * @param context コンテキスト
     * @param title タイトル
     */
    public static void notify(Context context,
                              Integer notificationId,
                              String title,
                              String message,
                              String soundName,
                              String attachmentName,
                              String userInfo,
                              Integer summaryNotificationId
    ) {

        // Tapping the notification opens the app's launch activity with the notification's fields
        // as extras. SINGLE_TOP reuses the activity if it is already on top.
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        launchIntent.putExtra(NotificationUtil.INTENT_KEY, true);
        launchIntent.putExtra(NotificationUtil.INTENT_KEY_NOTIFICATION_ID, notificationId);
        launchIntent.putExtra(NotificationUtil.INTENT_KEY_TITLE, title);
        launchIntent.putExtra(NotificationUtil.INTENT_KEY_MESSAGE, message);
        launchIntent.putExtra(NotificationUtil.INTENT_KEY_SOUND_NAME, soundName);
        launchIntent.putExtra(NotificationUtil.INTENT_KEY_ATTACHMENT_NAME, attachmentName);
        launchIntent.putExtra(NotificationUtil.INTENT_KEY_USER_INFO, userInfo);

        // The notification id is again the request code, and FLAG_UPDATE_CURRENT replaces the
        // extras of an existing PendingIntent for that id, so a tap delivers the latest values.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ApplicationInfo ai;
        try {
            // Icon, color and large-icon settings all come from manifest meta-data, so nothing is
            // posted when the package info cannot be read.
            ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(e.getMessage());
            return;
        }
        // An app without meta-data reads every key as absent.
        if (ai.metaData == null) {
            ai.metaData = new Bundle();
        }

        // The small icon is resolved in order: the library's own small_icon key, then the Firebase
        // Messaging default icon, then the app icon.
        int iconSmallResId = getSmallIconResourceId(ai);
        Log.d("iconSmallResId:" + iconSmallResId);

        // The color is resolved in order: the library key, then the Firebase default color, then
        // Color.GRAY.
        int smallIconColor = getSmallIconColor(context, ai);
        Log.d("smallIconColor:" + smallIconColor);

        // A value of 0 means no large icon, and setLargeIcon is skipped below.
        int iconLargeResId = ai.metaData.getInt("com.mellelia.jackpot.notification.large_icon", 0);
        Log.d("iconLargeResId:" + iconLargeResId);

        // This is Uri.EMPTY when no name is given or the file does not exist.
        Uri sound = getSoundUri(soundName);

        int flag = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        // getSoundUri returns the Uri.EMPTY constant itself when there is no file, so this
        // reference comparison is enough.
        if (sound != Uri.EMPTY) {
            // サウンド設定する場合は バイブレーションと LEDライトのみ
            flag = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created here first, so setSound finds it.
        String channelId = context.getString(R.string.jackpot_default_notification_channel_id);
        // The channel id and label come from string resources. The channel is created with default
        // importance, lights and vibration on every call.
        createNotificationChannel(context, channelId, context.getString(R.string.fcm_fallback_notification_channel_label));
        Notification.Builder builder = createNotificationBuilder(context, channelId);
        // The custom sound is applied to the channel, not to the builder.
        setSound(context, notificationManager, getSoundUri(soundName), channelId);

        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        builder.setTicker(title);
        //ステータスバーに表示される小さいアイコン
        builder.setSmallIcon(iconSmallResId);
        if (iconLargeResId != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconLargeResId));
        }
        //各通知のタイトル
        builder.setContentTitle(title);
        //各通知の本文
        builder.setContentText(message);
        builder.setWhen(System.currentTimeMillis());
        builder.setColor(smallIconColor);
        //添付画像がある場合は BigPictureStyle で表示
        if (attachmentName != null && !attachmentName.isEmpty()) {
            try {
                File attachment = new File(attachmentName);
                Notification.BigPictureStyle bigPicture = new Notification.BigPictureStyle();
                InputStream attachmentStream = context.getContentResolver().openInputStream(Uri.fromFile(attachment));
                bigPicture.bigPicture(BitmapFactory.decodeStream(new BufferedInputStream(attachmentStream)));
                attachmentStream.close();
                bigPicture.setBigContentTitle(title);

                builder.setStyle(bigPicture);
            } catch (IOException e) {
                // 添付ファイルが無い場合は無視
            }
        }

        // -1 means no group. Any other value names the group by its decimal string, which the
        // summary posted below shares.
        if (summaryNotificationId != -1) {
            builder.setGroup(summaryNotificationId.toString());
        }

        // 実際に通知を作成する
        Notification notification = builder.build();

        // Posting with an id already shown replaces that notification.
        notificationManager.notify(notificationId, notification);

        //サマリ通知を登録する
        if (summaryNotificationId != -1) {
            // The summary is posted under summaryNotificationId itself and reposted after every
            // child. For example, children 11 and 12 with summary 100 both join group "100", and
            // the summary shown as id 100 is replaced each time, opening the latest child's
            // content intent.
            summaryNotify(context, notificationManager, summaryNotificationId, contentIntent, iconSmallResId, smallIconColor, flag, sound);
        }
    }

    private static Notification.Builder createNotificationBuilder(Context context, String CHANNEL_ID) {
        return new Notification.Builder(context, CHANNEL_ID);
    }

    private static Notification.Builder createNotificationBuilderApiLevelBelow26(Context context) {
        return new Notification.Builder(context);
    }

    private static void setDefaultsLegacyApiLevelBelow26(Notification.Builder builder, int flag) {
        builder.setDefaults(flag);
    }

    /**
     * This works on the channel object fetched from the manager. It does nothing when the channel
     * is missing or when no sound file was found.
     */
    private static void setSound(Context context, NotificationManager notificationManager, Uri sound, String channelId) {
        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);

        if (channel == null) {
            Log.e("Initialization has not been performed.");
            return;
        }

        if (!sound.equals(Uri.EMPTY)) {
            channel.setSound(sound, getAudioAttributes());
        }
    }

    private static void setSoundApiLevelBelow21(Notification.Builder builder, Uri sound, int streamType) {
        builder.setSound(sound, streamType);
    }

    private static void setSoundApiLevelBelow26(Notification.Builder builder, Uri sound, AudioAttributes audioAttributes) {
        builder.setSound(sound, audioAttributes);
    }

    /**
     * Builds a summary with no title or text on the same default channel. setGroupSummary marks it
     * as the head of the group named after its id.
     */
    private static void summaryNotify(
            Context context,
            NotificationManager notificationManager,
            Integer notificationId,
            PendingIntent contentIntent,
            Integer iconSmallResId,
            Integer smallIconColor,
            Integer flag,
            Uri sound
    ) {

        String channelId = context.getString(R.string.jackpot_default_notification_channel_id);
        Notification.Builder builder = new Notification.Builder(context, channelId);

        android.util.Log.d("jackpot summaryNotify", "builder create.");

        // スクロールバーを引き出して上から選択できる部分
        builder.setContentIntent(contentIntent);
        //タッチするとスクロールバーから消える
        builder.setAutoCancel(true);

        //ステータスバーに表示される小さいアイコン
        builder.setSmallIcon(iconSmallResId);
        android.util.Log.d("jackpot summaryNotify", "setSmallIcon:" + iconSmallResId);

        builder.setColor(smallIconColor);
        android.util.Log.d("jackpot summaryNotify ", "setColor:" + smallIconColor);
        builder.setGroup(notificationId.toString());
        builder.setGroupSummary(true);
        android.util.Log.d("jackpot summaryNotify ", "setGroup:" + notificationId);

        Notification summary = builder.build();

        notificationManager.notify(notificationId, summary);
        android.util.Log.d("jackpot summaryNotify ", "notificationId:" + notificationId);
    }

    /**
     * 通知IDsを追加.
     *
     * @param context コンテキスト
     * @param notificationId 通知ID
     * @return 成否
     */
    public static boolean saveNotificationIds(Context context, int notificationId) {

        // The stored list is rebuilt from scratch. For example, stored "3,5" plus 7 gives "3,5,7",
        // and an empty list gives just "7". Duplicates are not checked, so saving 5 again gives
        // "3,5,7,5".
        String[] ids = getNotificationIds(context);

        ArrayList<String> array;
        if (ids == null) {
            ids = new String[] {String.valueOf(notificationId)};
            array = new ArrayList<>(Arrays.asList(ids));
        } else {
            array = new ArrayList<>(Arrays.asList(ids));
            array.add(String.valueOf(notificationId));
        }

        StringBuilder newIds = new StringBuilder();
        for (String v : array) {
            newIds.append(v).append(",");
        }
        // This drops the trailing comma. The list always has at least one entry here, so the
        // builder holds at least two characters.
        newIds = new StringBuilder(newIds.substring(0, newIds.length() - 1));

        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        e.putString(PREF_KEY_NOTIFICATION_IDS, newIds.toString());
        return e.commit();
    }

    /**
     * 通知IDsを削除.
     *
     * @param context コンテキスト
     * @param notificationId 通知ID
     * @return 成否
     */
    public static boolean removeNotificationId(Context context, int notificationId) {

        String[] ids = getNotificationIds(context);
        // When nothing is listed, success is reported without writing anything.
        if (ids == null || ids.length == 0) {
            return true;
        }

        StringBuilder newIds = new StringBuilder();
        // Every copy of the id is dropped; for example, "3,5,7,5" without 5 gives "3,7". Removing
        // the last id stores an empty string, which getNotificationIds reads as null.
        for (String id : ids) {
            if (!String.valueOf(notificationId).equals(id)) {
                newIds.append(id).append(",");
            }
        }
        if (newIds.length() > 0) {
            newIds = new StringBuilder(newIds.substring(0, newIds.length() - 1));
        }

        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        e.putString(PREF_KEY_NOTIFICATION_IDS, newIds.toString());
        return e.commit();
    }

    /**
     * 通知IDsを全て削除.
     *
     * @param context コンテキスト
     */
    public static void removeAllNotificationIds(Context context) {
        // Only the id list is removed, and the records stay under their own keys. apply writes in
        // the background and reports no failure.
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        e.remove(PREF_KEY_NOTIFICATION_IDS);
        e.apply();
    }

    /**
     * 通知IDs取得
     *
     * @param context コンテキスト
     * @return 通知IDの配列 未登録の場合は null
     */
    public static String[] getNotificationIds(Context context) {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String ids = pref.getString(PREF_KEY_NOTIFICATION_IDS, "");

        // An absent key and an empty string both return null, never an empty array. Ids come back
        // as strings, so callers must parse them.
        if (ids.length() != 0) {
            return ids.split(",");
        }
        return null;
    }

    /**
     * 音のUri取得
     *
     * @param sound ファイル名
     * @return Uri
     */
    private static Uri getSoundUri(String sound) {
        // Sound names are file paths. Null, an empty name, or a path with no file all give
        // Uri.EMPTY, which notify treats as no custom sound.
        if (sound == null || sound.equals("")) {
            return Uri.EMPTY;
        }

        File audioFile = new File(sound);
        if (!audioFile.exists()) {
            return Uri.EMPTY;
        }

        return Uri.fromFile(audioFile);
    }

    /**
     * notificationId からPreferenceに保存された通知データのkeyを返す.
     *
     * @param notificationId 通知ID
     * @return Preferenceに保存された通知データのkey
     */
    private static String getNotificationDataKey(int notificationId) {
        return PREF_KEY_NOTIFICATION_PREFIX + String.valueOf(notificationId);
    }

    /**
     * Json文字列に変換
     *
     * @param keys Mapのキー配列
     * @param values Mapの値配列
     * @return Json文字列
     */
    private static String convertJsonString(String[] keys, String[] values) {
        // For example, keys {"a","b"} and values {"1","2"} give "a:1,b:2", and empty keys give an
        // empty string. values must have at least as many entries as keys, or indexing throws, and
        // a null keys array throws NullPointerException.
        final char colon = ':';
        final char comma = ',';
        StringBuilder jsonString = new StringBuilder();
        for (int i=0; i<keys.length; ++i) {
            jsonString.append(keys[i]).append(colon).append(values[i]);
            if (i < keys.length - 1) {
                jsonString.append(comma);
            }
        }
        return jsonString.toString();
    }

    private static AudioAttributes getAudioAttributes() {
        // These attributes go with a custom channel sound: notification usage on the notification
        // stream.
        return new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setLegacyStreamType(AudioManager.STREAM_NOTIFICATION).build();
    }

    /**
     * Create the specified notification channel.
     *
     * @param context コンテキスト
     * @param channelId チャンネルID
     * @param channelName チャンネル名
     * @return 作成されたチャンネル
     */
    protected static NotificationChannel createNotificationChannel(Context context, String channelId, String channelName) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The returned object is the one built here, not the one the manager now holds.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableLights(true);
        channel.enableVibration(true);
        manager.createNotificationChannel(channel);
        return channel;
    }

    private static int getSmallIconResourceId(final ApplicationInfo ai) {
        // Bundle.getInt returns 0 for an absent key, and each step treats 0 as not set.
        int iconSmallResId = ai.metaData.getInt("com.mellelia.jackpot.notification.small_icon", 0);
        if (iconSmallResId == 0) {
            iconSmallResId = ai.metaData.getInt("com.google.firebase.messaging.default_notification_icon");
        }
        if (iconSmallResId == 0) {
            iconSmallResId = ai.icon;
        }
        return iconSmallResId;
    }

    private static int getSmallIconColor(Context context, final ApplicationInfo ai) {
        // -1 marks that no color has been found yet. Colors are read as integer resources, and a
        // missing resource is logged before the next source is tried.
        int smallIconColor = -1;
        try {
            int smallIconColorResId = ai.metaData.getInt("com.mellelia.jackpot.notification.small_icon_color", 0);
            if (smallIconColorResId != 0) {
                smallIconColor = context.getResources().getInteger(smallIconColorResId);
            }
        } catch (Resources.NotFoundException e) {
            Log.e(e.getMessage());
        }

        if (smallIconColor == -1) {
            try {
                int smallIconColorResId = ai.metaData.getInt("com.google.firebase.messaging.default_notification_color", 0);
                if (smallIconColorResId != 0) {
                    smallIconColor = context.getResources().getInteger(smallIconColorResId);
                }
            } catch (Resources.NotFoundException e) {
                Log.e(e.getMessage());
            }
        }

        if (smallIconColor == -1) {
            smallIconColor = Color.GRAY;
        }
        return smallIconColor;
    }

    /**
     * 日付・時間変更時の通知取り消し実行有無.
     * @return true:取り消し実行
     */
    private static boolean IsCancelOnDateChange(Context context) {
        ApplicationInfo ai;
        try {
            // If the package info cannot be read, the answer defaults to true, so the alarm is
            // cancelled.
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(e.getMessage(), e);
            return true;
        }
        // The default is true when the meta-data key, or all meta-data, is absent.
        return ai.metaData == null || ai.metaData.getBoolean("com.mellelia.jackpot.notification.cancel_notification_on_date_change", true);
    }

}
