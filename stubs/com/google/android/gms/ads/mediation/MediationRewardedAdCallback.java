/*
 * Lacks Google's reportAdImpression, so impressions can't be reported.
 */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.rewarded.RewardItem;

/**
 * Stand-in for the Google Mobile Ads SDK (an ad service that is not rebuilt): only what the
 * mediation adapter uses.
 */
public interface MediationRewardedAdCallback {
    void onAdOpened();

    void onVideoStart();

    void reportAdClicked();

    void onVideoComplete();

    void onUserEarnedReward(RewardItem rewardItem);

    void onAdClosed();

    void onAdFailedToShow(String error);
}
