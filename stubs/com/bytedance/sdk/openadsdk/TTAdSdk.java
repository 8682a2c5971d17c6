package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the Pangle ads SDK (an ad service that is not rebuilt): only what the mediation
 * adapter uses.
 */
public final class TTAdSdk {
    private TTAdSdk() {
    }

    /**
     * The context goes unused and nothing is started, unlike Pangle's init.
     */
    public static TTAdManager init(Context context, TTAdConfig config) {
        return new TTAdManager(config);
    }
}
