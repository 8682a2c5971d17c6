package com.google.android.gms.ads.mediation;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for the Google Mobile Ads SDK (an ad service that is not rebuilt): only what the
 * mediation adapter uses.
 */
public abstract class Adapter {
    public abstract void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback,
                                    List<MediationConfiguration> mediationConfigurations);

    public abstract VersionInfo getVersionInfo();

    public abstract VersionInfo getSDKVersionInfo();

    public void loadRewardedAd(MediationRewardedAdConfiguration configuration,
                               MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        callback.onFailure(getClass().getSimpleName() + " does not serve rewarded ads");
    }
}
