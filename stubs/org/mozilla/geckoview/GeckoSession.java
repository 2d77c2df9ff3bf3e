// Stand-in for GeckoView's GeckoSession (the browser engine is not rebuilt here): it fetches and
// renders nothing, but keeps a history of loaded URLs and reports each load to its delegates, the
// end of the load coming later on the main looper.
package org.mozilla.geckoview;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class GeckoSession {
    final GeckoSessionSettings settings;
    private ProgressDelegate progressDelegate;
    private NavigationDelegate navigationDelegate;
    private boolean open;
    private final List<String> history = new ArrayList<>();
    private int index = -1;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable unfinishedLoad;

    public GeckoSession() {
        this(null);
    }

    public GeckoSession(GeckoSessionSettings settings) {
        this.settings = settings;
    }

    public ProgressDelegate getProgressDelegate() {
        return progressDelegate;
    }

    public void setProgressDelegate(ProgressDelegate delegate) {
        progressDelegate = delegate;
    }

    public NavigationDelegate getNavigationDelegate() {
        return navigationDelegate;
    }

    public void setNavigationDelegate(NavigationDelegate delegate) {
        navigationDelegate = delegate;
    }

    /**
     * Ignores the runtime and reopens without complaint; GeckoView throws IllegalStateException
     * when the session is already open.
     */
    public void open(GeckoRuntime runtime) {
        open = true;
    }

    public boolean isOpen() {
        return open;
    }

    public void close() {
        handler.removeCallbacks(unfinishedLoad);
        unfinishedLoad = null;
        open = false;
    }

    public void loadUri(String url) {
        history.subList(index + 1, history.size()).clear();
        history.add(url);
        index++;
        load();
    }

    public void goBack() {
        if (index > 0) {
            index--;
            load();
        }
    }

    public void goForward() {
        if (index < history.size() - 1) {
            index++;
            load();
        }
    }

    public void reload() {
        if (index >= 0) load();
    }

    /** Cancels an unfinished load, which then stops unsuccessfully. */
    public void stop() {
        if (unfinishedLoad == null) return;
        handler.removeCallbacks(unfinishedLoad);
        unfinishedLoad = null;
        if (progressDelegate != null) progressDelegate.onPageStop(this, false);
    }

    private void load() {
        handler.removeCallbacks(unfinishedLoad);
        String url = history.get(index);
        if (progressDelegate != null) progressDelegate.onPageStart(this, url);
        if (navigationDelegate != null) {
            navigationDelegate.onLocationChange(this, url, new ArrayList<>(), false);
            navigationDelegate.onCanGoBack(this, index > 0);
            navigationDelegate.onCanGoForward(this, index < history.size() - 1);
        }
        unfinishedLoad = () -> {
            unfinishedLoad = null;
            if (progressDelegate != null) {
                // Reports progress only as 100, just before a successful stop; GeckoView reports
                // progress as the page loads.
                progressDelegate.onProgressChange(this, 100);
                progressDelegate.onPageStop(this, true);
            }
        };
        handler.post(unfinishedLoad);
    }

    public interface ProgressDelegate {
        default void onPageStart(GeckoSession session, String url) {}

        default void onPageStop(GeckoSession session, boolean success) {}

        default void onProgressChange(GeckoSession session, int progress) {}
    }

    public interface NavigationDelegate {
        default void onLocationChange(GeckoSession session, String url,
                List<PermissionDelegate.ContentPermission> perms, boolean hasUserGesture) {}

        default void onCanGoBack(GeckoSession session, boolean canGoBack) {}

        default void onCanGoForward(GeckoSession session, boolean canGoForward) {}
    }

    public interface PermissionDelegate {
        class ContentPermission {}
    }
}
