/*
 * Keeps SDK-wide state in one process-wide singleton: flags, session times, user and storage keys,
 * endpoint URLs and PendingIntent flags. Each var is shared by all callers and holds the default
 * shown until other code assigns it. Small helpers check enum membership, turn null or empty input
 * into an empty string, pick the user id for actions and round floats up.
 */
package io.talvimex.android.sdk.core.utils

import android.app.Activity
import android.app.Application
import android.app.PendingIntent

import io.talvimex.android.sdk.core.retrofit.data.PaperObject
import io.talvimex.android.sdk.core.retrofit.models.InternalInfoObject
import io.talvimex.android.sdk.core.validators.GlobalSDKEventTypes

import java.math.RoundingMode
import java.text.DecimalFormat

object CoreConstants {

    internal var application: Application? = null
    var impressionItemsList: ArrayList<String> = arrayListOf()

    internal var currentActivity: Activity? = null

    internal var isAnonymousUserAllowed = false

    var logoutEvent = false

    var updateImmediately = false

    internal const val prodUrl = "https://api.sdk-vendor.example/v1/"
    internal const val devUrl = "https://api.sdk-vendor.example/v1/"

    internal const val SDKLogTag = "CFEventTrack"
    internal const val ActionWorkerTag = "ActionWorkerTag"

    internal const val localCFLogsKey = "localCFLogsKey"
    internal const val localCFExceptionLogsKey = "localCFExceptionLogsKey"
    internal const val localCFDimensionsKey = "localCFDimensionsKey"

    ///  User data
   const val userIdKey = "userIdKey"
   internal var userId = ""

    internal var internalInfoObject = InternalInfoObject()

    // variable to check if sdk should be paused
    var pauseSDK = false

    // variables to check whether required modules are allowed for track
    internal var sdkKey: String = ""
    internal var isDebugMode = true
    internal var allowAutoPageTrack = true
    internal var isAutoCollectAppEventsEnabled = true

    //    App state and session time
    internal var isAppOpen = false
    internal var isAppPaused = false
    internal var isAppDebuggable = false
    internal var sessionStartTime: Long = 0
    internal var sessionEndTime: Long = 0
    internal var isCreateSession: Boolean = true


    private var SDKString = "/1.0.15"
    /**
     * Built once from SDKString when the object initialises, giving "android/1.0.15".
     */
    var SDKVersion = "android$SDKString"


    var autoShowInAppMessage: Boolean = true

    internal var paperDbSdkKey = "CFAndroidSDKStorageKey"
    internal var paperBackupIdDbSdkKey = "CFAndroidBackupIdPaperDBSDKKey"
    internal val GetNotificationWorkerTag = "GetNotificationWorkerTag"
    internal val inAppMessageListPaperKey = "InAppMessageListTag"
    var apiBaseUrl: String = prodUrl

    /**
     * The intents are immutable, and FLAG_UPDATE_CURRENT replaces the extras of an existing
     * matching PendingIntent rather than creating a new one.
     */
    internal val pendingIntentFlags =
        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT




    /**
     * Matches the declared constant name, so an enum whose toString returns a different wire
     * string needs enumContainsString instead.
     */
    inline fun <reified T : Enum<T>> enumContains(name: String): Boolean {
        return enumValues<T>().any { it.name == name }
    }

    inline fun <reified T : Enum<T>> enumContainsString(name: String): Boolean {
        return enumValues<T>().any { it.toString() == name }
    }

    /**
     * enumContainsString for the enum of the values given: compares with each value's toString(),
     * the wire string of the SDK's enums.
     */
    @Suppress("UNUSED_PARAMETER")
    internal inline fun <reified T : Enum<T>> isValidType(name: String, values: Array<T>): Boolean {
        return enumContainsString<T>(name)
    }

    /**
     * Here T is GlobalSDKEventTypes, so name is checked against that enum's toString values.
     */
    internal fun isValidTypeForTrackObject(name: String, values: Array<GlobalSDKEventTypes>): Boolean {
        return isValidType(name, values)
    }

    /**
     * Only null and "" collapse to ""; whitespace such as " " is returned unchanged.
     */
    fun checkIfNull(inputValue : String?) : String{
        return if (inputValue==null || inputValue.isEmpty()) ""  else inputValue
    }

//    Getting the userId to attach to an action like ad track, falling back to the device id for anonymous users
    internal fun getUserIdForAction(): String {
        val userId = PaperObject.readString(userIdKey, "")
        // Falls back to the device id only when the stored id is empty and anonymous users are
        // allowed; otherwise the stored id is returned, even if empty.
        return if (userId.isNullOrEmpty() && isAnonymousUserAllowed) internalInfoObject.deviceId else userId
    }


//    Rounding up to one decimal place
    internal fun roundOffFloat(number: Float): Float {
        val df = DecimalFormat("#.#")
        // CEILING rounds toward positive infinity: 1.23 becomes 1.3, -1.27 becomes -1.2.
        df.roundingMode = RoundingMode.CEILING
        // DecimalFormat uses the default locale's decimal separator, so a comma is swapped for a
        // dot before toFloat parses it.
        return (df.format(number)).replace(",", ".").toFloat()
    }

}
