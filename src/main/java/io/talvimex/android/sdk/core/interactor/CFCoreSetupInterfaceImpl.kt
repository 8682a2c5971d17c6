/*
 * Receives the SDK's public calls for event tracking, catalog updates, action fetching and in-app
 * messages, and forwards each to the component that does the work. Event and catalog calls are
 * dropped while CoreConstants.pauseSDK is set. Otherwise each is checked against its declared
 * kind: events go through a CoreEventValidator method and then to CFSetup().track, and catalog
 * models go to the matching CfCoreCatalog update. Action fetches go to ActionRepository once two
 * required strings are non-empty. The class holds no state, and each call builds a new CFSetup or
 * BackendActionScheduler.
 */
package io.talvimex.android.sdk.core.interactor

import io.talvimex.android.sdk.core.CFSetup
import io.talvimex.android.sdk.core.action.BackendActionScheduler
import io.talvimex.android.sdk.core.action.models.BackendActionPayload
import io.talvimex.android.sdk.core.action.repository.ActionRepository
import io.talvimex.android.sdk.core.catalog.CfCoreCatalog
import io.talvimex.android.sdk.core.catalog.catalog_models.CoreCatalogType
import io.talvimex.android.sdk.core.catalog.catalog_models.MediaCatalogModel
import io.talvimex.android.sdk.core.catalog.catalog_models.OtherCatalogModel
import io.talvimex.android.sdk.core.catalog.catalog_models.SiteCatalogModel
import io.talvimex.android.sdk.core.catalog.catalog_models.UserCatalogModel
import io.talvimex.android.sdk.core.event_models.InternalAppObject
import io.talvimex.android.sdk.core.event_models.InternalIdentifyObject
import io.talvimex.android.sdk.core.event_models.InternalMediaObject
import io.talvimex.android.sdk.core.event_models.InternalModuleSelectionObject
import io.talvimex.android.sdk.core.event_models.InternalPageObject
import io.talvimex.android.sdk.core.event_models.InternalRateObject
import io.talvimex.android.sdk.core.event_models.InternalSearchObject
import io.talvimex.android.sdk.core.event_models.event_objects.ActionResponseObject
import io.talvimex.android.sdk.core.event_models.event_objects.TrackEventObject
import io.talvimex.android.sdk.core.event_types.CoreEventType
import io.talvimex.android.sdk.core.utils.CoreConstants
import io.talvimex.android.sdk.core.utils.ExceptionManager
import io.talvimex.android.sdk.core.validators.CoreEventValidator

class CFCoreSetupInterfaceImpl() : CFCoreSetupInterface {
    /**
     * The pause flag is read on every call, so an event sent while paused returns here without
     * reaching validation or CFSetup, and this method does not keep it for later.
     */
    override fun trackSDKEvent(eventType: CoreEventType, logObject: Any, isUpdateImmediately: Boolean?, eventTime: Long?) {
        if (CoreConstants.pauseSDK) {
            return
        } else {
            validateCoreEvent(eventType, logObject, isUpdateImmediately, eventTime)
        }
    }

    /**
     * Uses the same pause check as trackSDKEvent, so catalog updates made while paused never reach
     * CfCoreCatalog.
     */
    override fun trackCatalogEvent(coreCatalogType: CoreCatalogType, subjectId: String, catalogModel: Any) {
        if (CoreConstants.pauseSDK) {
            return
        } else {
            validateCoreCatalogEvent(coreCatalogType, subjectId, catalogModel)
        }
    }

    /**
     * A new BackendActionScheduler is built on each call, and screenType is passed on unchanged,
     * with no pause check in this method.
     */
    override fun showInAppMessage(screenType: String) {
       BackendActionScheduler().showInAppMessages(screenType)
    }

    override fun fetchActions(
        invActionType: String,
        actionRenderMethodType: String,
        deliveryMode: String,
        actionAttr: Map<String, String>,
        onResult: (List<BackendActionPayload>) -> Unit
    ) {

        // Only these two strings are checked; deliveryMode and actionAttr are forwarded as given,
        // even when empty.
        if(invActionType.isNotEmpty() && actionRenderMethodType.isNotEmpty()) {
            ActionRepository.fetchActions(invActionType, actionRenderMethodType, deliveryMode, actionAttr, onResult)
        } else {
            // The empty-list callback on the next line runs only if throwInvalidActionException
            // returns rather than throws.
            ExceptionManager.throwInvalidActionException("fetchActions", "invActionType and actionRenderMethodType cannot be empty")
            onResult(emptyList())
        }

    }

    /**
     * The catalog type and the model's runtime class must agree. For example, CoreCatalogType.Site
     * paired with a UserCatalogModel skips the update and reports "Site" with the expected name
     * "SiteCatalogModel". Because the body is a `when` expression, the method returns whatever the
     * chosen branch returns.
     */
    fun validateCoreCatalogEvent(coreCatalogType: CoreCatalogType, subjectId: String, catalogObject: Any) = when (coreCatalogType) {
        CoreCatalogType.User -> {
            if (catalogObject is UserCatalogModel)
                CfCoreCatalog.updateUserCatalog(subjectId, catalogObject)
            else
                ExceptionManager.throwInvalidException(
                    CoreCatalogType.User.toString(),

                    "UserCatalogModel")
        }
        CoreCatalogType.Site -> {
            if (catalogObject is SiteCatalogModel)
                CfCoreCatalog.updateSiteCatalog(subjectId, catalogObject)
            else
                ExceptionManager.throwInvalidException(
                    CoreCatalogType.Site.toString(),

                    "SiteCatalogModel")
        }
        CoreCatalogType.Media -> {
            if (catalogObject is MediaCatalogModel)
                CfCoreCatalog.updateMediaCatalog(subjectId, catalogObject)
            else
                ExceptionManager.throwInvalidException(
                    CoreCatalogType.Media.toString(),

                    "MediaCatalogModel")
        }
        CoreCatalogType.Other -> {
            if (catalogObject is OtherCatalogModel)
                CfCoreCatalog.updateOtherCatalog(subjectId, catalogObject)
            else
                ExceptionManager.throwInvalidException(
                    CoreCatalogType.Other.toString(),

                    "OtherCatalogModel")
        }
    }

    /**
     * This method is to validate Core Events and pass on the proper auto events
     */
    fun validateCoreEvent(eventType: CoreEventType, logObject: Any, isUpdateImmediately: Boolean?, eventTime: Long?) {
        // Two defaults apply in every branch: a null isUpdateImmediately falls back to
        // CoreConstants.updateImmediately, and a null eventTime becomes 0L before it is passed to
        // track.
        when (eventType) {
            // Every branch except Track follows one shape: the event name is the enum constant's
            // toString(), the second argument is one field of the validated object, and the third
            // is the object itself. Because these validators return nullable objects, a failed
            // validation still calls track, with a null label and a null object.
            CoreEventType.App -> {
                val appObject: InternalAppObject? = CoreEventValidator.validateAppObject(logObject)
                CFSetup().track(
                    CoreEventType.App.toString(),

                    appObject?.action,
                    appObject,
                    isUpdateImmediately ?: CoreConstants.updateImmediately,
                    eventTime ?: 0L)
            }

            CoreEventType.Track -> {
                // Track differs from the other branches: a null from the validator ends the
                // method, so nothing is tracked. The name and property also come from the caller's
                // object rather than from the enum.
                val trackObject: TrackEventObject =
                    CoreEventValidator.validateTrackObject(logObject) ?: return
                CFSetup().track(trackObject.name,
                    trackObject.property,
                    trackObject.meta,
                    isUpdateImmediately ?: CoreConstants.updateImmediately,
                    eventTime ?: 0L)
            }

            // For example, a page object whose title is "Home" leads to
            // track(CoreEventType.Page.toString(), "Home", pageObject, default flag, 0L) when no
            // flag or time is given.
            CoreEventType.Page -> {
                val pageObject: InternalPageObject? = CoreEventValidator.validatePageObject(logObject)
                CFSetup().track(
                    CoreEventType.Page.toString(),

                    pageObject?.title,
                    pageObject,
                    isUpdateImmediately ?: CoreConstants.updateImmediately,
                    eventTime ?: 0L)
            }

            CoreEventType.Identify -> {
                val identifyObject: InternalIdentifyObject? = CoreEventValidator.validateIdentifyObject(logObject)
                CFSetup().track(
                    CoreEventType.Identify.toString(),

                    identifyObject?.action,
                    identifyObject,
                    isUpdateImmediately ?: CoreConstants.updateImmediately,
                    eventTime ?: 0L)
            }

            // The label passed here is mediaType, so the second argument reflects the media's type
            // rather than an action or title.
            CoreEventType.Media -> {
                val mediaObject: InternalMediaObject? = CoreEventValidator.validateMediaObject(logObject)
                CFSetup().track(
                    CoreEventType.Media.toString(),

                    mediaObject?.mediaType,
                    mediaObject,
                    isUpdateImmediately ?: CoreConstants.updateImmediately,
                    eventTime ?: 0L)
            }

            CoreEventType.Rate -> {
                val rateObject: InternalRateObject? = CoreEventValidator.validateRateObject(logObject)
                CFSetup().track(
                    CoreEventType.Rate.toString(),

                    rateObject?.type, rateObject,
                    isUpdateImmediately ?: CoreConstants.updateImmediately,
                    eventTime ?: 0L)
            }

            CoreEventType.Search -> {
                val searchObject: InternalSearchObject? = CoreEventValidator.validateSearchObject(logObject)
                CFSetup().track(
                    CoreEventType.Search.toString(),

                    searchObject?.query, searchObject,
                    isUpdateImmediately ?: CoreConstants.updateImmediately,
                    eventTime ?: 0L)
            }

            CoreEventType.ModuleSelection -> {
                val moduleSelectionObject: InternalModuleSelectionObject? = CoreEventValidator.validateModuleSelectionObject(logObject)
                CFSetup().track(
                    CoreEventType.ModuleSelection.toString(),

                    moduleSelectionObject?.type, moduleSelectionObject,
                    isUpdateImmediately ?: CoreConstants.updateImmediately,
                    eventTime ?: 0L)
            }
            // The response field is the label, so each response value is passed on as the event's
            // second argument.
            CoreEventType.ActionResponse -> {
                val actionObject: ActionResponseObject? = CoreEventValidator.validateActionResponseObject(logObject)
                CFSetup().track(
                    CoreEventType.ActionResponse.toString(),

                    actionObject?.response, actionObject,
                    isUpdateImmediately ?: CoreConstants.updateImmediately,
                    eventTime ?: 0L)
            }
            else ->
                println("Unknown event or object type")
        }
    }
}
