package com.soldeza.firejester.play

import android.content.Intent
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start, not a test: Android's part under Robolectric. Starts MainActivity with -Durl as its
 * extra_url (none: no extra), lets the WebView load the page as a real one would, and prints what
 * the activity loaded and set up. `mvn -q test -Dtest=Launch -Durl=https://example.com/`
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        System.getProperty("url")?.takeIf { it.isNotEmpty() }?.let { intent.putExtra("extra_url", it) }
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Robolectric's WebView loads nothing: the page's callbacks come here, in a real WebView's order.
        val webView = shadowOf(activity.webView)
        val url = webView.lastLoadedUrl
        webView.webViewClient.onPageStarted(activity.webView, url, null)
        webView.webChromeClient.onProgressChanged(activity.webView, 100)
        webView.webViewClient.onPageFinished(activity.webView, url)
        println("Loaded: " + url)
        println("User agent: " + activity.webView.settings.userAgentString)
        println("JS bridge attached: " + activity.bridgeAttached)
        println("Progress bar shown: " + (activity.progressBar.visibility == View.VISIBLE))
    }
}
