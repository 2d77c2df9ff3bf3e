// Stand-in for GeckoView's GeckoRuntime (the browser engine is not rebuilt here): keeps the context
// and settings it is created with and owns the one extension controller.
package org.mozilla.geckoview;

import android.content.Context;

public class GeckoRuntime {
    final Context context;
    final GeckoRuntimeSettings settings;
    private final WebExtensionController webExtensionController = new WebExtensionController(this);

    private GeckoRuntime(Context context, GeckoRuntimeSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    public static GeckoRuntime create(Context context, GeckoRuntimeSettings settings) {
        return new GeckoRuntime(context, settings);
    }

    public WebExtensionController getWebExtensionController() {
        return webExtensionController;
    }
}
