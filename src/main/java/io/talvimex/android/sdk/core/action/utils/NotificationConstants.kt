/*
 * Global, mutable settings with defaults: the ingest notification is off, its interval is 5000,
 * and in-app messages wait 1000 ms before showing.
 */
package io.talvimex.android.sdk.core.action.utils

/**
 * Settings of the SDK's own notifications, set through CFLog.Builder. The ingest notification
 * shows while an upload takes longer than INGEST_NOTIFICATION_INTERVAL_TIME.
 */
object NotificationConstants {
    var INGEST_NOTIFICATION_TITLE = "Syncing"
    var INGEST_NOTIFICATION_DESCRIPTION = "Sending usage data"
    var INGEST_NOTIFICATION_ENABLED = false
    var INGEST_NOTIFICATION_INTERVAL_TIME = 5000L
    var IN_APP_MESSAGE_INITIAL_DELAY_IN_MILLIS = 1000L
}
