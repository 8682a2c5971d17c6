/*
 * Only app id and name are kept; Pangle applies the other options, which this drops.
 */
package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle ads SDK (an ad service that is not rebuilt): only what the mediation
 * adapter uses.
 */
public class TTAdConfig {
    String appId;
    String appName;

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appName(String appName) { config.appName = appName; return this; }
        public Builder appId(String appId) { config.appId = appId; return this; }
        public Builder useTextureView(boolean useTextureView) { return this; }
        public Builder debug(boolean debug) { return this; }
        public Builder coppa(int coppa) { return this; }
        public Builder supportMultiProcess(boolean supportMultiProcess) { return this; }
        public Builder setGDPR(int gdpr) { return this; }
        public TTAdConfig build() { return config; }
    }
}
