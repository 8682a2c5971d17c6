/*
 * Loads and shows one rewarded ad through the mediation adapter on an activity that Robolectric
 * has created, and prints every callback. The adapter prints its own version and the ad SDK's
 * version, is initialized, and is then asked to load with a server bundle that holds only the
 * parameter key. The load callback's onSuccess returns shown, which the mediation API makes the
 * receiver of the ad's opening, video, click, reward and close events. showAd then runs on the
 * same activity.
 */
import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.mellelia.google.ads.mediation.customevent.adapter.pangle.AdmobRewardVideoAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The ads SDK's part, and no more: creates the adapter, loads a rewarded ad with the server
 * parameter given as -Dparameter, shows it on an Activity and prints each callback.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsExample {
    @Test
    public void run() {
        // setup() takes the activity through create, start and resume, so the adapter is handed a
        // resumed, visible activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdmobRewardVideoAdapter adapter = new AdmobRewardVideoAdapter();
        System.out.println("adapter " + adapter.getVersionInfo().getMajorVersion() + "." + adapter.getVersionInfo().getMinorVersion()
                + "." + adapter.getVersionInfo().getMicroVersion() + ", Pangle " + adapter.getSDKVersionInfo().getMajorVersion() + "."
                + adapter.getSDKVersionInfo().getMinorVersion() + "." + adapter.getSDKVersionInfo().getMicroVersion());
        // The empty list gives initialize no mediation configurations to set up.
        adapter.initialize(activity, () -> System.out.println("onInitializationSucceeded"), new ArrayList<>());

        MediationRewardedAdCallback shown = new MediationRewardedAdCallback() {
            @Override public void onAdOpened() { System.out.println("onAdOpened"); }
            @Override public void onVideoStart() { System.out.println("onVideoStart"); }
            @Override public void reportAdClicked() { System.out.println("reportAdClicked"); }
            @Override public void onVideoComplete() { System.out.println("onVideoComplete"); }
            @Override public void onUserEarnedReward(RewardItem reward) {
                System.out.println("onUserEarnedReward " + reward.getAmount() + " " + reward.getType());
            }
            @Override public void onAdClosed() { System.out.println("onAdClosed"); }
            @Override public void onAdFailedToShow(String error) { System.out.println("onAdFailedToShow " + error); }
        };
        Bundle server = new Bundle();
        // The value comes from -Dparameter and is the only entry the server bundle carries.
        server.putString("parameter", System.getProperty("parameter", ""));
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity, server, new Bundle(), true, 0),
                new MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>() {
                    @Override public MediationRewardedAdCallback onSuccess(MediationRewardedAd ad) {
                        System.out.println("onSuccess");
                        // The adapter uses the callback returned here for display events, so
                        // without this return none of shown's lines would print.
                        return shown;
                    }
                    @Override public void onFailure(String error) { System.out.println("onFailure " + error); }
                });
        // showAd is called as soon as loadRewardedAd returns and nothing waits for onSuccess.
        // Whether the show goes ahead or ends in onAdFailedToShow depends on whether the load has
        // finished by then.
        adapter.showAd(activity);
    }
}
