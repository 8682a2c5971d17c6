/*
 * Builds analytics events, sends them to the ingest endpoint, and falls back to PaperObject
 * storage when an event is not sent. ingestTrackAPI validates its input and turns the context
 * object into a flat map tagged with an online flag. It then either posts the event at once
 * through updateEventTrack or stores it, and a failed immediate post also stores it.
 * updateEventTrack resolves the user id and sets a session id on the shared internalInfoObject for
 * the length of the request. If the request outlives a delay, it shows an ongoing notification. On
 * a 400 in a debuggable app, sanitizeLogsForError drops the rejected event and resends; a
 * successful post after logout runs releaseListeners.
 */
package io.talvimex.android.sdk.core.retrofit.api

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.WorkManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.talvimex.android.sdk.core.action.utils.NotificationConstants
import io.talvimex.android.sdk.core.event_types.CoreEventType
import io.talvimex.android.sdk.core.retrofit.data.PaperObject
import io.talvimex.android.sdk.core.retrofit.interfaces.APIInterface
import io.talvimex.android.sdk.core.retrofit.models.EventDataObject
import io.talvimex.android.sdk.core.retrofit.models.IngestAPIResponse
import io.talvimex.android.sdk.core.retrofit.models.MainEventBody
import io.talvimex.android.sdk.core.utils.Converters
import io.talvimex.android.sdk.core.utils.CoreConstants
import io.talvimex.android.sdk.core.utils.ExceptionManager
import io.talvimex.android.sdk.core.utils.flattenMap
import io.talvimex.android.sdk.core.workers.WorkerCaller
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class IngestAPIHandler {
    fun ingestTrackAPI(
        eventName: String,
        eventProperty: String?,
        eventCtx: Any?,
        updateImmediately: Boolean,
        eventTime: Long = 0L,
    ) {
        // An event with an empty name, or with both property and context null, is dropped
        // silently; updateEventTrack applies the same rule to batches.
        if (eventName.isNotEmpty() && (eventProperty != null || eventCtx != null)) {
            if (!CoreConstants.pauseSDK) {
                // With no application set there is no context, so the event is neither sent nor
                // stored.
                val context = CoreConstants.application?.applicationContext ?: return
                val eventTimeInStringFormat = Converters.convertMillisToTimeString(eventTime)
                // isOnline
                val isOnline = NetworkUtil.isInternetAvailable(context)
                // The context object is serialized to JSON and read back as a map, so any object
                // Gson can serialize becomes key/value pairs before flattenMap; a null context
                // ends up as an empty map.
                val eventContext = eventCtx?.let {
                    Gson().toJson(it).let { jsonString ->
                        Gson().fromJson<Map<String, Any?>>(
                            jsonString,
                            object : TypeToken<Map<String, Any?>>() {}.type
                        )
                    }
                }?.let { flattenMap(it) } ?: emptyMap()


                val eventObject = EventDataObject(
                    time = eventTimeInStringFormat,
                    eventName = eventName,
                    eventProperty = eventProperty,
                    eventCtx = eventContext,
                )
                // Map plus puts the right side last, so a "__ol" key already in the flattened
                // context is replaced by the current online flag.
                eventObject.eventCtx = eventObject.eventCtx.orEmpty() + mapOf("__ol" to isOnline)
                if (updateImmediately) {
                    val eventArray = ArrayList<EventDataObject>()
                    eventArray.add(eventObject)
                    // The single event is wrapped in a mutable list because updateEventTrack may
                    // remove invalid entries from it in place.
                    updateEventTrack(eventArray) { success ->
                        if (!success) {
                            storeEventTrack(eventObject)
                        }
                    }
                } else {
                    storeEventTrack(eventObject)
                }
                // While a logout is pending, every tracked event also calls
                // WorkerCaller.updateAppEvents, whichever path it took above.
                if (CoreConstants.logoutEvent) {
                    WorkerCaller.updateAppEvents(context)
                }
            }
        }
    }

    private fun storeEventTrack(eventObject: EventDataObject) {
        PaperObject.appendEvents(listOf(eventObject))
    }

    /**
     * Invalid events are removed from eventArray in place, so the caller's list shrinks; without
     * an id nothing is sent and onResult gets false.
     */
    fun updateEventTrack(
        eventArray: ArrayList<EventDataObject>,
        onResult: (Boolean) -> Unit
    ) {
        // validating the event Array
        val iterator = eventArray.iterator()
        // Removing through the iterator avoids a ConcurrentModificationException while filtering
        // the list.
        while (iterator.hasNext()) {
            val event = iterator.next()
            if (event.eventName.isEmpty() || (event.eventProperty == null && event.eventCtx == null)) {
                iterator.remove()
            }
        }
        // Requires CoreConstants.application to be set; the double-bang throws if it is null.
        val context = CoreConstants.application!!.applicationContext
        val gson = Gson()
        var id = PaperObject.readString(CoreConstants.userIdKey, "")
        // The backup id is used only when no user id is stored and the first event is an
        // ActionResponse, so action responses can still be sent after releaseListeners.
        if (id.isEmpty() && eventArray.isNotEmpty() && eventArray[0].eventName == CoreEventType.ActionResponse.toString()) {
            id = PaperObject.readBackupIDString()
        }

        // When anonymous users are allowed, this overrides the lines above: a stored user id wins,
        // otherwise the device id is used, so the backup id is replaced too.
        if (CoreConstants.isAnonymousUserAllowed) {
            id =
                PaperObject.readString(CoreConstants.userIdKey, CoreConstants.internalInfoObject.deviceId)
        }
        if (id.isNotEmpty()) {
            // For example, id "u1" with session times 100 and 200 gives "u1_100_200"; both
            // callbacks reset it to an empty string.
            CoreConstants.internalInfoObject.sessionId =
                "${id}_${CoreConstants.sessionStartTime}_${CoreConstants.sessionEndTime}"
            // distinct removes events that are equal, so the body can hold fewer entries than
            // eventArray; sanitizeLogsForError relies on this same order when reading an index.
            val body = MainEventBody(
                userId = id,
                timezone = Converters.getUserTimeZone(),
                internalInfoObject = CoreConstants.internalInfoObject,
                eventArray.distinct(),
            )
            // The notification is posted only if the response has not arrived within the interval;
            // both callbacks clear this handler's pending callbacks.
            val handler = Handler(Looper.getMainLooper())
            if (NotificationConstants.INGEST_NOTIFICATION_ENABLED) {
                handler.postDelayed({
                    showIngestNotification(CoreConstants.application!!.applicationContext)
                }, NotificationConstants.INGEST_NOTIFICATION_INTERVAL_TIME)
            }
            val json = gson.toJson(body)
            val requestBody = json.toRequestBody("application/json".toMediaTypeOrNull())
            val apiService = APIClient.getClient().create(APIInterface::class.java)
            apiService.trackEvent(CoreConstants.sdkKey, requestBody)
                .enqueue(object : Callback<Void?> {
                    override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
                        val jsonString = gson.toJson(body)
                        if (CoreConstants.isDebugMode)
                            Log.d(CoreConstants.SDKLogTag, jsonString)
                        // A successful post while a logout is pending clears the flag before
                        // releaseListeners, so later events no longer trigger the logout path.
                        if (response.isSuccessful) {
                            if (CoreConstants.logoutEvent) {
                                CoreConstants.logoutEvent = false
                                releaseListeners(context)
                            }
                        } else {
                            // Error codes are acted on only in a debuggable app; otherwise a
                            // failed response simply reports false.
                            if (CoreConstants.isAppDebuggable) {
                                if (response.code() == 401) {
                                    throw RuntimeException("Invalid TALVIMEX SDK Key")
                                } else if (response.code() == 400) {
                                    // A 400 passes the original list, not the deduplicated body,
                                    // so the retry works on the caller's events.
                                    sanitizeLogsForError(response.errorBody(), eventArray)
                                } else ExceptionManager.throwAPIFailException(
                                    "ingest API",
                                    response
                                )
                            }
                        }
                        // Called on both paths, so a delayed notification is not shown after the
                        // request has finished.
                        handler.removeCallbacksAndMessages(null)
                        if (NotificationConstants.INGEST_NOTIFICATION_ENABLED) {
                            removeIngestNotification(context)
                        }
                        CoreConstants.internalInfoObject.sessionId = ""
                        onResult(response.isSuccessful)
                    }

                    override fun onFailure(call: Call<Void?>, t: Throwable) {
                        call.cancel()
                        handler.removeCallbacksAndMessages(null)
                        if (NotificationConstants.INGEST_NOTIFICATION_ENABLED) {
                            removeIngestNotification(context)
                        }
                        CoreConstants.internalInfoObject.sessionId = ""
                        onResult(false)
                    }
                })
        } else onResult(false)
    }

    /**
     * The error body's data is taken as the index of the rejected event in the batch sent, which
     * held each event of eventArray once. That event is removed from the list and storage, then
     * the rest are resent and removed from storage on success. Null or empty data and an
     * out-of-range index do nothing; a non-numeric index or unparsable body goes to
     * throwIngestAPIFailException.
     */
    internal fun sanitizeLogsForError(
        errorResponseBody: ResponseBody?,
        eventArray: ArrayList<EventDataObject>,
    ) {
        if (errorResponseBody == null) return
        // the body can only be read once, so keep its text for the failure report
        var errorBodyString = ""
        try {
            // sanitize and remove the event that causes errors
            errorBodyString = errorResponseBody.string()
            val apiResponse = Gson().fromJson(errorBodyString, IngestAPIResponse::class.java)
            // Null or empty data means the server named no event, so nothing is removed or resent.
            if (apiResponse.data.isNullOrEmpty()) return
            // A non-numeric value throws NumberFormatException, which the catch below reports with
            // the saved body text.
            val invalidEventIndex = apiResponse.data!!.toInt()
            // Recomputed the same way as the sent body. For example, eventArray [A, B, A, C] was
            // sent as [A, B, C], so data "2" names C.
            val sentEvents = eventArray.distinct()
            if (invalidEventIndex < 0 || invalidEventIndex >= sentEvents.size) return
            val invalidEvent = sentEvents[invalidEventIndex]
            // Every copy of the rejected event is removed, because duplicates were sent only once.
            eventArray.removeAll { it == invalidEvent }
            PaperObject.removeEvents(listOf(invalidEvent))
            // try again
            updateEventTrack(eventArray) { success ->
                if (success) PaperObject.removeEvents(eventArray)
            }
        } catch (e: Exception) {
            ExceptionManager.throwIngestAPIFailException(errorBodyString)
        }
    }

    /**
     * The notification has no tap action; it only shows indeterminate progress while an ingest
     * request is in flight.
     */
    @SuppressLint("LaunchActivityFromNotification")
    private fun showIngestNotification(context: Context) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The app's launcher icon is used as the small icon.
        val appInfo: ApplicationInfo = context.applicationContext.packageManager
            .getApplicationInfo(context.packageName, 0)
        val appIcon = appInfo.icon

        val notificationBuilder =
            NotificationCompat.Builder(context, "CF_INGEST_NOTIFICATION_CHANNEL")
                .setSmallIcon(appIcon)
                .setContentTitle(NotificationConstants.INGEST_NOTIFICATION_TITLE)
                .setContentText(NotificationConstants.INGEST_NOTIFICATION_DESCRIPTION)
                .setOngoing(true).setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setProgress(100, 0, true)
        notificationBuilder.setChannelId("CF_INGEST_NOTIFICATION_CHANNEL")
        // Creating a channel with an id that already exists does not add a second channel, so
        // calling this on every request is allowed.
        val channel = NotificationChannel(
            "CF_INGEST_NOTIFICATION_CHANNEL",
            "CF_INGEST_NOTIFICATION_CHANNEL",
            NotificationManager.IMPORTANCE_LOW
        )
        notificationManager.createNotificationChannel(channel)
        // The id 90 is shared with removeIngestNotification, which cancels this same notification.
        notificationManager.notify(
            90,
            notificationBuilder.build()
        )
    }

    fun removeIngestNotification(context: Context) {
        val notificationManager =
            context.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(90)
    }

    /**
     * The current user id is copied into the backup slot first, because updateEventTrack falls
     * back to it for ActionResponse events. Then workers tagged with ActionWorkerTag are cancelled
     * and destroyBook is called.
     */
    fun releaseListeners(context: Context) {
        val id = PaperObject.readString(CoreConstants.userIdKey, "")
        PaperObject.writeBackupIDString(id)
        // remove the worker
        WorkManager.getInstance(context).cancelAllWorkByTag(CoreConstants.ActionWorkerTag)
        PaperObject.destroyBook()
    }
}
