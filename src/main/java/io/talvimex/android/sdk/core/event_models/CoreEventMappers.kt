/*
 * Converts the public event objects into internal counterparts whose Gson annotations set the
 * snake_case JSON keys. Each function reads one source object and builds a new internal object
 * field by field. Typed fields such as actions, media types, rate types and search modules become
 * strings through toString(). The object holds no state, so the functions do not depend on each
 * other and can be called in any order.
 */
package io.talvimex.android.sdk.core.event_models

import io.talvimex.android.sdk.core.event_models.event_objects.AppObject
import io.talvimex.android.sdk.core.event_models.event_objects.IdentifyObject
import io.talvimex.android.sdk.core.event_models.event_objects.MediaObject
import io.talvimex.android.sdk.core.event_models.event_objects.ModuleSelectionObject
import io.talvimex.android.sdk.core.event_models.event_objects.PageObject
import io.talvimex.android.sdk.core.event_models.event_objects.RateObject
import io.talvimex.android.sdk.core.event_models.event_objects.SearchObject

internal object CoreEventMappers {

    /**
     * Only action and startTime are copied. The source's meta is never read, so the result keeps
     * its default null meta.
     */
    fun mapAppObjectToInternalAppObject(appObject: AppObject): InternalAppObject {
        return InternalAppObject(
            action = appObject.action.toString(),
            startTime = appObject.startTime
        )
    }

    /**
     * Path, title, renderTime and meta are passed through unchanged, with no string conversion.
     */
    fun mapPageObjectToInternalPageObject(pageObject: PageObject): InternalPageObject {
        return InternalPageObject(
            path = pageObject.path,
            title = pageObject.title,
            renderTime = pageObject.renderTime,
            meta = pageObject.meta
        )
    }

    /**
     * Only action is stringified. userId, referralCode, the two blocked fields and meta are handed
     * over as they are.
     */
    fun mapIdentifyObjectToInternalIdentifyObject(identifyObject: IdentifyObject): InternalIdentifyObject {
        return InternalIdentifyObject(
            action = identifyObject.action.toString(),
            referralCode = identifyObject.referralCode,
            userId = identifyObject.userId,
            blockedReason = identifyObject.blockedReason,
            blockedRemarks = identifyObject.blockedRemarks,
            meta = identifyObject.meta
        )
    }

    /**
     * Both mediaType and mediaAction are stringified, so the JSON "type" and "action" keys hold
     * their toString() text. seekTime is copied unchanged.
     */
    fun mapMediaObjectToInternalMediaObject(mediaObject: MediaObject): InternalMediaObject {
        return InternalMediaObject(
            mediaId = mediaObject.mediaId,
            mediaType = mediaObject.mediaType.toString(),
            mediaAction = mediaObject.mediaAction.toString(),
            seekTime = mediaObject.seekTime,
            meta = mediaObject.meta
        )
    }

    /**
     * Only type becomes a string. rateValue, subjectId and meta pass through as is.
     */
    fun mapRateObjectToInternalRateObject(rateObject: RateObject): InternalRateObject {
        return InternalRateObject(
            rateValue = rateObject.rateValue,
            type = rateObject.type.toString(),
            subjectId = rateObject.subjectId,
            meta = rateObject.meta
        )
    }

    /**
     * searchModule is stringified. query, resultsList, filter, page and meta are handed to the
     * constructor unchanged.
     */
    fun mapSearchObjectToInternalSearchObject(searchObject: SearchObject): InternalSearchObject {
        return InternalSearchObject(
            query = searchObject.query,
            searchModule = searchObject.searchModule.toString(),
            resultsList = searchObject.resultsList,
            filter = searchObject.filter,
            page = searchObject.page,
            meta = searchObject.meta
        )
    }

    /**
     * The selection type is reduced to its toString() text, and meta is passed through.
     */
    fun mapModuleObjectToInternalModuleSelectionObject(moduleObject: ModuleSelectionObject): InternalModuleSelectionObject {
        return InternalModuleSelectionObject(
            type = moduleObject.type.toString(),
            meta = moduleObject.meta
        )
    }
}
