package com.google.android.gms.ads.mediation;

/**
 * Stand-in for the Google Mobile Ads SDK (an ad service that is not rebuilt): only what the
 * mediation adapter uses.
 */
public interface InitializationCompleteCallback {
    /**
     * Google's also has onInitializationFailed; here initialisation can't report failure.
     */
    void onInitializationSucceeded();
}
