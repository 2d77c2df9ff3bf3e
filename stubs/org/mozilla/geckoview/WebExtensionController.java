// Stand-in for GeckoView's WebExtensionController (the browser engine is not rebuilt here): installs
// a built-in extension from the app's assets by reading its manifest.json.
package org.mozilla.geckoview;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.json.JSONException;
import org.json.JSONObject;

public class WebExtensionController {
    private static final String ASSETS_URI = "resource://android/assets/";

    private final GeckoRuntime runtime;

    WebExtensionController(GeckoRuntime runtime) {
        this.runtime = runtime;
    }

    public GeckoResult<WebExtension> installBuiltIn(String uri) {
        // Completes before returning, so callbacks run at once; GeckoView installs through the
        // engine and completes the result later.
        GeckoResult<WebExtension> result = new GeckoResult<>();
        try {
            if (!uri.startsWith(ASSETS_URI)) throw new IOException("Not a bundled extension: " + uri);
            String path = uri.substring(ASSETS_URI.length()) + "manifest.json";
            try (InputStream in = runtime.context.getAssets().open(path)) {
                String manifest = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                result.complete(new WebExtension(uri, new JSONObject(manifest)));
            }
        } catch (IOException | JSONException e) {
            result.completeExceptionally(e);
        }
        return result;
    }
}
