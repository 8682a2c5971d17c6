package com.google.android.gms.ads.mediation;

/**
 * Stand-in for the Google Mobile Ads SDK (an ad service that is not rebuilt): only what the
 * mediation adapter uses.
 */
public interface MediationAdLoadCallback<AdT, CallbackT> {
    /** The ad loaded; the answer receives its events. */
    CallbackT onSuccess(AdT ad);

    /**
     * Only the string form exists here; Google's also takes an AdError.
     */
    void onFailure(String error);
}
