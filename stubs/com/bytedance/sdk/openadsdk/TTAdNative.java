package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Stand-in for the Pangle ads SDK (an ad service that is not rebuilt): only what the mediation
 * adapter uses.
 */
public class TTAdNative {
    private final Context context;
    private final TTAdConfig config;

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    TTAdNative(Context context, TTAdConfig config) {
        this.context = context;
        this.config = config;
    }

    /**
     * Loads the placement's ad: it fails without a placement id or without a network, as an ad
     * request would.
     */
    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        if (slot.codeId == null || slot.codeId.isEmpty()) {
            listener.onError(1, "placement id is empty");
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetwork() == null) {
            listener.onError(2, "no network for app " + config.appId);
            return;
        }
        // Pangle fetches ads over the network and reports later, possibly with no fill; here both
        // callbacks fire at once, before this returns.
        listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
        listener.onRewardVideoCached();
    }
}
