/*
 * Bridges a Google Mobile Ads mediation rewarded-ad request to the Pangle SDK. Each instance sets
 * up Pangle on its first loadRewardedAd call, using a JSON server parameter, then builds an AdSlot
 * and requests a reward video. Load results come back through mRewardedAdListener, which stores
 * the ad and hands this object to the load callback. The MediationRewardedAdCallback returned from
 * that is then driven by TikTokRewardedInteractiveListener as Pangle reports show, click,
 * completion, reward and close. Static setters hold portrait, GDPR and user-id settings that all
 * instances share; they are read during setup or loading, so they must be set before a load to
 * take effect.
 */
package com.mellelia.google.ads.mediation.customevent.adapter.pangle;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.mellelia.com.klab.google.ads.mediation.customevent.utils.DebugLogger;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays two roles: the mediation Adapter that the ads SDK calls to initialize and load, and the
 * MediationRewardedAd passed back through onSuccess(this), so showAd runs on the same instance
 * that holds the loaded Pangle ad.
 */
public class AdmobRewardVideoAdapter extends Adapter implements MediationRewardedAd {

  private static final String ADAPTER_NAME = "AdmobRewardVideoAdapter";

  /**
   * Set by initializePangleSdk and reused by every later load on this instance; the private
   * loadRewardedAd overload dereferences it, so that overload must only run after setup succeeded.
   */
  private TTAdManager mTTAdManager;
  private TTAdNative mTTAdNative;
  /**
   * Holds the latest loaded ad and is replaced on each successful load; showAd plays it only while
   * isLoadSuccess is true.
   */
  private TTRewardVideoAd mttRewardVideoAd;

  /**
   * Declared as a raw type, so onSuccess returns Object and its result needs the cast seen in
   * onRewardVideoAdLoad. It is overwritten on every public loadRewardedAd call, so load results go
   * to the most recent request.
   */
  private MediationAdLoadCallback admobAdLoadCallback;
  /**
   * Null until a load succeeds; each interaction callback checks it, so events arriving before
   * then are only logged.
   */
  private MediationRewardedAdCallback admobRewardedAdCallback;

  private String appName;

  private String appId;

  private String placementId;

  /**
   * Static and shared by all instances, but read only inside initializePangleSdk, so a change made
   * after this instance's first successful setup has no effect on it.
   */
  private static boolean IsGdpr;

  /**
   * Read on every load when the AdSlot is built, so a change applies from the next load.
   */
  private static boolean IsPortrait;

  /**
   * Passed to the AdSlot on every load; it stays null if setUserId was never called.
   */
  private static String UserId;


  public static void setIsPortrait(boolean isPortrait) {
    IsPortrait = isPortrait;
    DebugLogger.logDebug(ADAPTER_NAME, "setIsPortrait : " + isPortrait);
  }


  public static void setIsGdpr(boolean isGdpr) {
    IsGdpr = isGdpr;
    DebugLogger.logDebug(ADAPTER_NAME, "setIsGdpr : " + isGdpr);
  }


  public static void setUserId(String userId) {
    UserId = userId;
    DebugLogger.logDebug(ADAPTER_NAME, "setUserId : " + userId);
  }


  /**
   * Gates showAd: it becomes true in onRewardVideoAdLoad and false again after a load error, so a
   * failed reload blocks showing the previously held ad.
   */
  private AtomicBoolean isLoadSuccess = new AtomicBoolean(false);

  /**
   * Stays false when setup fails, so the next loadRewardedAd retries the Pangle setup.
   */
  private boolean isInitialized = false;



  @Override
  public void initialize(Context context, InitializationCompleteCallback initializationCompleteCallback,
      List<MediationConfiguration> list) {
    // Pangle setup is deferred to the first loadRewardedAd call on this instance, where the server
    // parameters are available, so the adapter is ready to load at once.
    DebugLogger.logDebug(ADAPTER_NAME, "custom event AdmobRewardVideoAdapter initialize");
    initializationCompleteCallback.onInitializationSucceeded();
  }


  /**
   * Receives the outcome of loadRewardVideoAd and turns it into the ads SDK's load success or
   * failure.
   */
  private TTAdNative.RewardVideoAdListener mRewardedAdListener = new TTAdNative.RewardVideoAdListener() {


    @Override
    public void onError(int errorCode, String errorMsg) {
      isLoadSuccess.set(false);

      DebugLogger.logError(ADAPTER_NAME, "loadRewardVideoAd.........errorCode =" + errorCode + ",msg=" + errorMsg);

      if (admobAdLoadCallback != null) {

        // Only the message is forwarded; the numeric code is just logged.
        admobAdLoadCallback.onFailure(errorMsg);
      }
    }


    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
      isLoadSuccess.set(true);

      DebugLogger.logDebug(ADAPTER_NAME, "onRewardVideoAdLoad.........onRewardVideoAdLoad");

      // The interaction listener is attached before success is reported, so the show events that
      // follow can reach the callback obtained below.
      mttRewardVideoAd = ttRewardVideoAd;

      mttRewardVideoAd.setRewardAdInteractionListener(TikTokRewardedInteractiveListener);

      if (admobAdLoadCallback != null) {

        // onSuccess(this) returns the callback that TikTokRewardedInteractiveListener uses for all
        // later show events.
        admobRewardedAdCallback = (MediationRewardedAdCallback) admobAdLoadCallback.onSuccess(AdmobRewardVideoAdapter.this);

      }
    }


    @Override
    public void onRewardVideoCached() {
      DebugLogger.logDebug(ADAPTER_NAME, "onRewardVideoCached.........onRewardVideoCached");
    }
  };


  /**
   * パングル側の広告イベントをコールバック
   */
  private TTRewardVideoAd.RewardAdInteractionListener TikTokRewardedInteractiveListener = new TTRewardVideoAd.RewardAdInteractionListener() {
    @Override
    public void onAdShow() {
      DebugLogger.logDebug(ADAPTER_NAME, "custom event TTRewardVideoAd.RewardAdInteractionListener onAdShow");

      // A single Pangle show is reported as both ad opened and video started.
      if (admobRewardedAdCallback != null) {
        admobRewardedAdCallback.onAdOpened();
        admobRewardedAdCallback.onVideoStart();
      }
    }


    @Override
    public void onAdVideoBarClick() {
      DebugLogger.logDebug(ADAPTER_NAME, "custom event TTRewardVideoAd.RewardAdInteractionListener onAdVideoBarClick");

      if (admobRewardedAdCallback != null) {
        admobRewardedAdCallback.reportAdClicked();
      }
    }


    @Override
    public void onAdClose() {
      DebugLogger.logDebug(ADAPTER_NAME, "custom event TTRewardVideoAd.RewardAdInteractionListener onAdClose");

      if (admobRewardedAdCallback != null) {
        admobRewardedAdCallback.onAdClosed();
      }
    }


    @Override
    public void onVideoComplete() {
      DebugLogger.logDebug(ADAPTER_NAME, "custom event TTRewardVideoAd.RewardAdInteractionListener onVideoComplete");


      if (admobRewardedAdCallback != null) {

        admobRewardedAdCallback.onVideoComplete();
      }
    }


    @Override
    public void onVideoError() {
      DebugLogger.logDebug(ADAPTER_NAME, "custom event  TTRewardVideoAd.RewardAdInteractionListener onVideoError");

      if (admobRewardedAdCallback != null) {
        // Reported as a show failure with an empty message, since Pangle passes no error detail
        // here.
        admobRewardedAdCallback.onAdFailedToShow("");
      }
    }


    @Override
    public void onRewardVerify(boolean rewardVerify, final int rewardAmount, final String rewardName) {
      DebugLogger.logDebug(ADAPTER_NAME, "custom event AdmobRewardVideoAdapter onRewardVerify");

      // A reward is granted only when Pangle marks it verified; otherwise the event is just
      // logged.
      if (rewardVerify) {

        // Wraps the amount and name passed by Pangle, which become the reward the ads SDK reports
        // to the app.
        RewardItem rewardItem = new RewardItem() {
          @Override
          public String getType() {
            return rewardName;
          }


          @Override
          public int getAmount() {
            return rewardAmount;
          }
        };

        if (admobRewardedAdCallback != null) {

          admobRewardedAdCallback.onUserEarnedReward(rewardItem);
        }
      }
    }


    @Override
    public void onSkippedVideo() {
      // Skipping is only logged; nothing is forwarded to the ads SDK.
      DebugLogger.logDebug(ADAPTER_NAME, "custom event AdmobRewardVideoAdapter onSkippedVideo");
    }
  };


  @Override
  public void loadRewardedAd(final MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
      final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {

    DebugLogger.logDebug(ADAPTER_NAME, "custom event AdmobRewardVideoAdapter loadRewardedAd");

    // Stored before setup so that both the setup failure path and mRewardedAdListener can reach
    // it.
    admobAdLoadCallback = mediationAdLoadCallback;

    if (!isInitialized) {
      // initializePangleSdk invokes its callback before returning, so the ad request starts within
      // this call.
      initializePangleSdk(mediationRewardedAdConfiguration, new InitializePangleSdkCallback() {
        @Override
        public void onSuccess() {
          isInitialized = true;
          // Calls the private one-argument overload, not this method again.
          loadRewardedAd(mediationRewardedAdConfiguration);
        }


        @Override
        public void onFailure(String error) {
          // The failure goes to the load callback, and isInitialized stays false.
          admobAdLoadCallback.onFailure(error);
          DebugLogger.logError(ADAPTER_NAME, error);
        }
      });
    } else {
      loadRewardedAd(mediationRewardedAdConfiguration);
    }
  }


  @Override
  public VersionInfo getVersionInfo() {
    DebugLogger.logDebug(ADAPTER_NAME, "custom event  AdmobRewardVideoAdapter  getVersionInfo");

    String versionString = "1.0.0.0";
    String[] splits = versionString.split("\\.");

    int major = Integer.parseInt(splits[0]);
    int minor = Integer.parseInt(splits[1]);
    int micro = Integer.parseInt(splits[2]) * 100 + Integer.parseInt(splits[3]);

    return new VersionInfo(major, minor, micro);
  }


  @Override
  public VersionInfo getSDKVersionInfo() {
    DebugLogger.logDebug(ADAPTER_NAME, "custom event  AdmobRewardVideoAdapter  getSDKVersionInfo");

    String versionString = "3.1.0.1";
    String[] splits = versionString.split("\\.");

    int major = Integer.parseInt(splits[0]);
    int minor = Integer.parseInt(splits[1]);
    int micro = Integer.parseInt(splits[2]) * 100 + Integer.parseInt(splits[3]);

    return new VersionInfo(major, minor, micro);

  }


  @Override
  public void showAd(Context context) {
    DebugLogger.logDebug(ADAPTER_NAME, "custom event  AdmobRewardVideoAdapter  showAd");

    // Does nothing when no ad is loaded or the last load failed, and no callback reports the
    // missed show.
    if (mttRewardVideoAd != null && isLoadSuccess.get()) {

      // The context must be an Activity, otherwise this cast throws ClassCastException.
      mttRewardVideoAd.showRewardVideoAd((Activity) context);
    }
  }


  private void initializePangleSdk(MediationRewardedAdConfiguration mediationRewardedAdConfiguration, InitializePangleSdkCallback callback) {
    Context context = mediationRewardedAdConfiguration.getContext();
    if (context == null) {
      callback.onFailure("Context is null");
      return;
    }

    // Expects a JSON string with app_name, app_id and placement_id keys.
    String serverParameter = mediationRewardedAdConfiguration.getServerParameters().getString("parameter");

    DebugLogger.logDebug(ADAPTER_NAME, "server parameter.");
    DebugLogger.logDebug(ADAPTER_NAME, serverParameter);

    try {
      JSONObject jObject = new JSONObject(serverParameter);
      appName = jObject.getString("app_name");
      appId = jObject.getString("app_id");
      placementId = jObject.getString("placement_id");

      DebugLogger.logDebug(ADAPTER_NAME, "Set pangle settings from server parameter.");
      DebugLogger.logDebug(ADAPTER_NAME, "app_name = " + appName + ".");
      DebugLogger.logDebug(ADAPTER_NAME, "app_id = " + appId + ".");
      DebugLogger.logDebug(ADAPTER_NAME, "placement_id = " + placementId + ".");
    } catch (JSONException e) {
      appName = "hoge";
      appId = "YOUR_APP_ID";
      placementId = "YOUR_PLACEMENT_ID";

      DebugLogger.logDebug(ADAPTER_NAME, "Format of the server parameter is unexpected. So apply the test settings to Pangle.");
      DebugLogger.logDebug(ADAPTER_NAME, "app_name = " + appName + ".");
      DebugLogger.logDebug(ADAPTER_NAME, "app_id = " + appId + ".");
      DebugLogger.logDebug(ADAPTER_NAME, "placement_id = " + placementId + ".");
    }

    // Checked in this order, and the first empty value is reported; the placeholder values are
    // non-empty, so these checks fail only for empty strings parsed from the JSON.
    if ((appId == null) || (appId.equals(""))) {
      callback.onFailure("App ID is null");
      return;
    }
    if ((appName == null) || (appName.equals(""))) {
      callback.onFailure("App name is null");
      return;
    }
    if ((placementId == null) || (placementId.equals(""))) {
      callback.onFailure("Ad Unit is null");
      return;
    }

    // Pangle's debug mode follows the request's test flag, COPPA follows the child-directed tag,
    // and GDPR is set to 0 when IsGdpr is true and 1 otherwise.
    mTTAdManager = TTAdSdk.init(
        context,
        new TTAdConfig.Builder()
            .appName(appName)
            .appId(appId)
            .useTextureView(false) // 使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
            .debug(mediationRewardedAdConfiguration.isTestRequest()) // 测试阶段打开，可以通过日志排查问题，上线时去除该调用
            .coppa(mediationRewardedAdConfiguration.taggedForChildDirectedTreatment())
            // 是否按照美国coppa法案定向广告投放。0为否，1为是。当tagForChildDirectedTreatment为true时会强制为1。0为否，1为是。当tagForChildDirectedTreatment为true时会强制为1。
            .supportMultiProcess(false) // true支持多进程 false 单进程（建议false）
            .setGDPR(IsGdpr ? 0 : 1)
            .build());

    // Reached only after init returns, so mTTAdManager is set before the load path uses it.
    callback.onSuccess();
  }


  private void loadRewardedAd(MediationRewardedAdConfiguration mediationRewardedAdConfiguration) {

    // Needs mTTAdManager from a successful initializePangleSdk; a fresh TTAdNative is then created
    // from the application context on each load.
    Context context = mediationRewardedAdConfiguration.getContext();

    mediationRewardedAdConfiguration.getMediationExtras();

    //step2:SDKを利用して広告リクエストを行い、広告を取得する
    mTTAdNative = mTTAdManager.createAdNative(context.getApplicationContext());

    DebugLogger.logDebug(ADAPTER_NAME, "create adSlot. id = " + placementId);

    // Uses the placement id parsed during setup and the static UserId and IsPortrait values
    // current at this call; the reward name and amount are fixed at Reward and 1.
    AdSlot adSlot = new AdSlot.Builder()
        .setCodeId(placementId)//広告位IDを渡す(必須)
        .setUserID(UserId)//Reward動画広告のみ 必須パラメータ　ユーザーID(serverSideVerification必須)
        .setNativeAdType(7) //请求原生广告时候，请务必调用该方法，设置参数为TYPE_REWARD_VIDEO或TYPE_FULLSCREEN_VIDEO
        .isExpressAd(false) //reward_video_modelの広告パラメータ
        .setSupportDeepLink(true)
        .setRewardName("Reward") //Reward動画広告のみ
        .setRewardAmount(1) //Reward動画広告のみ
        .setMediaExtra("media_extra") //Reward動画広告のみ　ご自身のサーバーと対応しているメッセージ
        .setOrientation(IsPortrait ? 1 : 2) //必須パラメータ　動画のタイプ
        .build();

    //step04:リクエストの広告タイプに応じて各種APIを利用し、広告がロードされた時のIDLAdListenerを実装する
    //リワード動画広告リクエストを開始する
    mTTAdNative.loadRewardVideoAd(adSlot, mRewardedAdListener);

    // Logged once the request has been handed to Pangle; the result is reported through
    // mRewardedAdListener, not returned here.
    DebugLogger.logError(ADAPTER_NAME, "loadRewardVideoAd.......end.....");
  }


  /**
   * Callback receiving the result of initializing the Pangle SDK.
   */
  interface InitializePangleSdkCallback {

    /**
     * Called when the Pangle SDK is initialized successfully.
     */
    void onSuccess();

    /**
     * Called when initialization of the Pangle SDK fails.
     *
     * @param error error message describing the failure.
     */
    void onFailure(String error);
  }

}
