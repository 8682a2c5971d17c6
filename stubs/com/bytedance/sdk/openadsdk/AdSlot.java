/*
 * Only the placement id, user id and reward are kept; the other setters drop their argument,
 * unlike Pangle's builder.
 */
package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle ads SDK (an ad service that is not rebuilt): only what the mediation
 * adapter uses.
 */
public class AdSlot {
    String codeId;
    String userId;
    String rewardName;
    int rewardAmount;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) { slot.codeId = codeId; return this; }
        public Builder setUserID(String userId) { slot.userId = userId; return this; }
        public Builder setNativeAdType(int type) { return this; }
        public Builder isExpressAd(boolean expressAd) { return this; }
        public Builder setSupportDeepLink(boolean supportDeepLink) { return this; }
        public Builder setRewardName(String rewardName) { slot.rewardName = rewardName; return this; }
        public Builder setRewardAmount(int rewardAmount) { slot.rewardAmount = rewardAmount; return this; }
        public Builder setMediaExtra(String mediaExtra) { return this; }
        public Builder setOrientation(int orientation) { return this; }
        public AdSlot build() { return slot; }
    }
}
