/*
 * Robolectric tests that drive MainActivity through its views and check what a user would see: the
 * URL bar text, the progress bar, the reload button's symbol, the state of the back and forward
 * buttons, and the extension popup. JUnit makes a new test instance for each test, so each test
 * gets its own activity and view lookups from the field initializers. The GeckoSession here calls
 * its delegates as soon as a load starts but posts the end of the load to the main looper. A page
 * therefore stays loading until idle() runs that task, and assertions before and after idle() see
 * the two states.
 */
package com.custom.browser

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mozilla.geckoview.GeckoView
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /** Started as Android starts the app: through the launcher intent of the manifest. */
    private val launch = RuntimeEnvironment.getApplication().packageManager
        .getLaunchIntentForPackage("com.custom.browser")!!
    /**
     * setup() takes the activity through create, start and resume; tests begin with the first page
     * already loaded and the progress bar gone.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
    private val activity = controller.get()
    private val urlInput = activity.findViewById<EditText>(R.id.urlInput)
    private val progressBar = activity.findViewById<ProgressBar>(R.id.pageProgressBar)
    private val btnBack = activity.findViewById<Button>(R.id.btnBack)
    private val btnForward = activity.findViewById<Button>(R.id.btnForward)
    private val btnReload = activity.findViewById<Button>(R.id.btnReload)
    private val btnExtension = activity.findViewById<Button>(R.id.btnExtension)
    private val popupContainer = activity.findViewById<View>(R.id.extensionPopupContainer)
    private val popupView = activity.findViewById<GeckoView>(R.id.popupGeckoView)

    /**
     * Runs the tasks queued on the main looper, among them the pending end of a load, which then
     * reports progress 100 and a successful stop.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Types [text] into the URL bar and taps Go, leaving the page loading; returns the URL bar's text. */
    private fun go(text: String): String {
        urlInput.setText(text)
        activity.findViewById<Button>(R.id.btnGo).performClick()
        // Read right after the click: onLocationChange comes when the load starts, so the URL bar
        // already holds the resolved URL.
        return urlInput.text.toString()
    }

    private fun assertNavigation(button: Button, enabled: Boolean) {
        assertEquals(enabled, button.isEnabled)
        // A disabled navigation button is also dimmed to alpha 0.4, and an enabled one is fully
        // opaque.
        assertEquals(if (enabled) 1f else 0.4f, button.alpha)
    }

    @Test
    fun startShowsFirstPageWithNavigationDisabled() {
        // Guards the launch path: the launcher intent must resolve to MainActivity itself.
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        assertEquals("https://www.google.com", urlInput.text.toString())
        assertEquals(View.GONE, progressBar.visibility)
        assertNavigation(btnBack, false)
        assertNavigation(btnForward, false)
        // A rotation recreates the activity in the same process.
        val recreated = controller.recreate().get()
        assertEquals("https://www.google.com", recreated.findViewById<EditText>(R.id.urlInput).text.toString())
    }

    @Test
    fun startInstallsBundledExtension() {
        // Checked without idle(), so the toast must already have been shown during setup();
        // installBuiltIn here completes before it returns, so its callback runs at once.
        assertEquals("⚡ Secure Hub active", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun urlBarLoadsUrlsDomainsAndSearchesButNotBlanks() {
        // Surrounding spaces are trimmed but the inner one is kept, and text that already has a
        // scheme is loaded as typed.
        assertEquals("http://example.org/a b", go("  http://example.org/a b "))
        assertEquals("https://example.org", go("example.org"))
        // Queries are form-encoded: spaces become + and & becomes %26.
        assertEquals("https://www.google.com/search?q=kotlin+%26+gecko", go("kotlin & gecko"))
        // A domain followed by more words is searched for, not opened.
        assertEquals("https://www.google.com/search?q=example.org+x", go("example.org x"))
        urlInput.setText("example.net")
        // Both the Go and the Done keyboard actions submit the URL bar.
        urlInput.onEditorAction(EditorInfo.IME_ACTION_GO)
        assertEquals("https://example.net", urlInput.text.toString())
        urlInput.setText("example.com")
        urlInput.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals("https://example.com", urlInput.text.toString())
        // Finishes the pending loads so that the progress bar is hidden before the blank input is
        // tried.
        idle()
        // Blank input starts no load: the text stays as typed and the progress bar stays hidden.
        assertEquals("   ", go("   "))
        assertEquals(View.GONE, progressBar.visibility)
    }

    @Test
    fun progressShowsWhileLoadingAndHidesWhenStopped() {
        go("example.org")
        assertEquals(View.VISIBLE, progressBar.visibility)
        // Shows 5 as soon as the page starts, before the session's only progress report, 100,
        // which comes with the end of the load.
        assertEquals(5, progressBar.progress)
        // While a page loads, the reload button shows ✕ and acts as stop.
        assertEquals("✕", btnReload.text.toString())
        idle()
        assertEquals(View.GONE, progressBar.visibility)
        assertEquals("⟳", btnReload.text.toString())
    }

    @Test
    fun urlBarKeepsTypingWhileFocused() {
        urlInput.requestFocus()
        urlInput.setText("half typed")
        // The reload fires onLocationChange, yet the focused URL bar keeps the half-typed text.
        btnReload.performClick()
        assertEquals("half typed", urlInput.text.toString())
        idle()
        // Once focus leaves the URL bar, the next reload's location change rewrites the bar to the
        // page URL.
        btnReload.requestFocus()
        btnReload.performClick()
        assertEquals("https://www.google.com", urlInput.text.toString())
    }

    @Test
    fun backAndForwardMoveThroughHistory() {
        go("example.org")
        assertNavigation(btnBack, true)
        assertNavigation(btnForward, false)
        // Goes back without idle(): the unfinished load of example.org is dropped, and the URL bar
        // and buttons change as soon as the back load starts.
        btnBack.performClick()
        assertEquals("https://www.google.com", urlInput.text.toString())
        assertNavigation(btnBack, false)
        assertNavigation(btnForward, true)
        btnForward.performClick()
        assertEquals("https://example.org", urlInput.text.toString())
    }

    @Test
    fun reloadStopsLoadingPageElseReloads() {
        go("example.org")
        // The page is still loading, so this click stops it.
        btnReload.performClick()
        assertEquals(View.GONE, progressBar.visibility)
        assertEquals("⟳", btnReload.text.toString())
        // The page is now stopped, so the same button reloads the same URL, and it starts loading
        // again.
        btnReload.performClick()
        assertEquals(View.VISIBLE, progressBar.visibility)
        assertEquals("https://example.org", urlInput.text.toString())
    }

    @Test
    fun extensionButtonOpensPopupAndEachCloseHidesIt() {
        go("example.org")
        // Each pass closes the popup a different way: a second tap on the extension button, the
        // popup's own close button, or the Back button.
        for (close in listOf(btnExtension, activity.findViewById(R.id.btnClosePopup), btnBack)) {
            btnExtension.performClick()
            // Read after each opening, so that the session checked for closing is the one shown in
            // this pass.
            val popup = popupView.session
            assertEquals(View.VISIBLE, popupContainer.visibility)
            assertTrue(popup.isOpen)
            close.performClick()
            assertEquals(View.GONE, popupContainer.visibility)
            assertFalse(popup.isOpen)
        }
        // Back only closed the popup and left the page where it was.
        assertEquals("https://example.org", urlInput.text.toString())
    }

    @Test
    fun backKeyClosesPopupThenGoesBackThenLeaves() {
        go("example.org")
        btnExtension.performClick()
        // The first Back closes the popup and keeps the page. The second goes back in history, and
        // the third, with no earlier page left, finishes the activity.
        activity.onBackPressed()
        assertEquals(View.GONE, popupContainer.visibility)
        assertEquals("https://example.org", urlInput.text.toString())
        activity.onBackPressed()
        assertEquals("https://www.google.com", urlInput.text.toString())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun closingAppClosesPopupAndPageSessions() {
        btnExtension.performClick()
        val popup = popupView.session
        val page = activity.findViewById<GeckoView>(R.id.geckoView).session
        // The popup runs in its own session, separate from the page's.
        assertNotSame(page, popup)
        // Destroying the activity has to close both sessions.
        controller.pause().stop().destroy()
        assertFalse(popup.isOpen)
        assertFalse(page.isOpen)
    }
}
