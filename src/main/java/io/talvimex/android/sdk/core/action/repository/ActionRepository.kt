/*
 * Fetches pending actions for the current user from the backend and either schedules them, reports
 * the ones carrying an error, or hands the raw list to a caller. Each entry point first runs
 * PaperObject.init with a context and then reads the user id from CoreConstants. It builds an
 * ActionRequestObject, serializes it with Gson into a JSON body, and enqueues getAction with the
 * SDK key. Results arrive asynchronously in Retrofit callbacks. getNotification and
 * getInAppMessage pass each returned event to scheduleOrReportError, while fetchActions passes the
 * list to its onResult callback.
 */
package io.talvimex.android.sdk.core.action.repository

import android.content.Context

import com.google.gson.Gson

import io.talvimex.android.sdk.core.CFSetup
import io.talvimex.android.sdk.core.action.BackendActionScheduler
import io.talvimex.android.sdk.core.action.event_types.ActionDeliveryMode
import io.talvimex.android.sdk.core.action.event_types.ActionRenderMethodType
import io.talvimex.android.sdk.core.action.event_types.ActionResponseType
import io.talvimex.android.sdk.core.action.event_types.InvActionType
import io.talvimex.android.sdk.core.action.models.ActionRequestObject
import io.talvimex.android.sdk.core.action.models.BackendActionAPIObject
import io.talvimex.android.sdk.core.action.models.BackendActionPayload
import io.talvimex.android.sdk.core.event_types.CoreEventType
import io.talvimex.android.sdk.core.retrofit.api.APIClient
import io.talvimex.android.sdk.core.retrofit.api.NetworkUtil
import io.talvimex.android.sdk.core.retrofit.data.PaperObject
import io.talvimex.android.sdk.core.retrofit.interfaces.APIInterface
import io.talvimex.android.sdk.core.utils.CoreConstants
import io.talvimex.android.sdk.core.utils.ExceptionManager
import io.talvimex.android.sdk.core.utils.serializeToFlatPrimitiveMap

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object ActionRepository {

    /**
     * Returns as soon as the request is enqueued, and any scheduling happens later in the
     * callback.
     */
    fun getNotification(context: Context) {
        PaperObject.init(context)
        // PaperObject is set up with the context before the user id is read, and an empty id ends
        // the call without any network request.
        val userId = CoreConstants.getUserIdForAction()
        if (userId.isEmpty()) return

        val apiService = APIClient.getClient().create(APIInterface::class.java)
        // Asks for one-off message actions rendered as push notifications, with null attributes.
        val actionRequestObject = ActionRequestObject(
            userId,
            InvActionType.Message.toString(),
            ActionRenderMethodType.PushNotification.toString(),
            "one-off",
            null
        )

        // The request object is serialized by Gson and sent as an application/json body.
        val requestBodyData = Gson().toJson(actionRequestObject)
        val requestBody = requestBodyData.toRequestBody("application/json".toMediaTypeOrNull())

        // The SDK key goes with the body to getAction, and enqueue runs the call off the caller's
        // thread, delivering the result to the callback below.
        apiService.getAction(CoreConstants.sdkKey, requestBody).enqueue(object : Callback<BackendActionAPIObject?> {
            override fun onResponse(call: Call<BackendActionAPIObject?>, response: Response<BackendActionAPIObject?>) {
                if (response.isSuccessful) {
                    // The safe call yields null when the response has no body or no data, and the
                    // check below then skips the loop.
                    val notificationObject = response.body()?.data
                    if (!notificationObject.isNullOrEmpty()) { //null or empty check in kotlin
                        for (event in notificationObject) {
                            scheduleOrReportError(context, event)
                        }
                    }
                } else {
                    // A non-successful HTTP status is passed to ExceptionManager with the label
                    // "action fetch API", and no events are scheduled.
                    ExceptionManager.throwAPIFailException("action fetch API", response)
                }

            }

            override fun onFailure(call: Call<BackendActionAPIObject?>, throwable: Throwable) {
                // On a transport failure the call is cancelled and nothing is scheduled or
                // reported.
                call.cancel()
            }
        })
    }

    /**
     * An event whose error is null or empty has its payload scheduled on a new
     * BackendActionScheduler. Otherwise the whole event, flattened by serializeToFlatPrimitiveMap,
     * is tracked as an ActionResponse event of type Error, with false as the last argument.
     */
    private fun scheduleOrReportError(context: Context, event: BackendActionPayload) {
        if (event.error.isNullOrEmpty()) {
            val backendActionScheduler = BackendActionScheduler()
            backendActionScheduler.schedule(context, event.payload)
        } else {
            CFSetup().track(
                CoreEventType.ActionResponse.toString(),
                ActionResponseType.Error.toString(),
                event.serializeToFlatPrimitiveMap(), false
            )
        }
    }

    // Parses a bundled sample action response.
    private fun getLocalNotification(): BackendActionAPIObject {
        // A fixed JSON string holding one data entry whose error is null, so passing it to
        // scheduleOrReportError would take the scheduling branch.
        val data =
            "{ \"data\": [ { \"user_id\": \"17\", \"payload\": { \"type\": \"message\", \"render_method\": \"in_app_message\", \"delivery_mode\": \"one-off\", \"content\": { \"body\": \"Your feedback makes LUMO smarter for you and your clients. Whether you give a 👍 or 👎, every review helps LUMO’s summaries, insights, and suggestions show the most useful details for your visits. LUMO learns from your honesty to save you time and make your work easier.\", \"title\": \"Help LUMO help you!\" }, \"attr\": {}, \"tags\": [], \"internal\": { \"inv_id\": 70, \"action_id\": 64, \"ref_time\": \"2025-11-07T15:01:00Z\", \"expired_at\": \"2025-11-09T15:01:00Z\", \"followup_of_ref\": \"0001-01-01T00:00:00Z\", \"template_vals\": {} } }, \"error\": null, \"queued_at\": \"2025-11-07T15:02:28.326883Z\" } ] }"

        val customEvent = Gson().fromJson<BackendActionAPIObject?>(
            data,
            BackendActionAPIObject::class.java
        )
        // The non-null assertion relies on this fixed string parsing into an object.
        return customEvent!!
    }

    /**
     * Unlike getNotification, this also requires the app to be open. Events carrying an error are
     * reported as in getNotification.
     */
    fun getInAppMessage(context: Context, actionScreenType: String) {
        PaperObject.init(context)
        val userId = CoreConstants.getUserIdForAction()
        // Both a user id and an open app are required, and either one missing skips the request.
        if (userId.isEmpty() || !CoreConstants.isAppOpen) return

        val apiService = APIClient.getClient().create(APIInterface::class.java)
        val actionRequestObject = ActionRequestObject(
            userId,
            InvActionType.Message.toString(),
            ActionRenderMethodType.InAppMessage.toString(),
            "one-off",
            if (actionScreenType.isNotEmpty()) mapOf("render_page" to actionScreenType) else null
        )

        val requestBodyData = Gson().toJson(actionRequestObject)
        val requestBody = requestBodyData.toRequestBody("application/json".toMediaTypeOrNull())

        apiService.getAction(CoreConstants.sdkKey, requestBody).enqueue(object : Callback<BackendActionAPIObject?> {
            override fun onResponse(call: Call<BackendActionAPIObject?>, response: Response<BackendActionAPIObject?>) {
                if (response.isSuccessful) {
                    val notificationObject = response.body()?.data
                    if (!notificationObject.isNullOrEmpty()) {
                        for (event in notificationObject) {
                            scheduleOrReportError(context, event)
                        }
                    }
                } else {
                    ExceptionManager.throwAPIFailException("action fetch API", response)
                }
            }

            override fun onFailure(call: Call<BackendActionAPIObject?>, throwable: Throwable) {
                call.cancel()
            }
        })
    }

    /**
     * Each early exit and each callback branch calls onResult with a list, which is empty whenever
     * nothing could be fetched.
     */
    fun fetchActions(
        invActionType: String,
        actionRenderMethodType: String,
        deliveryMode: String = ActionDeliveryMode.OneOff.toString(),
        actionAttr: Map<String, String> = emptyMap(),
        onResult: (List<BackendActionPayload>) -> Unit
    ) {
        // Uses the application context held by CoreConstants instead of one passed in, and a
        // missing application gives an empty result.
        val context = CoreConstants.application?.applicationContext
        if (context == null) {
            onResult(emptyList())
            return
        }

        // Connectivity is checked before PaperObject is initialised, so an offline call returns
        // before the user id is read.
        if (!NetworkUtil.isInternetAvailable(context)) {
            onResult(emptyList())
            return
        }

        PaperObject.init(context)
        val userId = CoreConstants.getUserIdForAction()
        if (userId.isEmpty() || !CoreConstants.isAppOpen) {
            onResult(emptyList())
            return
        }

        val apiService = APIClient.getClient().create(APIInterface::class.java)
        val actionRequestObject = ActionRequestObject(
            userId,
            invActionType,
            actionRenderMethodType,
            deliveryMode,
            actionAttr.ifEmpty { null }
        )

        val requestBodyData = Gson().toJson(actionRequestObject)
        val requestBody = requestBodyData.toRequestBody("application/json".toMediaTypeOrNull())

        apiService.getAction(CoreConstants.sdkKey, requestBody).enqueue(object : Callback<BackendActionAPIObject?> {
            override fun onResponse(call: Call<BackendActionAPIObject?>, response: Response<BackendActionAPIObject?>) {
                if (response.isSuccessful) {
                    val notificationObject = response.body()?.data
                    // Unlike the methods above, returned events are neither scheduled nor checked
                    // for errors, so events carrying an error reach the caller unchanged.
                    onResult(notificationObject ?: emptyList())
                } else {
                    ExceptionManager.throwAPIFailException("action fetch API", response)
                    // After the failure is passed to ExceptionManager, the caller still gets an
                    // empty list.
                    onResult(emptyList())
                }
            }

            override fun onFailure(call: Call<BackendActionAPIObject?>, t: Throwable) {
                call.cancel()
                // The caller gets an empty list, the same result as when the backend returns no
                // actions.
                onResult(emptyList())
            }
        })
    }
}
