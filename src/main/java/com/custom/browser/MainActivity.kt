/*
 * Runs a small browser screen in which a toolbar drives one GeckoSession shown in the main
 * GeckoView, while a bundled web extension can open its popup in a second session inside a hidden
 * container. onCreate must call initGeckoRuntime before it opens the page session or installs the
 * extension, because both read geckoRuntime. Session delegates push page progress, the current URL
 * and history state back into the toolbar. The extension's action delegate stores the latest
 * Action, which the extension button later clicks. The popup container's visibility is the shared
 * open/closed flag that the back button, back press and extension button all check first, and
 * hideExtensionPopup closes the popup session.
 */
package com.custom.browser

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import java.net.URLEncoder
import org.mozilla.geckoview.ContentBlocking
import org.mozilla.geckoview.GeckoResult
import org.mozilla.geckoview.GeckoRuntime
import org.mozilla.geckoview.GeckoRuntimeSettings
import org.mozilla.geckoview.GeckoSession
import org.mozilla.geckoview.GeckoSessionSettings
import org.mozilla.geckoview.GeckoView
import org.mozilla.geckoview.WebExtension

/**
 * Hosts one GeckoView page session plus an optional extension popup in a second session; both
 * sessions share the single runtime that the process's first onCreate creates.
 */
class MainActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "SecureHubBrowser"

        // Bundled extension directory URI inside the app assets
        private const val BUNDLED_EXTENSION_URI =
            "resource://android/assets/extensions/secure_hub/"

        // A process may hold only one runtime, so a recreated activity (e.g. after a rotation)
        // reuses it.
        private var sharedRuntime: GeckoRuntime? = null
    }

    // ── UI references ────────────────────────────────────────────────────
    private lateinit var geckoView: GeckoView
    /**
     * Main page session, created in onCreate and closed in onDestroy; navigation, reload and URL
     * entry all act on it.
     */
    private lateinit var geckoSession: GeckoSession
    /**
     * Assigned from sharedRuntime in initGeckoRuntime; it must be set before any session opens or
     * the extension installs, or the lateinit access throws.
     */
    private lateinit var geckoRuntime: GeckoRuntime

    // Popup GeckoView
    private lateinit var popupGeckoView: GeckoView

    // Toolbar widget references
    private lateinit var urlInput: EditText
    /**
     * Back and forward enabled state follows the session history through onCanGoBack and
     * onCanGoForward, and onBackPressed reads btnBack.isEnabled as its can-go-back flag.
     */
    private lateinit var btnBack: Button
    private lateinit var btnForward: Button
    private lateinit var btnReload: Button
    private lateinit var pageProgressBar: ProgressBar

    // Root container of popup GeckoView from activity_main.xml
    private lateinit var popupContainer: LinearLayout

    // Stores the current active action
    private var activeAction: WebExtension.Action? = null
    // Saves opened popup; so it can be closed when the popup is hidden
    private var popupSession: GeckoSession? = null

    /**
     * Set true in onPageStart and false in onPageStop; the reload button reads it to choose
     * between stop and reload.
     */
    private var isPageLoading = false

    // ────────────────────────────────────────────────────────────────────────
    // LIFECYCLE
    // ────────────────────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Initialize views
        btnBack = findViewById(R.id.btnBack)
        btnForward = findViewById(R.id.btnForward)
        btnReload = findViewById(R.id.btnReload)
        // These three buttons only need click listeners, so they stay local instead of becoming
        // fields.
        val btnGo = findViewById<Button>(R.id.btnGo)
        val btnExtension = findViewById<Button>(R.id.btnExtension)
        val btnClosePopup = findViewById<Button>(R.id.btnClosePopup)

        urlInput = findViewById(R.id.urlInput)
        pageProgressBar = findViewById(R.id.pageProgressBar)
        geckoView = findViewById(R.id.geckoView)

        // The container's visibility doubles as the popup's open/closed state for the back and
        // extension handlers.
        popupContainer = findViewById(R.id.extensionPopupContainer)
        popupGeckoView = findViewById(R.id.popupGeckoView)

        // Navigation buttons start disabled
        btnBack.isEnabled = false
        // Alpha 0.4 dims a disabled button; the history callbacks use the same 1f/0.4f pairing.
        btnBack.alpha = 0.4f
        btnForward.isEnabled = false
        btnForward.alpha = 0.4f

        // ── Runtime setup ───────────────────────────────────────────────
        initGeckoRuntime()

        // ── Session setup ────────────────────────────────────────────────
        val sessionSettings = GeckoSessionSettings.Builder()
            .useTrackingProtection(true)
            .viewportMode(GeckoSessionSettings.VIEWPORT_MODE_MOBILE)
            .displayMode(GeckoSessionSettings.DISPLAY_MODE_BROWSER)
            .build()

        // Delegates are attached before open and before the first loadUri, so callbacks from the
        // initial page already update the toolbar.
        geckoSession = GeckoSession(sessionSettings)
        setupSessionDelegates()
        geckoSession.open(geckoRuntime)
        geckoView.setSession(geckoSession)

        // ── Extension installation ───────────────────────────────────────
        installBundledExtension()

        // ── Buttons listener ─────────────────────────────────────────────
        btnGo.setOnClickListener {
            // Passes the raw text; loadEnteredUrl trims it and decides between a URL and a search.
            loadEnteredUrl(urlInput.text.toString())
        }

        // Returning true consumes the GO and DONE keyboard actions; any other action returns false
        // and gets default handling.
        urlInput.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_GO,
                EditorInfo.IME_ACTION_DONE -> {
                    loadEnteredUrl(urlInput.text.toString())
                    true
                }
                else -> false
            }
        }

        btnBack.setOnClickListener {
            // An open popup is closed first instead of navigating, the same order onBackPressed
            // uses.
            if (popupContainer.visibility == View.VISIBLE) {
                hideExtensionPopup()
            } else {
                geckoSession.goBack()
            }
        }

        btnForward.setOnClickListener { geckoSession.goForward() }

        btnReload.setOnClickListener {
            // The reload button doubles as stop while a page loads; the progress delegate swaps
            // its label between ✕ and ⟳.
            if (isPageLoading) {
                geckoSession.stop()
            } else {
                geckoSession.reload()
            }
        }

        btnExtension.setOnClickListener {
            triggerExtensionAction()
        }

        btnClosePopup.setOnClickListener {
            hideExtensionPopup()
        }

        // ── Initial page ─────────────────────────────────────────────────
        val initialUrl = "https://www.google.com"
        // The field and the session start on the same address; onPageStart and onLocationChange
        // overwrite the field later unless it has focus.
        urlInput.setText(initialUrl)
        geckoSession.loadUri(initialUrl)
    }

    // ────────────────────────────────────────────────────────────────────────
    // RUNTIME
    // ────────────────────────────────────────────────────────────────────────
    // - aboutConfigEnabled(true): enables the "about:config" page.
    //
    // - useMaxScreenDepth(true): uses the maximum screen color depth available.
    //
    // - antiTracking: blocks the listed tracker categories.
    //
    // - safeBrowsing(NONE): safe browsing checks are turned off.
    //
    // - cookieBehavior(ACCEPT_ALL): all cookies are accepted.
    //
    private fun initGeckoRuntime() {
        // Settings are built on every call but only take effect when no runtime exists yet; a
        // reused runtime keeps the settings it was created with.
        val settings = GeckoRuntimeSettings.Builder()
            .aboutConfigEnabled(true)
            .useMaxScreenDepth(true)
            .contentBlocking(
                ContentBlocking.Settings.Builder()
                    .antiTracking(
                        // TrackingProtection mask flags
                        ContentBlocking.AntiTracking.AD or          // Advertisements
                        ContentBlocking.AntiTracking.ANALYTIC or   // trackers and analytics
                        ContentBlocking.AntiTracking.TEST or       // Test trackers
                        ContentBlocking.AntiTracking.SOCIAL        // Social trackers
                    )
                    .safeBrowsing(
                        // Safe browsing flags
                        ContentBlocking.SafeBrowsing.NONE
                    )
                    .cookieBehavior(
                        // Cookie behaviour flags
                        ContentBlocking.CookieBehavior.ACCEPT_ALL
                    )
                    .build()
            )
            .build()

        // Create runtime, once per process
        geckoRuntime = sharedRuntime ?: GeckoRuntime.create(this, settings).also { sharedRuntime = it }
    }

    // ────────────────────────────────────────────────────────────────────────
    // SESSION DELEGATE
    // ────────────────────────────────────────────────────────────────────────

    private fun setupSessionDelegates() {
        // Each widget update is wrapped in runOnUiThread, which runs at once when already on the
        // main thread and otherwise posts to it.
        geckoSession.progressDelegate = object : GeckoSession.ProgressDelegate {
            override fun onPageStart(session: GeckoSession, url: String) {
                isPageLoading = true
                runOnUiThread {
                    pageProgressBar.visibility = View.VISIBLE
                    // Starting at 5 keeps the bar visibly non-empty before the first
                    // onProgressChange arrives.
                    pageProgressBar.progress = 5
                    btnReload.text = "✕"
                    // Skipped while the user is typing in the field, so their unfinished text is
                    // not replaced.
                    if (!urlInput.hasFocus()) urlInput.setText(url)
                }
            }

            override fun onPageStop(session: GeckoSession, success: Boolean) {
                isPageLoading = false
                runOnUiThread {
                    // Fills the bar to 100 and then hides it, whether the load succeeded or
                    // failed.
                    pageProgressBar.progress = 100
                    pageProgressBar.visibility = View.GONE
                    btnReload.text = "⟳"
                }
            }

            override fun onProgressChange(session: GeckoSession, progress: Int) {
                runOnUiThread { pageProgressBar.progress = progress }
            }
        }

        geckoSession.navigationDelegate = object : GeckoSession.NavigationDelegate {
            override fun onLocationChange(
                session: GeckoSession,
                url: String?,
                perms: MutableList<GeckoSession.PermissionDelegate.ContentPermission>,
                hasUserGesture: Boolean
            ) {
                runOnUiThread {
                    // A null URL leaves the field unchanged, as does a focused field.
                    if (url != null && !urlInput.hasFocus()) {
                        urlInput.setText(url)
                    }
                }
            }

            override fun onCanGoBack(session: GeckoSession, canGoBack: Boolean) {
                runOnUiThread {
                    btnBack.isEnabled = canGoBack
                    btnBack.alpha = if (canGoBack) 1f else 0.4f
                }
            }

            override fun onCanGoForward(session: GeckoSession, canGoForward: Boolean) {
                runOnUiThread {
                    btnForward.isEnabled = canGoForward
                    btnForward.alpha = if (canGoForward) 1f else 0.4f
                }
            }
        }
    }

    // ────────────────────────────────────────────────────────────────────────
    // EXTENSION INSTALLATION & ACTION DELEGATE
    // ────────────────────────────────────────────────────────────────────────

    private fun installBundledExtension() {
        // installBuiltIn returns a GeckoResult; accept takes one callback for the installed
        // extension and one for the failure.
        geckoRuntime.webExtensionController
            .installBuiltIn(BUNDLED_EXTENSION_URI)
            .accept(
                { extension: WebExtension? ->
                    if (extension == null) return@accept

                    // Falls back to a fixed name when the manifest metadata has none.
                    val displayName = extension.metaData.name ?: "Secure Hub"
                    Log.d(TAG, "Permanent extension registered: $displayName")

                    extension.setActionDelegate(object : WebExtension.ActionDelegate {

                        // ── onBrowserAction: Navigation bar extensions
                        override fun onBrowserAction(
                            ext: WebExtension,
                            session: GeckoSession?,
                            action: WebExtension.Action
                        ) {
                            // Stored so triggerExtensionAction can click it later; each new action
                            // replaces the previous one.
                            activeAction = action
                            Log.d(TAG, "onBrowserAction ready: title=${action.title}")
                        }

                        override fun onPageAction(
                            ext: WebExtension,
                            session: GeckoSession?,
                            action: WebExtension.Action
                        ) {
                            activeAction = action
                        }

                        override fun onTogglePopup(
                            ext: WebExtension,
                            action: WebExtension.Action
                        ): GeckoResult<GeckoSession>? {
                            // A toggle goes through the same open path, so the popup is only ever
                            // closed through hideExtensionPopup.
                            return onOpenPopup(ext, action)
                        }

                        // ── onOpenPopup: shows the extension popup in its own session
                        override fun onOpenPopup(
                            ext: WebExtension,
                            action: WebExtension.Action
                        ): GeckoResult<GeckoSession>? {
                            activeAction = action

                            // The empty result is returned at once and completed on the UI thread
                            // once the popup session exists and is attached to the popup view.
                            val result = GeckoResult<GeckoSession>()
                            runOnUiThread {
                                val popupSess = GeckoSession()
                                // Opened on the same runtime as the page session, because the
                                // process holds just one runtime.
                                popupSess.open(geckoRuntime)
                                popupGeckoView.setSession(popupSess)

                                // Kept so hideExtensionPopup and onDestroy can close this session
                                // later.
                                this@MainActivity.popupSession = popupSess // Save for cleanup

                                // Make container visible
                                popupContainer.visibility = View.VISIBLE

                                result.complete(popupSess)
                            }
                            return result
                        }
                    })

                    // Toasts must be shown from the main thread, so the notice is posted there.
                    runOnUiThread {
                        Toast.makeText(this@MainActivity, "⚡ $displayName active", Toast.LENGTH_SHORT).show()
                    }
                },
                { error ->
                    Log.e(TAG, "Failed to load Secure Hub: ${error?.message}", error)
                }
            )
    }

    // ────────────────────────────────────────────────────────────────────────
    // MAIN TRIGGER | OPEN POPUP
    // ────────────────────────────────────────────────────────────────────────

    private fun triggerExtensionAction() {
        // The extension button works as a toggle: a visible popup is hidden instead of clicked
        // again.
        if (popupContainer.visibility == View.VISIBLE) {
            hideExtensionPopup()
            return
        }

        // activeAction stays null until the extension's delegate receives onBrowserAction,
        // onPageAction or onOpenPopup, so early taps only get the toast.
        if (activeAction != null) {
            Log.d(TAG, "Triggering Secure Hub action...")
            // click asks the extension to run its action, which can lead to the onOpenPopup or
            // onTogglePopup callbacks above.
            activeAction?.click()
        } else {
            Toast.makeText(this, "Starting Secure Hub, please tap again in a second...", Toast.LENGTH_SHORT).show()
        }
    }

    private fun hideExtensionPopup() {
        // The container is hidden first, then the session is closed and cleared, so later calls
        // and onDestroy find nothing left to close.
        popupContainer.visibility = View.GONE
        // Closing popupSession to free up memory
        popupSession?.close()
        popupSession = null
    }

    // ────────────────────────────────────────────────────────────────────────
    // URL MANAGEMENT
    // ────────────────────────────────────────────────────────────────────────

    private fun loadEnteredUrl(rawInput: String) {
        val input = rawInput.trim()
        // Blank or whitespace-only input loads nothing.
        if (input.isEmpty()) return
        val finalUrl = when {
            input.startsWith("http://") || input.startsWith("https://") -> input
            // A dot without spaces counts as a host name; input with a space goes to search even
            // when it contains a dot.
            input.contains(".") && !input.contains(" ") -> "https://$input"
            else -> "https://www.google.com/search?q=${URLEncoder.encode(input, "UTF-8")}"
        }
        // Loaded into the main session only; the popup session never receives typed URLs.
        geckoSession.loadUri(finalUrl)
    }

    // ────────────────────────────────────────────────────────────────────────
    // BACKPRESS HANDLING
    // ────────────────────────────────────────────────────────────────────────

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Order of precedence: close the popup, then go back in history, then fall back to the
        // default back handling.
        if (popupContainer.visibility == View.VISIBLE) {
            hideExtensionPopup()
        } else if (btnBack.isEnabled) {
            geckoSession.goBack()
        } else {
            super.onBackPressed()
        }
    }

    // ────────────────────────────────────────────────────────────────────────
    // Free Up Memory
    // ────────────────────────────────────────────────────────────────────────

    override fun onDestroy() {
        // The popup session is closed before the page session, and the runtime itself stays open
        // so a recreated activity can reuse it.
        popupSession?.close()
        geckoSession.close()
        super.onDestroy()
    }
}
