package io.talvimex.android.sdk.core.interactor

import io.talvimex.android.sdk.core.action.models.BackendActionPayload
import io.talvimex.android.sdk.core.catalog.catalog_models.CoreCatalogType
import io.talvimex.android.sdk.core.event_types.CoreEventType

/**
 * Entry points for event tracking, catalog updates and backend actions. The implementation drops
 * tracking and catalog calls while the SDK is paused.
 */
interface CFCoreSetupInterface {

    /**
     * This method is used to track MCP Events
     * It can track a few built-in events and custom track events.
     *  @param logObject is Any kind of Data class, but it is from MCP Event Objects
     * @param isUpdateImmediately This is to instruct if we want to update the log immediately
     * @param eventTime This is to instruct if we want to manually assign tracking time in Long
     */
    fun trackSDKEvent(eventType: CoreEventType, logObject: Any, isUpdateImmediately: Boolean?,
                      eventTime: Long?)

    /**
     * This method is used to track MCP Catalog Events
     * It can take the corresponding catalog items
     *  @param catalogModel is Any kind of Data class, but it is from MCP Catalog Objects
     * @param subjectId is String to pass the Subject Id
     * @param  coreCatalogType is Enum to pass the catalog type
     */

    fun trackCatalogEvent(coreCatalogType: CoreCatalogType, subjectId: String, catalogModel: Any)

    /**
     * actionAttr defaults to an empty map here, and an override cannot redeclare that default.
     * onResult gets an empty list when either type string is empty.
     */
    fun fetchActions(invActionType: String, actionRenderMethodType: String, deliveryMode: String, actionAttr: Map<String, String> = emptyMap(), onResult: (List<BackendActionPayload>) -> Unit)

    fun showInAppMessage(screenType: String)


}
