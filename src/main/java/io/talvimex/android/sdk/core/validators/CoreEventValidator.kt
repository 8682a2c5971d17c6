/*
 * Checks event payloads handed in as Any before they become internal event models. Each validate
 * method first confirms the runtime type, then checks required strings, enum-backed fields and
 * numeric ranges in a fixed order. On the first failure it calls an ExceptionManager throw helper
 * and returns null. Otherwise it returns a mapped Internal object, or the input itself for action
 * responses and track events. Several methods also rewrite fields on the caller's object or touch
 * shared state in CoreConstants and CFSetup, but only after every one of their checks has passed.
 */
package io.talvimex.android.sdk.core.validators

import io.talvimex.android.sdk.core.CFSetup
import io.talvimex.android.sdk.core.action.event_types.ActionResponseType
import io.talvimex.android.sdk.core.event_models.CoreEventMappers.mapAppObjectToInternalAppObject
import io.talvimex.android.sdk.core.event_models.CoreEventMappers.mapIdentifyObjectToInternalIdentifyObject
import io.talvimex.android.sdk.core.event_models.CoreEventMappers.mapMediaObjectToInternalMediaObject
import io.talvimex.android.sdk.core.event_models.CoreEventMappers.mapModuleObjectToInternalModuleSelectionObject
import io.talvimex.android.sdk.core.event_models.CoreEventMappers.mapPageObjectToInternalPageObject
import io.talvimex.android.sdk.core.event_models.CoreEventMappers.mapRateObjectToInternalRateObject
import io.talvimex.android.sdk.core.event_models.CoreEventMappers.mapSearchObjectToInternalSearchObject
import io.talvimex.android.sdk.core.event_models.InternalAppObject
import io.talvimex.android.sdk.core.event_models.InternalIdentifyObject
import io.talvimex.android.sdk.core.event_models.InternalMediaObject
import io.talvimex.android.sdk.core.event_models.InternalModuleSelectionObject
import io.talvimex.android.sdk.core.event_models.InternalPageObject
import io.talvimex.android.sdk.core.event_models.InternalRateObject
import io.talvimex.android.sdk.core.event_models.InternalSearchObject
import io.talvimex.android.sdk.core.event_models.event_objects.ActionResponseObject
import io.talvimex.android.sdk.core.event_models.event_objects.AppObject
import io.talvimex.android.sdk.core.event_models.event_objects.IdentifyObject
import io.talvimex.android.sdk.core.event_models.event_objects.MediaObject
import io.talvimex.android.sdk.core.event_models.event_objects.ModuleSelectionObject
import io.talvimex.android.sdk.core.event_models.event_objects.PageObject
import io.talvimex.android.sdk.core.event_models.event_objects.RateObject
import io.talvimex.android.sdk.core.event_models.event_objects.SearchObject
import io.talvimex.android.sdk.core.event_models.event_objects.TrackEventObject
import io.talvimex.android.sdk.core.event_types.AppAction
import io.talvimex.android.sdk.core.event_types.CoreEventType
import io.talvimex.android.sdk.core.event_types.IdentifyAction
import io.talvimex.android.sdk.core.event_types.MediaAction
import io.talvimex.android.sdk.core.event_types.MediaType
import io.talvimex.android.sdk.core.event_types.ModuleType
import io.talvimex.android.sdk.core.event_types.RateType
import io.talvimex.android.sdk.core.utils.CoreConstants
import io.talvimex.android.sdk.core.utils.ExceptionManager.throwEnumException
import io.talvimex.android.sdk.core.utils.ExceptionManager.throwIllegalStateException
import io.talvimex.android.sdk.core.utils.ExceptionManager.throwInvalidException
import io.talvimex.android.sdk.core.utils.ExceptionManager.throwIsRequiredException
import io.talvimex.android.sdk.core.utils.ExceptionManager.throwNameAlreadyInUseException
import io.talvimex.android.sdk.core.utils.ExceptionManager.throwPageNumberException
import io.talvimex.android.sdk.core.utils.toSnakeCase

internal object CoreEventValidator {
    /**
     * Accepts an action whose string form passes isValidType for AppAction and a startTime of zero
     * or more, so a startTime of 0 passes and -1 fails. Unlike most validators here, both failures
     * fall through to the single return null at the end instead of returning early.
     */
    fun validateAppObject(logObject: Any): InternalAppObject? {
        if (logObject !is AppObject) {
            throwInvalidException(CoreEventType.App.toString(), "AppObject")
            return null
        }
        val appObject = logObject
        val appActionString = appObject.action.toString()
        if (!CoreConstants.isValidType(appActionString, AppAction.values())) {
            throwEnumException(CoreEventType.App.toString(), "AppAction")
        } else {
            if (appObject.startTime >= 0) {
                return mapAppObjectToInternalAppObject(logObject)
            } else {
                throwInvalidException(CoreEventType.App.toString(), "startTime")
            }
        }
        return null
    }

    /**
     * Checks run in the order userId, action, blocked reason, so an empty userId is the one
     * reported even when the action is also invalid.
     */
    fun validateIdentifyObject(logObject: Any): InternalIdentifyObject? {
        if (logObject !is IdentifyObject) {
            throwInvalidException(
                CoreEventType.Identify.toString(),
                "IdentifyObject"
            )
            return null
        }
        val identifyObject = logObject
        if (identifyObject.userId.isEmpty()) {
            throwIsRequiredException(CoreEventType.Identify.toString(), "userId")
            return null
        }
        val identifyActionString = identifyObject.action.toString()
        if (!CoreConstants.isValidType(identifyActionString, IdentifyAction.values())) {
            throwEnumException(CoreEventType.Identify.toString(), "IdentifyAction")
            return null
        }

        // Blocked and UnBlocked need a non-empty blockedReason, and a null reason fails the same
        // way as an empty one; blockedRemarks stays optional.
        if (identifyObject.action == IdentifyAction.Blocked || identifyObject.action == IdentifyAction.UnBlocked) {
            if (identifyObject.blockedReason.isNullOrEmpty()) {
                throwIsRequiredException(CoreEventType.Identify.toString(), "reason for blocked/unblocked is required.")
                return null
            }
        }

        // Side effects start only here, after every check, so a rejected identify event never sets
        // the logout flag or changes the user id. A Logout sets the shared
        // CoreConstants.logoutEvent flag and leaves the user id alone, while every other action
        // passes userId to a fresh CFSetup instance.
        if (identifyObject.action == IdentifyAction.Logout) {
            CoreConstants.logoutEvent = true
        } else {
            CFSetup().updateUserId(identifyObject.userId)
        }
        // For every action other than Blocked and UnBlocked, the block fields are cleared on the
        // caller's own object, so values left over from the caller never reach the mapped event.
        if (identifyObject.action != IdentifyAction.Blocked && identifyObject.action != IdentifyAction.UnBlocked) {
            identifyObject.blockedReason = null
            identifyObject.blockedRemarks = null
        }
        return mapIdentifyObjectToInternalIdentifyObject(identifyObject)
    }

    /**
     * mediaId must be non-empty, and both mediaType and mediaAction must pass isValidType, before
     * the seek time is looked at.
     */
    fun validateMediaObject(logObject: Any): InternalMediaObject? {
        if (logObject !is MediaObject) {
            throwInvalidException(CoreEventType.Media.toString(), "MediaObject")
            return null
        }
        val mediaObject = logObject
        if (mediaObject.mediaId.isEmpty()) {
            throwIsRequiredException(CoreEventType.Media.toString(), "media_id")
            return null
        }
        val mediaTypeString = mediaObject.mediaType.toString()
        if (!CoreConstants.isValidType(mediaTypeString, MediaType.values())) {
            throwEnumException(CoreEventType.Media.toString(), "MediaType")
            return null
        }
        val mediaActionString = mediaObject.mediaAction.toString()
        if (!CoreConstants.isValidType(mediaActionString, MediaAction.values())) {
            throwEnumException(CoreEventType.Media.toString(), "MediaAction")
            return null
        }
        // Only non-image media must carry a seekTime of zero or more. An Image is rewritten to a
        // View at seekTime 0 whatever action and seek time the caller gave, so an Image sent with
        // seekTime -3 passes and is mapped with seekTime 0.
        if (mediaObject.mediaType != MediaType.Image) {
            if (mediaObject.seekTime < 0) {
                throwIsRequiredException(CoreEventType.Media.toString(), "Current Seek Time")
                return null
            }
        } else {
            mediaObject.mediaAction = MediaAction.View
            mediaObject.seekTime = 0
        }
        return mapMediaObjectToInternalMediaObject(mediaObject)
    }

    /**
     * Only the type field is checked, against ModuleType; all other fields are mapped as given.
     */
    fun validateModuleSelectionObject(logObject: Any): InternalModuleSelectionObject? {
        if (logObject !is ModuleSelectionObject) {
            throwInvalidException(
                CoreEventType.ModuleSelection.toString(),
                "ModuleSelectionObject"
            )
            return null
        }
        val moduleObject = logObject
        val moduleSelectionTypeString = moduleObject.type.toString()
        if (!CoreConstants.isValidType(moduleSelectionTypeString, ModuleType.values())) {
            throwEnumException(CoreEventType.ModuleSelection.toString(), "ModuleType")
            return null
        }
        return mapModuleObjectToInternalModuleSelectionObject(moduleObject)
    }

    /**
     * response is checked as-is, without toString, against ActionResponseType, and on success the
     * caller's own object is returned unmapped.
     */
    fun validateActionResponseObject(logObject: Any): ActionResponseObject? {
        if (logObject !is ActionResponseObject) {
            throwInvalidException(
                CoreEventType.ActionResponse.toString(),
                "ActionResponseObject"
            )
            return null
        }
        val responseObject = logObject
        val actionResponseString = responseObject.response
        if (!CoreConstants.isValidType(actionResponseString, ActionResponseType.values())) {
            throwEnumException(CoreEventType.ActionResponse.toString(), "ActionResponseType")
            return null
        }
        return logObject
    }

    /**
     * path and title must be non-empty and renderTime must not be negative, in that order.
     */
    fun validatePageObject(logObject: Any): InternalPageObject? {
        if (logObject !is PageObject) {
            throwInvalidException(CoreEventType.Page.toString(), "PageObject")
            return null
        }
        val pageObject = logObject
        if (pageObject.path.isEmpty()) {
            throwIsRequiredException(CoreEventType.Page.toString(), "path_value")
            return null
        }
        if (pageObject.title.isEmpty()) {
            throwIsRequiredException(CoreEventType.Page.toString(), "title_value")
            return null
        }
        if (pageObject.renderTime < 0) {
            throwInvalidException(CoreEventType.Page.toString(), "render_time")
            return null
        }
        // Render times above 5000 are discarded
        if (pageObject.renderTime > 5000) {
            // Worked numbers: 5000 is kept, 5001 becomes 0, and -1 never gets here because it was
            // rejected above.
            pageObject.renderTime = 0
        }
        return mapPageObjectToInternalPageObject(pageObject)
    }

    /**
     * rateValue 0 and 5 pass, while -1 and 6 fail. The range check runs before the type and
     * subjectId checks, so an out-of-range value is reported first.
     */
    fun validateRateObject(logObject: Any): InternalRateObject? {
        if (logObject !is RateObject) {
            throwInvalidException(CoreEventType.Rate.toString(), "RateObject")
            return null
        }
        val rateObject = logObject

        if (rateObject.rateValue < 0 || rateObject.rateValue > 5) {
            throwIllegalStateException(CoreEventType.Rate.toString(), "Rate Value should be 0 to 5 (both inclusive)")
            return null
        }

        val rateTypeString = rateObject.type.toString()
        if (!CoreConstants.isValidType(rateTypeString, RateType.values())) {
            throwEnumException(CoreEventType.Rate.toString(), "RateType")
            return null
        }
        if (rateObject.subjectId.isEmpty()) {
            throwIsRequiredException(CoreEventType.Rate.toString(), "subject_id")
            return null
        }
        return mapRateObjectToInternalRateObject(rateObject)
    }

    fun validateSearchObject(logObject: Any): InternalSearchObject? {
        if (logObject !is SearchObject) {
            throwInvalidException(CoreEventType.Search.toString(), "SearchObject")
            return null
        }
        val searchObject = logObject

        // The search module is checked against ModuleType, the same enum used for module
        // selection. Both failures in this method fall through to the final return null.
        val searchModuleTypeString = searchObject.searchModule.toString()
        if (!CoreConstants.isValidType(searchModuleTypeString, ModuleType.values())) {
            throwEnumException(CoreEventType.Search.toString(), "SearchModuleType")
        } else {
            // Page 0 is accepted and any negative page fails. For the results, a list of "a", "",
            // "a", "b" becomes "a", "b", because distinct keeps first-seen order.
            if (searchObject.page >= 0) {
                //Remove empty and duplicate elements in the ResultsList
                searchObject.resultsList = searchObject.resultsList
                    .filter { it.isNotEmpty() }
                    .distinct()
                    .toMutableList()

                //Reset the impression items list
                CoreConstants.impressionItemsList.clear()
                // The shared impression list is cleared just before mapping, so each accepted
                // search starts with an empty impression list, while a rejected search leaves it
                // untouched.
                return mapSearchObjectToInternalSearchObject(searchObject)
            } else {
                throwPageNumberException(CoreEventType.Search.toString())
            }
        }
        return null
    }

    /**
     * The name is snake-cased first. The snake-cased form is what gets checked for clashes and is
     * written back onto the caller's object, so the returned event carries the converted name.
     */
    fun validateTrackObject(logObject: Any): TrackEventObject? {
        if (logObject !is TrackEventObject) {
            throwInvalidException(CoreEventType.Track.toString(), "TrackEventObject")
            return null
        }
        val trackEventObject = logObject
        val trackName = trackEventObject.name.toSnakeCase()

        if (trackEventObject.name.isNotEmpty()) {
            // Custom track names must not clash with the SDK's own event types
            if (CoreConstants.isValidTypeForTrackObject(
                    trackName,
                    GlobalSDKEventTypes.values()
                )
            ) {
                // The error reports the name as the caller wrote it, not the snake-cased form that
                // was compared.
                throwNameAlreadyInUseException(trackEventObject.name)

                return null
            }
            trackEventObject.name = trackName
        } else {
            // An empty name is rejected, and the snake-cased value computed above goes unused in
            // this branch.
            throwIsRequiredException(CoreEventType.Track.toString(), "Track Event Name")

            return null
        }
        return trackEventObject
    }
}
