/*
 * Gives one process-wide entry point and forwards every call to the SdkManager created on first
 * use. initialize hands the Application to configure. Each collection and RecyclerView method
 * fetches getSdkInstance() and passes its arguments on unchanged. @JvmStatic lets Java callers use
 * these methods as static methods.
 */
package io.talvimex.android.sdk.core.impression_listener

import android.app.Activity
import android.app.Application

import androidx.recyclerview.widget.RecyclerView

import io.talvimex.android.sdk.core.impression_listener.impression_model.RecyclerImpressionModel
import io.talvimex.android.sdk.core.impression_listener.sdk.SdkManager
import io.talvimex.android.sdk.core.impression_listener.ui.ImpressionThreshold

/**
 * CF Core SDK
 *
 * To configure:
 * In your Application's onCreate():
 *    CfCoreImpressionListener.initialize(this)
 *
 * To use RecyclerView integration:
 *    CfCoreImpressionListener.trackRecyclerView(
 *       recyclerView,
 *       currentDataProvider = { currentData }
 *    )
 */

object CfCoreImpressionListener {

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls share one SdkManager for
     * the whole process.
     */
    private val sdkManager: SdkManager by lazy {
        SdkManager()
    }

    @JvmStatic
    fun initialize(
        application: Application
    ) {
        // This is the same manager that every later method asks for its SDK instance.
        sdkManager.configure(application)
    }

    @JvmStatic
    fun onCollectionVisible(
        sourceActivity: Activity?,
        collectionViewKey: String,
        model: List<RecyclerImpressionModel>
    ) {
        // Visible, updated and hidden calls are matched by collectionViewKey. A null
        // sourceActivity is forwarded as it is.
        sdkManager.getSdkInstance().onCollectionVisible(sourceActivity, collectionViewKey, model)
    }

    @JvmStatic
    fun onCollectionUpdated(
        sourceActivity: Activity?,
        collectionViewKey: String,
        model: List<RecyclerImpressionModel>
    ) {
        sdkManager.getSdkInstance().onCollectionUpdated(sourceActivity, collectionViewKey, model)
    }

    @JvmStatic
    fun onCollectionHidden(
        sourceActivity: Activity?,
        collectionViewKey: String,
    ) {
        // Hidden carries no model, only the key that identifies the collection.
        sdkManager.getSdkInstance().onCollectionHidden(sourceActivity, collectionViewKey)
    }

    @JvmStatic
    fun trackRecyclerView(
        recyclerView: RecyclerView,
        currentDataProvider: () -> List<RecyclerImpressionModel>,
        impressionThresholdBlock: (ImpressionThreshold.Builder.() -> Unit)? = null
    ) {
        // The threshold block is a builder lambda with ImpressionThreshold.Builder as its
        // receiver. Its default of null is forwarded unchanged.
        sdkManager.getSdkInstance().trackRecyclerView(recyclerView, currentDataProvider, impressionThresholdBlock)
    }

    @JvmStatic
    fun trackRecyclerView(
        recyclerView: RecyclerView,
        currentDataProvider: () -> List<RecyclerImpressionModel>,
        impressionThreshold: ImpressionThreshold
    ) {
        // Overload that takes an already built ImpressionThreshold instead of a builder block.
        // Both overloads pass currentDataProvider as a function, which the SDK can call to read
        // the current list.
        sdkManager.getSdkInstance().trackRecyclerView(recyclerView, currentDataProvider, impressionThreshold)
    }
}
