// Stand-in for com.bytedance.sdk.openadsdk.TTAdConfig (Pangle/CSJ ad SDK): the SDK settings. No ad is ever
// loaded, so nothing is kept.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
