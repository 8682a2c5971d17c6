/*
 * Turns media items shown in a RecyclerView into impression records and hands them to the core
 * impression listener. trackRecyclerView stores the view and a one-time snapshot of the item list
 * in shared singleton state. It then registers a lambda that maps that snapshot when the core
 * listener invokes it. onCollectionUpdated maps a caller-given list at once, under a collection
 * key, without touching that state. Both paths validate each catalog model through
 * prepareCatalogObject.
 */
package io.talvimex.android.sdk.core.impression_listener.media_impression_listener

import androidx.recyclerview.widget.RecyclerView
import io.talvimex.android.sdk.core.catalog.catalog_models.CatalogSubject
import io.talvimex.android.sdk.core.catalog.catalog_models.MediaCatalogModel
import io.talvimex.android.sdk.core.event_models.event_objects.MediaObject
import io.talvimex.android.sdk.core.event_types.ContentBlock
import io.talvimex.android.sdk.core.event_types.CoreEventType
import io.talvimex.android.sdk.core.event_types.LanguageCode
import io.talvimex.android.sdk.core.event_types.MediaAction
import io.talvimex.android.sdk.core.impression_listener.CfCoreImpressionListener
import io.talvimex.android.sdk.core.impression_listener.impression_model.RecyclerImpressionModel
import io.talvimex.android.sdk.core.impression_listener.media_impression_listener.event_model.MediaImpressionModel
import io.talvimex.android.sdk.core.utils.CoreConstants
import io.talvimex.android.sdk.core.utils.ExceptionManager

object CfMediaImpressionListener {
    /**
     * These fields are shared by every caller of this singleton and are lateinit, so both must be
     * assigned before callCoreImpressionListener reads them; trackRecyclerView assigns them first.
     */
    private lateinit var currentDataProviderValue: List<MediaImpressionModel>
    private lateinit var recyclerViewValue: RecyclerView

    private fun callCoreImpressionListener() {
        CfCoreImpressionListener.trackRecyclerView(
            recyclerViewValue,
            {
                // The lambda reads the field when invoked instead of capturing the list. After a
                // later trackRecyclerView call it therefore yields the newer snapshot, and catalog
                // validation reruns on each invocation.
                currentDataProviderValue
                    .map {
                        // Each item becomes one record keyed by its media id. Event name and
                        // catalog subject are both CoreEventType.Media, and the Impression media
                        // object carries the item's time.
                        RecyclerImpressionModel(
                            elementId = it.itemProperties.mediaId,
                            contentBlock = ContentBlock.Core.toString(),
                            eventName = CoreEventType.Media.toString(),
                            catalogSubject = CoreEventType.Media.toString(),
                            itemProperties = MediaObject(
                                mediaId = it.itemProperties.mediaId,
                                mediaType = it.itemProperties.mediaType,
                                mediaObjectType = MediaAction.Impression,
                                currentTime = it.itemProperties.time,
                                eventData = null
                            ),
                            catalogProperties = prepareCatalogObject(it.catalogProperties)
                        )
                    }
            },
            null
        )
    }

    @JvmStatic
    fun trackRecyclerView(
        recyclerView: RecyclerView,
        currentDataProvider: () -> List<MediaImpressionModel>
    ) {
        recyclerViewValue = recyclerView
        // The data is taken once, when tracking starts
        currentDataProviderValue = currentDataProvider()
        callCoreImpressionListener()
    }

    /**
     * Returns the same model unchanged after validation. The language is checked only when length
     * is non-null and language is neither null nor empty. For example, length 120 with language ""
     * passes, while a language string that is not among the LanguageCode names reaches the enum
     * error.
     */
    private fun prepareCatalogObject(mediaCatalogModel: MediaCatalogModel): MediaCatalogModel {
        val type = "${CatalogSubject.Media} catalog"

        // Total duration is REQUIRED
        if (mediaCatalogModel.length == null) {
            ExceptionManager.throwIsRequiredException(type, "media_total_duration")
        } else if (!mediaCatalogModel.language.isNullOrEmpty()) {
            // A given language must be one of the LanguageCode names
            if (!CoreConstants.contains<LanguageCode>(mediaCatalogModel.language!!))
                ExceptionManager.throwEnumException(type, LanguageCode::class.java.simpleName)
        }
        return mediaCatalogModel
    }

    @JvmStatic
    fun startTrackingForJavaClass(recyclerView: RecyclerView, currentDataProvider: CurrentDataProvider) {
        // The method reference adapts the Java interface to the function type, so
        // provideCurrentData is called once, inside trackRecyclerView.
        trackRecyclerView(recyclerView, currentDataProvider::provideCurrentData)
    }

    /**
     * "collectionViewKey" is used for distinguishing between
     * the collections that are visible simultaneously at the screen.
     */
    @JvmStatic
    fun onCollectionUpdated(
        collectionViewKey: String,
        currentDataProvider: List<MediaImpressionModel>
    ) {
        // The list is mapped eagerly here, so a failing catalog model fails this call. The mapping
        // mirrors callCoreImpressionListener's, and both must change together.
        CfCoreImpressionListener.onCollectionUpdated(
            recyclerAdapterPosition = null,
            collectionViewKey = collectionViewKey,
            newCollection = currentDataProvider.map {
                RecyclerImpressionModel(
                    elementId = it.itemProperties.mediaId,
                    contentBlock = ContentBlock.Core.toString(),
                    eventName = CoreEventType.Media.toString(),
                    catalogSubject = CoreEventType.Media.toString(),
                    itemProperties = MediaObject(
                        mediaId = it.itemProperties.mediaId,
                        mediaType = it.itemProperties.mediaType,
                        mediaObjectType = MediaAction.Impression,
                        currentTime = it.itemProperties.time,
                        eventData = null
                    ),
                    catalogProperties = prepareCatalogObject(it.catalogProperties)
                )
            }
        )
    }

    // For Java
    interface CurrentDataProvider {
        fun provideCurrentData(): List<MediaImpressionModel>
    }
}
