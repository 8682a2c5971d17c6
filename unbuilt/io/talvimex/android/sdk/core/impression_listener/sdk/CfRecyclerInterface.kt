package io.talvimex.android.sdk.core.impression_listener.sdk

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import io.talvimex.android.sdk.core.impression_listener.impression_model.RecyclerImpressionModel
import io.talvimex.android.sdk.core.impression_listener.ui.ImpressionThreshold

/**
 * Represents the `main public interface` for the CF media SDK which can be used
 * for tracking media impressions.
 */
public interface CfRecyclerInterface {

    /**
     * This function can be used to track media impressions for `RecyclerView`.
     * @param recyclerView Required instance of `RecyclerView`.
     * @param currentDataProvider Provides the snapshot of the current array
     * that is being used by the adapter.
     * @param impressionThreshold The thresholds an impression has to meet
     * to be considered "valid".
     * */
    public fun trackRecyclerView(
        recyclerView: RecyclerView,
        currentDataProvider: () -> List<RecyclerImpressionModel>,
        impressionThreshold: ImpressionThreshold
    )

    /**
     * This function can be used to track media impressions for `RecyclerView`.
     * @param recyclerView Required instance of `RecyclerView`.
     * @param currentDataProvider Provides the snapshot of the current array
     * that is being used by the adapter.
     * @param impressionThresholdBlock you may optionally use this block to
     * customise the share of the view's bounds that should be visible to
     * make some impressions "valid" and how long they should stay on
     * screen for them to be considered "valid".
     * */
    public fun trackRecyclerView(
        recyclerView: RecyclerView,
        currentDataProvider: () -> List<RecyclerImpressionModel>,
        impressionThresholdBlock: ((ImpressionThreshold.Builder) -> Unit)? = null
    )

    /**
     * Call this function when the current adapter list has been updated. This will
     * ensure we are not storing the `older snapshot` of the list.
     * @param sourceActivity The `activity` in which the view is being
     * used, this can also be `private constant` of the view if you are
     * using in custom `view` implementations.
     * @param collectionViewKey This should be an string constant which
     * can be used to uniquely identify different adapters (views) if you
     * are using more than one collection.
     * @param model Array containing the set of currently displayed view items.
     * */
    public fun onCollectionUpdated(
        sourceActivity: Activity?,
        collectionViewKey: String,
        model: List<RecyclerImpressionModel>
    )

    /**
     * Call this function when a collection view is about to be presented in on
     * [Activity.onResume].
     * @param sourceActivity The `activity` in which the view is being
     * used, this can also be `private constant` of the view if you are
     * using in custom `view` implementations.
     * @param collectionViewKey This should be an string constant which
     * can be used to uniquely identify different adapters (views) if you
     * are using more than one collection.
     * @param model Array containing the set of currently displayed view
     * items.
     * */
    public fun onCollectionVisible(
        sourceActivity: Activity?,
        collectionViewKey: String,
        model: List<RecyclerImpressionModel>
    )

    /**
     * Call this function when a collection view is about to be hidden
     * [Activity.onPause].
     * @param sourceActivity The `activity` in which the view is being
     * used, this can also be `private constant` of the view if you are
     * using in custom `view` implementations.
     * @param collectionViewKey This should be an string constant which
     * can be used to uniquely identify different adapters (views) if you
     * are using more than one collection.
     * */
    public fun onCollectionHidden(
        sourceActivity: Activity?,
        collectionViewKey: String
    )
}
