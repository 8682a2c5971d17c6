package io.talvimex.android.sdk.core.impression_listener.sdk

import android.app.Application
import io.talvimex.android.sdk.core.impression_listener.di.DependencyProvider

/**
 * Manages the SDK instance lifecycle and provides a safe access point for the SDK.
 */
internal class SdkManager(
    private val dependencyProvider: DependencyProvider = DependencyProvider()
) {

    private var sdkState: SdkState = SdkState.NotConfigured
    /**
     * A new NoOpSdk is returned on each read until configured; a reference cached before configure
     * stays a no-op, so read this each time.
     */
    val sdkInstance: CfRecyclerInterface
        get() = when (val state = sdkState) {
            is SdkState.Ready -> state.sdk
            // not configured yet: hand out a no-op implementation
            else -> NoOpSdk()
        }

    fun configure(application: Application) {
        dependencyProvider.configure(application)
        // Set only after the provider is configured, so a throw there leaves the state
        // NotConfigured.
        sdkState = SdkState.Ready(dependencyProvider.provideCfRecyclerInterface())
    }

    private sealed class SdkState {

        object NotConfigured : SdkState()
        data class Ready(val sdk: CfRecyclerInterface) : SdkState()
    }
}
