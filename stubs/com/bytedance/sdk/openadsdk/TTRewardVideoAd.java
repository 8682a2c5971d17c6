package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/**
 * Stand-in for the Pangle ads SDK (an ad service that is not rebuilt): only what the mediation
 * adapter uses.
 */
public class TTRewardVideoAd {
    private final AdSlot slot;
    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Plays the ad at once: shown, its bar tapped, then watched to the end and rewarded with the
     * slot's reward, or skipped without a reward when the activity is leaving, then closed.
     */
    public void showRewardVideoAd(Activity activity) {
        if (listener == null) {
            return;
        }
        if (activity == null) {
            listener.onVideoError();
            return;
        }
        // Pangle shows a full-screen ad and calls back as the user acts; here the whole sequence
        // runs synchronously inside this call.
        listener.onAdShow();
        if (activity.isFinishing()) {
            listener.onSkippedVideo();
            listener.onRewardVerify(false, slot.rewardAmount, slot.rewardName);
        } else {
            listener.onAdVideoBarClick();
            listener.onVideoComplete();
            listener.onRewardVerify(true, slot.rewardAmount, slot.rewardName);
        }
        listener.onAdClose();
    }
}
