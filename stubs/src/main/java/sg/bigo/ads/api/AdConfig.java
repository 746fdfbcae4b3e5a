// Stand-in for the Bigo Ads SDK configuration (sg.bigo.ads.api.AdConfig) and its Builder.
package sg.bigo.ads.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Copies the Builder's values, with extras in a new map, so later builder changes do not reach a
 * built config.
 */
public class AdConfig {
    private final String appId;
    private final boolean debug;
    private final Map<String, String> extras;

    private AdConfig(Builder builder) {
        appId = builder.appId;
        debug = builder.debug;
        extras = new HashMap<>(builder.extras);
    }

    @Override
    public String toString() {
        return "AdConfig{appId=" + appId + ", debug=" + debug + ", extras=" + extras + "}";
    }

    public static class Builder {
        private String appId;
        private boolean debug;
        private final Map<String, String> extras = new HashMap<>();

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder addExtra(String key, String value) {
            extras.put(key, value);
            return this;
        }

        public AdConfig build() {
            return new AdConfig(this);
        }
    }
}
