// Stand-in for GeckoView's GeckoRuntime (the browser engine is not rebuilt here): keeps the
// application context and settings it is created with and owns the one extension controller. As in
// the engine, a process has one runtime: a second create throws.
package org.mozilla.geckoview;

import android.content.Context;

public class GeckoRuntime {
    private static boolean created;
    final Context context;
    final GeckoRuntimeSettings settings;
    private final WebExtensionController webExtensionController = new WebExtensionController(this);

    private GeckoRuntime(Context context, GeckoRuntimeSettings settings) {
        this.context = context.getApplicationContext();
        this.settings = settings;
    }

    public static GeckoRuntime create(Context context, GeckoRuntimeSettings settings) {
        if (created) throw new IllegalStateException("A GeckoRuntime already exists in this process");
        created = true;
        return new GeckoRuntime(context, settings);
    }

    public WebExtensionController getWebExtensionController() {
        return webExtensionController;
    }
}
