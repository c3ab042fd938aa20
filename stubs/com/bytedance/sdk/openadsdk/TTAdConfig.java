// Stand-in for the Pangle (CSJ) ad SDK: init configuration.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

    public String appId;

    public String getAppId() {
        return appId;
    }

    public static class Builder {
        public TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
