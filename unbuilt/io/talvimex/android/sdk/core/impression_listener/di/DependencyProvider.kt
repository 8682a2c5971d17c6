/*
 * Builds the impression-tracking objects on first use and hands out one shared DefaultSdk as the
 * CfRecyclerInterface, with the recycler tracker and the SDK both reusing a single
 * TrackCollectionsUseCase instance.
 */
package io.talvimex.android.sdk.core.impression_listener.di

import android.app.Application
import android.content.Context
import io.talvimex.android.sdk.core.impression_listener.sdk.CfRecyclerInterface
import io.talvimex.android.sdk.core.impression_listener.sdk.DefaultSdk
import io.talvimex.android.sdk.core.impression_listener.trackers.TrackCollectionsUseCase
import io.talvimex.android.sdk.core.impression_listener.trackers.TrackRecyclerViewUseCase

class DependencyProvider {

    private var applicationContext: Context? = null

    private val trackCollectionsUseCase: TrackCollectionsUseCase by lazy { TrackCollectionsUseCase() }
    /**
     * Reads the lazy trackCollectionsUseCase, so this tracker and DefaultSdk share the same
     * collections tracker.
     */
    private val trackRecyclerViewUseCase: TrackRecyclerViewUseCase by lazy { TrackRecyclerViewUseCase(trackCollectionsUseCase) }

    private val cfRecyclerInterface: DefaultSdk by lazy {
        DefaultSdk(trackCollectionsUseCase, trackRecyclerViewUseCase)
    }

    fun configure(application: Application){
        applicationContext = application.applicationContext
    }

    /**
     * Returns the same DefaultSdk on every call; Kotlin's default lazy is synchronized, so
     * concurrent first calls still create only one instance.
     */
    fun provideCfRecyclerInterface(): CfRecyclerInterface {
        return cfRecyclerInterface
    }
}
