// Stand-in for GeckoView's GeckoRuntimeSettings (the browser engine is not rebuilt here): keeps the
// values it is given.
package org.mozilla.geckoview;

/**
 * The Builder fills one instance and build returns it, so setter calls after build alter settings
 * already returned.
 */
public class GeckoRuntimeSettings {
    boolean aboutConfigEnabled;
    boolean useMaxScreenDepth;
    ContentBlocking.Settings contentBlocking;

    public static class Builder {
        private final GeckoRuntimeSettings settings = new GeckoRuntimeSettings();

        public Builder aboutConfigEnabled(boolean enabled) {
            settings.aboutConfigEnabled = enabled;
            return this;
        }

        public Builder useMaxScreenDepth(boolean use) {
            settings.useMaxScreenDepth = use;
            return this;
        }

        public Builder contentBlocking(ContentBlocking.Settings contentBlocking) {
            settings.contentBlocking = contentBlocking;
            return this;
        }

        public GeckoRuntimeSettings build() {
            return settings;
        }
    }
}
