// Stand-in for GeckoView's WebExtension (the browser engine is not rebuilt here): the manifest's
// name and browser_action, whose click asks the delegate for a popup session and loads the popup
// page into it.
package org.mozilla.geckoview;

import org.json.JSONObject;

public class WebExtension {
    public final MetaData metaData;
    final String location;
    private final JSONObject browserAction;

    WebExtension(String location, JSONObject manifest) {
        this.location = location;
        metaData = new MetaData(manifest.optString("name", null));
        browserAction = manifest.optJSONObject("browser_action");
    }

    public void setActionDelegate(ActionDelegate delegate) {
        if (delegate != null && browserAction != null) {
            // Hands the default action to the delegate at once, inside this call; in GeckoView it
            // arrives later from the engine.
            delegate.onBrowserAction(this, null, new Action(this, delegate, browserAction));
        }
    }

    public static class MetaData {
        public final String name;

        MetaData(String name) {
            this.name = name;
        }
    }

    public static class Action {
        public final String title;
        private final String popup;
        private final WebExtension extension;
        private final ActionDelegate delegate;

        Action(WebExtension extension, ActionDelegate delegate, JSONObject action) {
            this.extension = extension;
            this.delegate = delegate;
            title = action.optString("default_title", null);
            popup = action.optString("default_popup", null);
        }

        public void click() {
            GeckoResult<GeckoSession> result = delegate.onTogglePopup(extension, this);
            if (result != null && popup != null) {
                result.accept(session -> session.loadUri(extension.location + popup), null);
            }
        }
    }

    public interface ActionDelegate {
        default void onBrowserAction(WebExtension extension, GeckoSession session, Action action) {}

        default void onPageAction(WebExtension extension, GeckoSession session, Action action) {}

        default GeckoResult<GeckoSession> onTogglePopup(WebExtension extension, Action action) {
            return null;
        }

        default GeckoResult<GeckoSession> onOpenPopup(WebExtension extension, Action action) {
            return null;
        }
    }
}
