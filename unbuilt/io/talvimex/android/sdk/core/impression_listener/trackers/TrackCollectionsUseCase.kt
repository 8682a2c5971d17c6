/*
 * Turns each collection's list of visible recycler items into impression events that fire once per
 * element id. Each collection key gets its own AsyncCollectionDiffCalculator, built with
 * Dispatchers.Default and Dispatchers.Main on first use and dropped when an empty list arrives.
 * Every update schedules a diff, and only the diff's new items start impressions. Repeats are
 * blocked by the shared CoreConstants.impressionItemsList, so an id seen from any collection is
 * not tracked again while it stays in that list.
 */
package io.talvimex.android.sdk.core.impression_listener.trackers

import android.app.Activity
import io.talvimex.android.sdk.core.CFSetup
import io.talvimex.android.sdk.core.catalog.catalog_models.CatalogSubject
import io.talvimex.android.sdk.core.event_types.CoreEventType
import io.talvimex.android.sdk.core.impression_listener.calculation.AsyncCollectionDiffCalculator
import io.talvimex.android.sdk.core.impression_listener.impression_model.RecyclerImpressionModel
import io.talvimex.android.sdk.core.utils.CoreConstants
import kotlinx.coroutines.Dispatchers

class TrackCollectionsUseCase {
    private val collectionDiffers: MutableMap<String, AsyncCollectionDiffCalculator<RecyclerImpressionModel>> =
        mutableMapOf()

    // region Visibility

    /**
     * @param collectionViewKey Unique identifier for the recycler view
     * @param visibleModel List of currently visible models within the recycler view
     */
    fun onCollectionVisible(
        sourceActivity: Activity?,
        collectionViewKey: String,
        visibleModel: List<RecyclerImpressionModel>
    ) {
        onCollectionUpdated(sourceActivity, collectionViewKey, visibleModel)
    }

    fun onCollectionHidden(
        sourceActivity: Activity?,
        collectionViewKey: String
    ) {
        onCollectionUpdated(sourceActivity, collectionViewKey, listOf())
    }

    // endregion

    fun onCollectionUpdated(
        sourceActivity: Activity?,
        collectionViewKey: String,
        visibleModel: List<RecyclerImpressionModel>
    ) {
        // An empty list drops the key's calculator first, so the lookup below misses and stores a
        // fresh calculator that receives the empty list.
        if (visibleModel.isEmpty()) {
            onCollectionHiddenInternal(collectionViewKey)
        }

        val collectionDiffer: AsyncCollectionDiffCalculator<RecyclerImpressionModel> =
            collectionDiffers[collectionViewKey] ?: AsyncCollectionDiffCalculator<RecyclerImpressionModel>(
                Dispatchers.Default,
                Dispatchers.Main
            ).also {
                collectionDiffers[collectionViewKey] = it
            }

        // The timestamp is taken when the diff callback runs, not when this update was called.
        collectionDiffer.scheduleDiffCalculation(visibleModel) { newDiff ->
            onNewDiffCalculated(System.currentTimeMillis(), newDiff)
        }
    }

    private fun onCollectionHiddenInternal(collectionViewKey: String) {
        collectionDiffers.remove(collectionViewKey)
    }

    private fun onNewDiffCalculated(
        originalImpressionTime: Long,
        result: AsyncCollectionDiffCalculator.DiffResult<RecyclerImpressionModel>
    ) {
        // Only newItems from the diff result are acted on.
        result.newItems.forEach { item ->
            onStartImpression(originalImpressionTime, item)
        }
    }

    private fun onStartImpression(originalImpressionTime: Long, model: RecyclerImpressionModel) {

        // Each element is tracked only once
        if (!CoreConstants.impressionItemsList.contains(model.elementId)) {
            // The id is recorded before tracking, so the check above skips it on every later diff.
            CoreConstants.impressionItemsList.add(model.elementId)

            CFSetup().track(model.eventName, "impression", model.itemProperties, false)
            // For "item" events the catalog subject must map through fromValue. An unknown value
            // skips the catalog update, but the impression is already tracked.
            if (model.eventName == "item") {
               CatalogSubject.fromValue(model.catalogSubject)?.let {
                   CFSetup().updateCatalogItem(
                    it, model.elementId, model.catalogProperties
                )
               }
            } else if (model.eventName == CoreEventType.Media.toString()) {
                // Media events always update the catalog under the fixed Media subject.
                CFSetup().updateCatalogItem(
                    CatalogSubject.Media, model.elementId,
                    model.catalogProperties
                )
            }
        }
    }

    @Suppress("ComplexCondition")
    private fun checkIfNull(inputValue: String?): String? {
        // Null and empty input both give "", so this never returns null.
        val value: String = if (inputValue == null || inputValue.isEmpty() || inputValue == "") {
            ""
        } else {
            inputValue
        }
        return value
    }

}
