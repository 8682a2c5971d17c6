/*
 * Configures the SDK through a chained builder. init and setLifecycleEvent keep the Application
 * and Lifecycle.Event on the builder itself. Every other setter writes straight into the shared
 * CoreConstants or NotificationConstants objects at the moment it is called. build() checks that
 * both kept values are present and, only then, creates a CFSetup and passes them to its init. The
 * global settings are already changed by then, so they stay in place even when build() reports a
 * missing value.
 */
package io.talvimex.android.sdk.core.builders

import android.app.Application
import androidx.lifecycle.Lifecycle
import io.talvimex.android.sdk.core.CFSetup
import io.talvimex.android.sdk.core.action.utils.NotificationConstants
import io.talvimex.android.sdk.core.utils.CoreConstants
import io.talvimex.android.sdk.core.utils.ExceptionManager

class CFLog {

    /**
     * Only the two constructor properties take part in the data-class equals and copy; the global
     * settings written by the setters are not part of a copy.
     */
    data class Builder(
        private var application: Application? = null,
        private var event: Lifecycle.Event? = null
    ) {

        fun init (application: Application): Builder {
            this.application = application
            return this
        }

        fun setLifecycleEvent (event: Lifecycle.Event): Builder {
            this.event = event
            return this
        }

        fun setPauseSDK(pauseSDK: Boolean): Builder {
            CoreConstants.pauseSDK = pauseSDK
            return this
        }

        fun setSdkKey(sdkKey: String): Builder {
            // The key is stored with its scheme prefix, so "abc" is kept as "Bearer abc".
            CoreConstants.sdkKey = "Bearer $sdkKey"
            return this
        }

        /**
         * This builder offers no way to switch debug mode back on, and the same holds for the
         * other disable methods below.
         */
        fun disableDebugMode(): Builder {
            CoreConstants.isDebugMode = false
            return this
        }

        fun disableAutoPageTrack(): Builder {
            CoreConstants.allowAutoPageTrack = false
            return this
        }

        fun disableAutoCollectAppEvents(): Builder {
            CoreConstants.isAutoCollectAppEventsEnabled = false
            return this
        }

        fun allowAnonymousUsers(): Builder {
            CoreConstants.isAnonymousUserAllowed = true
            return this
        }

        fun setAutoShowInAppMessage(autoShowInAppMessage: Boolean): Builder {
            CoreConstants.autoShowInAppMessage = autoShowInAppMessage
            return this
        }

        fun updateImmediately(isUpdateImmediately: Boolean): Builder {
            CoreConstants.updateImmediately = isUpdateImmediately
            return this
        }

        fun setIngestNotificationTitle(notificationTitle: String): Builder {
            NotificationConstants.INGEST_NOTIFICATION_TITLE = notificationTitle
            return this
        }

        fun setIngestNotificationDescription(notificationDescription: String): Builder {
            NotificationConstants.INGEST_NOTIFICATION_DESCRIPTION = notificationDescription
            return this
        }

        fun setIngestNotificationEnabled(isNotificationEnabled: Boolean): Builder {
            NotificationConstants.INGEST_NOTIFICATION_ENABLED = isNotificationEnabled
            return this
        }

        fun updateIngestNotificationShowInterval(notificationShowInterval: Long): Builder {
            NotificationConstants.INGEST_NOTIFICATION_INTERVAL_TIME = notificationShowInterval
            return this
        }

        fun updateInAppMessageInitialDelay(initialDelayInMillis: Long): Builder {
            NotificationConstants.IN_APP_MESSAGE_INITIAL_DELAY_IN_MILLIS = initialDelayInMillis
            return this
        }

        fun build(): Builder {
            // The application is checked before the event, so when both are missing only the
            // application error is reported. The non-null assertions run only in the branch where
            // both were seen to be set.
            if(application == null) {
                ExceptionManager.throwInitException("CFLog")
            } else if (event == null) {
                ExceptionManager.throwIsRequiredException("CFLog", "Lifecycle.Event")
            } else {
                val setup = CFSetup()
                setup.init(this.application!!, this.event!!)
            }
            return this
        }
    }

}
