// Stand-in for GeckoView's GeckoSessionSettings (the browser engine is not rebuilt here): keeps the
// values it is given.
package org.mozilla.geckoview;

/**
 * The Builder fills one instance that build returns; mode fields left unset stay zero, equal to
 * both mode constants.
 */
public class GeckoSessionSettings {
    public static final int VIEWPORT_MODE_MOBILE = 0;
    public static final int DISPLAY_MODE_BROWSER = 0;

    boolean useTrackingProtection;
    int viewportMode;
    int displayMode;

    public static class Builder {
        private final GeckoSessionSettings settings = new GeckoSessionSettings();

        public Builder useTrackingProtection(boolean use) {
            settings.useTrackingProtection = use;
            return this;
        }

        public Builder viewportMode(int mode) {
            settings.viewportMode = mode;
            return this;
        }

        public Builder displayMode(int mode) {
            settings.displayMode = mode;
            return this;
        }

        public GeckoSessionSettings build() {
            return settings;
        }
    }
}
