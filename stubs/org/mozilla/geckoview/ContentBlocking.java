// Stand-in for GeckoView's ContentBlocking (the browser engine is not rebuilt here): keeps the
// settings it is given and blocks nothing.
package org.mozilla.geckoview;

/**
 * Defines integer flag constants and a Settings object; its Builder fills one instance and build
 * returns it, so later setter calls still change it.
 */
public class ContentBlocking {
    public static class AntiTracking {
        public static final int AD = 1 << 1;
        public static final int ANALYTIC = 1 << 2;
        public static final int SOCIAL = 1 << 3;
        public static final int TEST = 1 << 4;
    }

    public static class SafeBrowsing {
        public static final int NONE = 0;
    }

    public static class CookieBehavior {
        public static final int ACCEPT_ALL = 0;
    }

    public static class Settings {
        int antiTracking;
        int safeBrowsing;
        int cookieBehavior;

        public static class Builder {
            private final Settings settings = new Settings();

            public Builder antiTracking(int flags) {
                settings.antiTracking = flags;
                return this;
            }

            public Builder safeBrowsing(int flags) {
                settings.safeBrowsing = flags;
                return this;
            }

            public Builder cookieBehavior(int behavior) {
                settings.cookieBehavior = behavior;
                return this;
            }

            public Settings build() {
                return settings;
            }
        }
    }
}
