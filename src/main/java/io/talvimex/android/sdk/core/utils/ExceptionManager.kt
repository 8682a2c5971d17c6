/*
 * Reports SDK errors to the ingest backend as "exception" track events, and in debug builds can
 * rethrow them. Each reporter builds an ExceptionDataObject, whose title slot holds the exception
 * type name and whose message slot holds the readable text. It flattens that object with
 * serializeToFlatMapString and passes it to a new IngestAPIHandler, but only when
 * CoreConstants.application is set. The Boolean reporters go through callExceptionAPI, which
 * either throws or returns false. The other four reporters only report and never throw.
 */
package io.talvimex.android.sdk.core.utils

import io.talvimex.android.sdk.core.action.models.BackendActionMainObject
import io.talvimex.android.sdk.core.action.receivers.listeners.OnActionResponseListener
import io.talvimex.android.sdk.core.event_types.CoreEventType
import io.talvimex.android.sdk.core.retrofit.api.IngestAPIHandler
import io.talvimex.android.sdk.core.retrofit.models.ExceptionDataObject
import retrofit2.Response

internal object ExceptionManager {

    /**
     * Event type used for every report this object sends; the name of each report goes in the
     * second argument of ingestTrackAPI.
     */
    const val exceptionEventType = "exception"

    /**
     * Example: className "Gender" reports the title "Invalid Gender provided" under the name
     * "<eventType>_failed", then returns false unless debug mode rethrows.
     */
    fun throwEnumException(eventType: String, className: String): Boolean {
        return callExceptionAPI(
            title = "Invalid ${className} provided",
            eventType = eventType,
            exceptionType = "IllegalArgumentException",
            stackTrace = IllegalArgumentException("Invalid $className provided")
        )
    }

    fun throwInvalidException(eventType: String, paramName: String): Boolean {
        return callExceptionAPI(
            title = "Invalid ${paramName} provided",
            eventType = eventType,
            exceptionType = "IllegalArgumentException",
            stackTrace = IllegalArgumentException("Invalid $paramName provided")
        )
    }

    fun throwInvalidActionException(eventType: String, message: String): Boolean {
        return callExceptionAPI(
            title = message,
            eventType = eventType,
            exceptionType = "IllegalArgumentException",
            stackTrace = IllegalArgumentException(message)
        )
    }


    fun throwInitException(eventType: String): Boolean {

        val message = "init is required to provide context."

        return callExceptionAPI(
            title = message,
            eventType = eventType,
            exceptionType = "NullPointerException",
            stackTrace = NullPointerException(message)
        )

    }

    fun throwIsRequiredException(eventType: String, elementName: String): Boolean {

        val message = "$elementName is required."

        return callExceptionAPI(
            title = message,
            eventType = eventType,
            exceptionType = "NullPointerException",
            stackTrace = NullPointerException(message)
        )

    }

    /**
     * Always reported under CoreEventType.Track, so the ingest name is the Track value plus
     * "_failed", whichever call site found the clash.
     */
    fun throwNameAlreadyInUseException(name: String): Boolean {

        return callExceptionAPI(
            title = "Invalid event name provided, you cannot use \"${name}\" as it is already in use",
            eventType = CoreEventType.Track.toString(),
            exceptionType = "IllegalArgumentException",
            stackTrace = IllegalArgumentException("Invalid event name provided, you cannot use \"${name}\" as it is already in use")
        )

    }

    /**
     * Never throws, even in debug mode. The event name is apiName plus " failed" with a space, and
     * debugLogs holds e.toString(), which is the class and message with no stack trace.
     */
    fun throwAPIFailException(apiName: String, response: Response<*>) {

        // Joins the HTTP status code with the toString of the raw OkHttp response.
        val message = "${response.code()} : ${response.raw()}"

        val e = RuntimeException(message)

        val exceptionData = ExceptionDataObject(
            message = "$apiName failed",
            eventType = apiName,
            title = "RuntimeException",
            domain = "SDK",
            debugLogs = e.toString()
        )

        CoreConstants.application?.let {

            val ingestAPIHandler = IngestAPIHandler()

            ingestAPIHandler.ingestTrackAPI(exceptionEventType, "$apiName failed", exceptionData.serializeToFlatMapString(), false)
        }

    }

    /**
     * Sends the given response text unchanged as debugLogs, under the fixed eventType
     * "ingest/log"; it never throws.
     */
    fun throwIngestAPIFailException(response: String) {

        val exceptionData = ExceptionDataObject(
            message = "ingest API Internal Check failed",
            eventType = "ingest/log",
            title = "RuntimeException",
            domain = "SDK",
            debugLogs = response
        )

        CoreConstants.application?.let {

            val ingestAPIHandler = IngestAPIHandler()

            ingestAPIHandler.ingestTrackAPI(exceptionEventType, "ingest API Internal Check failed", exceptionData.serializeToFlatMapString(), false)
        }

    }

    /**
     * The reported title is short, while the setup instructions live only in the exception
     * message. That message reaches the backend through stackTraceToString in debugLogs and is
     * what a debug rethrow shows.
     */
    fun throwInvalidSdkKeyException(eventType: String): Boolean {

        return callExceptionAPI(
            title = "Invalid SDK Key Provided.",
            eventType = eventType,
            exceptionType = "IllegalAccessException",
            stackTrace = IllegalAccessException("Please add <meta-data android:name=\"io.talvimex.android.sdk.APPLICATION_KEY\" android:value=\"SDK KEY\"/> in your AndroidManifest.xml file.\n\nOr use \"setSdkKey\" with Casual Foundry in Application class.")
        )

    }

    fun throwRuntimeException(eventType: String, message: String): Boolean {

        return callExceptionAPI(
            title = message,
            eventType = eventType,
            exceptionType = "RuntimeException",
            stackTrace = RuntimeException(message)
        )

    }

    fun throwIllegalStateException(eventType: String, message: String): Boolean {

        return callExceptionAPI(
            title = message,
            eventType = eventType,
            exceptionType = "IllegalStateException",
            stackTrace = IllegalStateException(message)
        )

    }

    fun throwPageNumberException(eventType: String): Boolean {

        return callExceptionAPI(
            title = "Page numbers should not be less then 1",
            eventType = eventType,
            exceptionType = "IllegalArgumentException",
            stackTrace = IllegalArgumentException("Page numbers should not be less then 1")
        )

    }

    fun throwItemQuantityException(eventType: String): Boolean {

        return callExceptionAPI(
            title = "Item Quantity should be 0 or greater than 0",
            eventType = eventType,
            exceptionType = "IllegalArgumentException",
            stackTrace = IllegalArgumentException("Item Quantity should be 0 or greater than 0")
        )

    }

    /**
     * Overload without eventType. It calls the action error listener first, even when no
     * application is set, and then reports under ActionResponse with the action object in
     * debugLogs. It never throws.
     */
    fun throwInvalidActionException(message: String, actionObject: BackendActionMainObject) {
        val e = IllegalArgumentException(message)

        OnActionResponseListener().onErrorActionListener(actionObject, message)

        val exceptionData = ExceptionDataObject(
            message = message,
            eventType = CoreEventType.ActionResponse.toString(),
            title = "IllegalArgumentException",
            domain = "SDK",
            debugLogs = "Action Object:\n$actionObject \n\nException:\n$e"
        )

        CoreConstants.application?.let {

            val ingestAPIHandler = IngestAPIHandler()

            ingestAPIHandler.ingestTrackAPI(exceptionEventType, "${CoreEventType.ActionResponse.toString()}_failed", exceptionData.serializeToFlatMapString(), false)
        }
    }


    /**
     * Reports an exception caught elsewhere and keeps its full stack trace in debugLogs. The title
     * is always RuntimeException whatever the real type, and nothing is rethrown.
     */
    fun throwInternalCrashException(eventType: String, message: String, exception: Exception) {

        val exceptionData =  ExceptionDataObject(
            message = message,
            eventType = eventType,
            title = "RuntimeException",
            domain = "SDK",
            debugLogs = exception.stackTraceToString()
        )

        CoreConstants.application?.let {

            val ingestAPIHandler = IngestAPIHandler()

            ingestAPIHandler.ingestTrackAPI(exceptionEventType, "${eventType}_failed", exceptionData.serializeToFlatMapString(), false)
        }

    }

    /**
     * Shared path of every Boolean reporter. The exception arrives already built inside the
     * calling reporter, so the top frame of its trace is that reporter, followed by the caller's
     * frames.
     */
    private fun callExceptionAPI(
        title: String,
        eventType: String,
        exceptionType: String,
        stackTrace: Exception
    ): Boolean {

        val exceptionData = ExceptionDataObject(
            message = title,
            eventType = eventType,
            title = exceptionType,
            domain = "SDK",
            debugLogs = stackTrace.stackTraceToString()
        )

        CoreConstants.application?.let {

            val ingestAPIHandler = IngestAPIHandler()

            ingestAPIHandler.ingestTrackAPI(exceptionEventType, "${eventType}_failed", exceptionData.serializeToFlatMapString(), false)
        }


        // Throws only when both flags are true. The report has already been handed to
        // ingestTrackAPI by then, so a debug crash still sends the event.
        if (CoreConstants.isDebugMode && CoreConstants.isAppDebuggable)
            throw stackTrace

        // False is the only value returned, so callers get false for every reported error outside
        // debug mode.
        return false
    }

}
