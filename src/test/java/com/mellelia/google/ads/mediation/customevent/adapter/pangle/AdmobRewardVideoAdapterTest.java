/*
 * Robolectric tests of the rewarded-video mediation adapter. Each test drives the adapter the way
 * the ads SDK would, then compares the ordered list of strings that two recording callbacks
 * append. setUp builds a live Activity and a fresh adapter and calls initialize, so every test
 * starts from a single initialization. On success the load callback hands back the show callback,
 * which is how a shown ad's events reach the same list. Server settings arrive as a JSON string
 * stored under the key "parameter".
 */
package com.mellelia.google.ads.mediation.customevent.adapter.pangle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.google.android.gms.ads.rewarded.RewardItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The adapter as the ads SDK drives it: initialize, loadRewardedAd, showAd. */
@RunWith(RobolectricTestRunner.class)
public class AdmobRewardVideoAdapterTest {
    private Activity activity;
    /**
     * Both callbacks append here, so one assertion checks load and show events together and in
     * order.
     */
    private final List<String> events = new ArrayList<>();
    private AdmobRewardVideoAdapter adapter;
    /**
     * Set by the completion callback passed to initialize in setUp; the first test asserts it.
     */
    private boolean initialized;

    /** The ads SDK's side of the load and of the shown ad: records what it hears. */
    private final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> load =
            new MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>() {
                @Override
                public MediationRewardedAdCallback onSuccess(MediationRewardedAd ad) {
                    events.add("loaded");
                    // Returning shown is what routes the loaded ad's later events into the same
                    // list.
                    return shown;
                }

                @Override
                public void onFailure(String error) {
                    events.add("failed: " + error);
                }
            };

    private final MediationRewardedAdCallback shown = new MediationRewardedAdCallback() {
        @Override public void onAdOpened() { events.add("opened"); }
        @Override public void onVideoStart() { events.add("video start"); }
        @Override public void reportAdClicked() { events.add("clicked"); }
        @Override public void onVideoComplete() { events.add("video complete"); }
        @Override public void onUserEarnedReward(RewardItem reward) { events.add("reward " + reward.getAmount() + " " + reward.getType()); }
        @Override public void onAdClosed() { events.add("closed"); }
        // Unlike onFailure, this records no error text, so tests can only see that showing failed.
        @Override public void onAdFailedToShow(String error) { events.add("failed to show"); }
    };

    @Before
    public void setUp() {
        // setup() takes the activity through to resumed, so it stays live and unfinished unless a
        // test finishes it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new AdmobRewardVideoAdapter();
        adapter.initialize(activity, () -> initialized = true, new ArrayList<>());
    }

    private MediationRewardedAdConfiguration config(Context context, String parameter) {
        Bundle server = new Bundle();
        server.putString("parameter", parameter);
        // The context may be null, and the missing-setting test relies on that. The server bundle
        // holds the JSON, and the second bundle stays empty.
        return new MediationRewardedAdConfiguration(context, server, new Bundle(), true, 0);
    }

    private static String json(String appName, String appId, String placement) {
        // Builds the JSON by plain concatenation, so values must not contain quotes or
        // backslashes. Empty arguments give empty values, which the adapter reports as missing
        // settings.
        return "{\"app_name\":\"" + appName + "\",\"app_id\":\"" + appId + "\",\"placement_id\":\"" + placement + "\"}";
    }

    private void offline() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both shadows are set, so the network reads as absent through the default-network flag
        // and through getActiveNetworkInfo alike.
        shadowOf(cm).setDefaultNetworkActive(false);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void loadReadsTheServerParameterAndHandsTheAdBack() {
        assertTrue(initialized);
        adapter.loadRewardedAd(config(activity, json("Captain", "app-1", "slot-1")), load);
        assertEquals(Arrays.asList("loaded"), events);
    }

    @Test
    public void showAfterALoadForwardsEveryEventOfTheAd() {
        adapter.loadRewardedAd(config(activity, json("Captain", "app-1", "slot-1")), load);
        adapter.showAd(activity);

        // Fixes the order the adapter forwards after a show, including a reward of amount 1 and
        // type Reward.
        assertEquals(Arrays.asList("loaded", "opened", "video start", "clicked", "video complete", "reward 1 Reward", "closed"), events);
    }

    @Test
    public void showBeforeALoadDoesNothing() {
        // No load took place, so show must neither open anything nor report a failure.
        adapter.showAd(activity);
        assertTrue(events.isEmpty());
    }

    @Test
    public void versionsAreReadAsMajorMinorAndMicroTimesHundredPlusPatch() {
        VersionInfo adapterVersion = adapter.getVersionInfo();
        VersionInfo sdkVersion = adapter.getSDKVersionInfo();
        // The asserted triples are what the adapter's own version and the SDK version it reports
        // must map to under the rule in the test's name.
        assertEquals(Arrays.asList(1, 0, 0),
                Arrays.asList(adapterVersion.getMajorVersion(), adapterVersion.getMinorVersion(), adapterVersion.getMicroVersion()));
        assertEquals(Arrays.asList(3, 1, 1),
                Arrays.asList(sdkVersion.getMajorVersion(), sdkVersion.getMinorVersion(), sdkVersion.getMicroVersion()));
    }

    @Test
    public void eachMissingSettingFailsTheLoadWithItsMessageInOrder() {
        // Each call drops one more setting. A null context fails first, even with full JSON.
        // All-empty JSON shows the app ID is checked before the name. With only the app ID set,
        // the name fails. With both set, the empty placement fails as the Ad Unit.
        adapter.loadRewardedAd(config(null, json("Captain", "app-1", "slot-1")), load);
        adapter.loadRewardedAd(config(activity, json("", "", "")), load);
        adapter.loadRewardedAd(config(activity, json("", "app-1", "")), load);
        adapter.loadRewardedAd(config(activity, json("Captain", "app-1", "")), load);

        assertEquals(Arrays.asList("failed: Context is null", "failed: App ID is null", "failed: App name is null",
                "failed: Ad Unit is null"), events);
    }

    @Test
    public void malformedJsonFallsBackToTheTestSettingsAndStillLoads() {
        // A parameter that isn't JSON still ends in a load, so parse errors never reach onFailure.
        adapter.loadRewardedAd(config(activity, "not json"), load);
        assertEquals(Arrays.asList("loaded"), events);
    }

    @Test
    public void pangleIsInitialisedOncePerAdapterSoLaterParametersAreNotReadAgain() {
        adapter.loadRewardedAd(config(activity, json("Captain", "app-1", "slot-1")), load);
        // All-empty settings fail on their own, as the missing-setting test shows, yet they load
        // here: the first successful load already did this adapter instance's one-time
        // initialization.
        adapter.loadRewardedAd(config(activity, json("", "", "")), load);
        assertEquals(Arrays.asList("loaded", "loaded"), events);
    }

    @Test
    public void aSkippedAdIsClosedWithoutAReward() {
        adapter.loadRewardedAd(config(activity, json("Captain", "app-1", "slot-1")), load);
        // Finishing the activity before show leads to opened, video start and closed only, with no
        // click, completion or reward.
        activity.finish();
        adapter.showAd(activity);

        assertEquals(Arrays.asList("loaded", "opened", "video start", "closed"), events);
    }

    @Test
    public void aFailedReloadClearsTheLoadedAdSoShowDoesNothing() {
        adapter.loadRewardedAd(config(activity, json("Captain", "app-1", "slot-1")), load);
        // Going offline between the two loads makes the second one fail. Show then adds nothing,
        // so the ad from the first load was dropped.
        offline();
        adapter.loadRewardedAd(config(activity, json("Captain", "app-1", "slot-1")), load);
        adapter.showAd(activity);

        assertEquals(2, events.size());
        assertEquals("loaded", events.get(0));
        // Only the prefix is checked, so the adapter may add detail after "no network".
        assertTrue(events.get(1).startsWith("failed: no network"));
    }
}
