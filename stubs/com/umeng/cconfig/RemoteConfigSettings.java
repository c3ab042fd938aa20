// Stand-in for Umeng remote config (com.umeng.umsdk:abtest): its settings.
package com.umeng.cconfig;

public class RemoteConfigSettings {
    public boolean autoUpdateModeEnabled;

    public static class Builder {
        public boolean autoUpdateModeEnabled;

        public Builder setAutoUpdateModeEnabled(boolean enabled) {
            autoUpdateModeEnabled = enabled;
            return this;
        }

        public RemoteConfigSettings build() {
            RemoteConfigSettings settings = new RemoteConfigSettings();
            settings.autoUpdateModeEnabled = autoUpdateModeEnabled;
            return settings;
        }
    }
}
