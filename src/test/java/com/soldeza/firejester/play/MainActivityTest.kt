/*
 * Tests MainActivity end to end under Robolectric. Robolectric's WebView loads nothing, so each
 * test calls the WebView's client callbacks by hand through its shadow. startMain and request
 * build the inputs. Covered are the WebView setup and first URL, recreation, new intents, pause,
 * resume and destroy, and the host check for the JavaScript bridge. Also covered are sign-up
 * logging, links handed to other apps, popup windows and the progress bar.
 */
package com.soldeza.firejester.play

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import app.webview.EventTrackerBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboWebSettings
import org.robolectric.shadows.ShadowLog

/** Starts MainActivity as Android does, with [url] as its extra_url when given. */
fun startMain(url: String? = null): ActivityController<MainActivity> {
    val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
    if (url != null) intent.putExtra("extra_url", url)
    // setup() runs the activity through create, start and resume, so it is visible when returned.
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
}

/**
 * A main-frame GET with a user gesture and no headers, the shape shouldOverrideUrlLoading receives
 * for a tapped link.
 */
fun request(url: String): WebResourceRequest = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startLoadsTheExtraUrlElseTheDefaultPageWithTheWebViewSetUp() {
        // The default user agent contains "; wv"; the check below expects only that part removed
        // and the rest kept.
        RoboWebSettings.setDefaultUserAgentOverride("Mozilla/5.0 (Linux; Android 15; wv) Chrome/131")
        val activity = startMain("https://example.com/page").get()
        val webView = shadowOf(activity.webView)
        assertEquals("https://example.com/page", webView.lastLoadedUrl)
        val settings = activity.webView.settings
        assertEquals("Mozilla/5.0 (Linux; Android 15) Chrome/131", settings.userAgentString)
        assertTrue(settings.javaScriptEnabled && settings.domStorageEnabled && settings.supportMultipleWindows())
        assertTrue(settings.javaScriptCanOpenWindowsAutomatically && settings.useWideViewPort)
        // File access, content access and the gesture requirement for media playback must all be
        // off.
        assertFalse(settings.allowFileAccess || settings.allowContentAccess || settings.mediaPlaybackRequiresUserGesture)
        assertEquals(1, settings.mixedContentMode)
        assertTrue(CookieManager.getInstance().acceptCookie())
        assertTrue(webView.webViewClient is app.webview.MainWebViewClient)
        assertTrue(webView.webChromeClient is app.webview.MainWebChromeClient)
        assertEquals(activity.webView, activity.findViewById<WebView>(2131231212))

        // A second activity with no extra_url loads the default page.
        assertEquals("https://example.com/", shadowOf(startMain().get().webView).lastLoadedUrl)
    }

    @Test
    fun recreationRestoresTheWebViewStateAndTheLoadedUrl() {
        val controller = startMain()
        val activity = controller.get()
        // Two history entries and a finished page give a current URL and a back step to restore.
        shadowOf(activity.webView).pushEntryToHistory("https://example.com/a")
        shadowOf(activity.webView).pushEntryToHistory("https://example.com/b")
        shadowOf(activity.webView).webViewClient.onPageFinished(activity.webView, "https://example.com/b")

        // recreate destroys and rebuilds the activity from its saved state. The new one keeps the
        // finished URL and the back history.
        val recreated = controller.recreate().get()
        assertEquals("https://example.com/b", recreated.currentUrl)
        assertEquals("https://example.com/b", recreated.webView.copyBackForwardList().currentItem!!.url)
        assertTrue(recreated.webView.canGoBack())
    }

    @Test
    fun aNewIntentLoadsItsUrlAndOneWithoutLeavesThePage() {
        val controller = startMain()
        // A new intent with extra_url loads it and updates currentUrl.
        controller.newIntent(Intent().putExtra("extra_url", "https://example.com/new"))
        assertEquals("https://example.com/new", shadowOf(controller.get().webView).lastLoadedUrl)
        assertEquals("https://example.com/new", controller.get().currentUrl)

        // An intent without extra_url changes neither the loaded URL nor currentUrl.
        controller.newIntent(Intent().putExtra("other", "https://example.com/other"))
        assertEquals("https://example.com/new", shadowOf(controller.get().webView).lastLoadedUrl)
        assertEquals("https://example.com/new", controller.get().currentUrl)
    }

    @Test
    fun pauseAndResumeReachTheWebViewAndDestroyTearsDownBothWebViews() {
        val controller = startMain()
        val activity = controller.get()
        val webView = activity.webView
        controller.pause()
        assertTrue(shadowOf(webView).wasOnPauseCalled())
        controller.resume()
        assertTrue(shadowOf(webView).wasOnResumeCalled())

        // A popup WebView set on the activity must be destroyed and cleared along with the main
        // one.
        val popup = WebView(activity)
        activity.popupWebView = popup
        // Destroy also detaches the main WebView from its parent.
        controller.pause().stop().destroy()
        assertTrue(shadowOf(popup).wasDestroyCalled())
        assertNull(activity.popupWebView)
        assertTrue(shadowOf(webView).wasDestroyCalled())
        assertNull(webView.parent)
    }

    @Test
    fun theBridgeIsAttachedOnlyOnAnAllowedHostOrItsSubdomains() {
        val activity = startMain().get()
        val webView = shadowOf(activity.webView)
        // The host match ignores case and accepts subdomains. A host that only ends in the same
        // letters with no dot before them is refused, and a URL with no host gets no bridge.
        for ((url, attached) in listOf(
            "https://api.Example.com/x" to true,
            "https://badexample.com/" to false,
            "https://example.com/" to true,
            "about:blank" to false
        )) {
            // Each page start decides again, so a later failing page takes the bridge off and
            // clears bridgeAttached.
            webView.webViewClient.onPageStarted(activity.webView, url, null)
            assertEquals(url, attached, webView.getJavascriptInterface("AppBridge") is EventTrackerBridge)
            assertEquals(url, attached, activity.bridgeAttached)
        }
        assertEquals("", EventTrackerBridge(activity).getAppsFlyerUID())
    }

    @Test
    fun aFinishedSignUpPageIsLoggedAsARegistration() {
        val activity = startMain().get()
        val client = shadowOf(activity.webView).webViewClient
        // A URL with no keyword only updates currentUrl and logs nothing.
        client.onPageFinished(activity.webView, "https://example.com/about")
        assertEquals("https://example.com/about", activity.currentUrl)
        assertTrue(ShadowLog.getLogsForTag("URLEventMonitor").isEmpty())

        // "SignUp" matches the lowercase keyword "signup", so the URL is compared without regard
        // to case; exactly one log line is written.
        client.onPageFinished(activity.webView, "https://example.com/account?step=SignUp")
        assertEquals(
            listOf("Registration detected: https://example.com/account?step=SignUp"),
            ShadowLog.getLogsForTag("URLEventMonitor").map { it.msg }
        )
    }

    @Test
    fun linksForOtherAppsLeaveTheWebViewAndWebLinksStay() {
        val activity = startMain().get()
        val client = shadowOf(activity.webView).webViewClient
        // Each non-web scheme is overridden and started as ACTION_VIEW with the URL as its data.
        for (url in listOf("tel:+123", "mailto:a@example.com", "sms:123", "whatsapp://send?text=hi", "tg://resolve?domain=a")) {
            assertTrue(url, client.shouldOverrideUrlLoading(activity.webView, request(url)))
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, started.action)
            assertEquals(Uri.parse(url), started.data)
        }

        // An intent: URI that carries a component, a selector and grant flags.
        val named = Intent(Intent.ACTION_VIEW, Uri.parse("zxing://scan/"))
            .setComponent(ComponentName("com.other", "com.other.Scan"))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_PREFIX_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        named.selector = Intent(Intent.ACTION_MAIN)
        // The started intent keeps the data and gains CATEGORY_BROWSABLE. It loses the component,
        // the selector and every flag but NEW_TASK.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request(named.toUri(Intent.URI_INTENT_SCHEME))))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Uri.parse("zxing://scan/"), started.data)
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE))
        assertNull(started.component)
        assertNull(started.selector)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags)

        // An intent: URI that fails to parse is still overridden, starts nothing and is logged
        // under MainActivity.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("intent:#Intent;launchFlags=bad;end")))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(
            "Cannot open intent: intent:#Intent;launchFlags=bad;end",
            ShadowLog.getLogsForTag("MainActivity").last().msg
        )

        // An https URL is not overridden, so the WebView loads it itself and nothing is started.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, request("https://example.com/next")))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun aPopupsFirstNavigationLoadsInTheMainWebView() {
        val activity = startMain().get()
        val chrome = shadowOf(activity.webView).webChromeClient
        // Each onCreateWindow hands the transport a new WebView, which becomes popupWebView.
        fun open(): WebView {
            val transport = activity.webView.WebViewTransport()
            assertTrue(chrome.onCreateWindow(activity.webView, false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, transport)))
            assertSame(transport.webView, activity.popupWebView)
            return transport.webView
        }
        val first = open()
        val second = open()
        // Opening a second popup destroys the first, so only one exists at a time.
        assertTrue(shadowOf(first).wasDestroyCalled())
        assertFalse(shadowOf(second).wasDestroyCalled())

        // The popup's first navigation is overridden and loaded in the main WebView. The popup is
        // then destroyed and cleared.
        assertTrue(shadowOf(second).webViewClient.shouldOverrideUrlLoading(second, request("https://example.com/popup")))
        assertEquals("https://example.com/popup", shadowOf(activity.webView).lastLoadedUrl)
        assertTrue(shadowOf(second).wasDestroyCalled())
        assertNull(activity.popupWebView)
    }

    @Test
    fun theProgressBarShowsTheProgressUntilItIsDone() {
        val activity = startMain().get()
        val chrome = shadowOf(activity.webView).webChromeClient
        // Below 100 the bar shows the value; at 100 it is hidden with GONE.
        chrome.onProgressChanged(activity.webView, 40)
        assertEquals(40, activity.progressBar.progress)
        assertEquals(View.VISIBLE, activity.progressBar.visibility)
        chrome.onProgressChanged(activity.webView, 100)
        assertEquals(View.GONE, activity.progressBar.visibility)
    }
}
