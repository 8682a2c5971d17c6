package io.talvimex.android.sdk.core.impression_listener.sdk

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import io.talvimex.android.sdk.core.impression_listener.impression_model.RecyclerImpressionModel
import io.talvimex.android.sdk.core.impression_listener.ui.ImpressionThreshold

/**
 * No operation SDK until the SDK has been configured. This is used to avoid null pointer
 * exceptions when the SDK has not been configured. Should map as closely as possible to
 * the [CfRecyclerInterface] interface.
 */
internal class NoOpSdk : CfRecyclerInterface {
    /**
     * Calls made before configuration are dropped, not queued; nothing is stored, so a view passed
     * here stays untracked after configure unless registered again.
     */
    override fun trackRecyclerView(
        recyclerView: RecyclerView,
        currentDataProvider: () -> List<RecyclerImpressionModel>,
        impressionThreshold: ImpressionThreshold
    ) {}

    /**
     * The threshold block is never invoked here.
     */
    override fun trackRecyclerView(
        recyclerView: RecyclerView,
        currentDataProvider: () -> List<RecyclerImpressionModel>,
        impressionThresholdBlock: ((ImpressionThreshold.Builder) -> Unit)?
    ) {}

    override fun onCollectionUpdated(
        sourceActivity: Activity?,
        collectionViewKey: String,
        model: List<RecyclerImpressionModel>
    ) {}

    override fun onCollectionVisible(
        sourceActivity: Activity?,
        collectionViewKey: String,
        model: List<RecyclerImpressionModel>
    ) {}

    /**
     * With no stored state, hiding without a prior visible call does nothing.
     */
    override fun onCollectionHidden(sourceActivity: Activity?, collectionViewKey: String) {}
}
