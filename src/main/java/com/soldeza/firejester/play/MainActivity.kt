/*
 * Hosts a WebView that loads a URL taken from the launch intent, from saved state, or from a fixed
 * default, and attaches its own WebView and Chrome clients and a back callback. The lifecycle
 * overrides keep the WebView paused, resumed and destroyed in step with the activity, and cookies
 * are flushed on each pause. onSaveInstanceState and onCreate work as a pair to restore history
 * and the recorded URL. onNewIntent loads a new URL into the same instance. updateJsBridge adds or
 * removes the "AppBridge" JavaScript interface as the page host changes.
 */
package com.soldeza.firejester.play

import X0.e_2
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.activity.result.c_2
import androidx.fragment.app.z_2
import app.content.ContentCallback
import app.content.WebSettingsHelper
import e.g
import java.util.Locale
import app.webview.EventTrackerBridge
import app.webview.MainWebChromeClient
import app.webview.MainWebViewClient
import app.webview.OnBackPressedCallback

public class MainActivity : g() {
    public lateinit var webView: WebView

    public lateinit var progressBar: ProgressBar

    public var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * The request key joins "activity_rq#" with a counter value taken once per instance, so each
     * instance gets a different key.
     */
    public val fileChooserLauncher: c_2 = k.c("activity_rq#" + j_3.getAndIncrement(), this, z_2(2), ContentCallback(this))

    /**
     * Tracks whether "AppBridge" is currently added, so updateJsBridge adds and removes it at most
     * once per change.
     */
    public var bridgeAttached: Boolean = false

    public var currentUrl: String? = null

    /**
     * Destroyed and cleared in onDestroy along with the main WebView.
     */
    public var popupWebView: WebView? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(2131427356)
        this.webView = this.findViewById(2131231212)
        this.progressBar = this.findViewById(2131231073)
        val cookieManager: CookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Third-party cookies are accepted only for this WebView.
        cookieManager.setAcceptThirdPartyCookies(this.webView, true)
        val settings: WebSettings = this.webView.getSettings()
        settings.setJavaScriptEnabled(true)
        settings.setDomStorageEnabled(true)
        settings.setDatabaseEnabled(true)
        settings.setSupportMultipleWindows(true)
        settings.setJavaScriptCanOpenWindowsAutomatically(true)
        settings.setLoadWithOverviewMode(true)
        settings.setUseWideViewPort(true)
        // File and content URLs are blocked, and mixed content is refused below.
        settings.setAllowFileAccess(false)
        settings.setAllowContentAccess(false)
        settings.setMediaPlaybackRequiresUserGesture(false)
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW)
        settings.setCacheMode(WebSettings.LOAD_DEFAULT)
        settings.setSupportZoom(true)
        settings.setBuiltInZoomControls(true)
        settings.setDisplayZoomControls(false)
        if (Build.VERSION.SDK_INT >= 26) {
            WebSettingsHelper.configure(settings)
        }
        val ua: String = settings.getUserAgentString()
        settings.setUserAgentString(e_2.E0(ua, "; wv", ""))
        this.webView.setWebViewClient(MainWebViewClient(this))
        this.webView.setWebChromeClient(MainWebChromeClient(this))
        this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        this.h().addCallback(this, OnBackPressedCallback(this))
        Log.d("EventTracker", "trackFirstOpen skipped: AppsFlyer not configured in base APK")
        // URL order: the intent extra, then the saved "loaded_url", then the fixed default, so a
        // restart without the extra reuses the last recorded URL.
        var url: String? = this.getIntent().getStringExtra("extra_url")
        if (url == null) {
            url = if (savedInstanceState != null) savedInstanceState.getString("loaded_url") else null
            if (url == null) url = "https://example.com/"
        }
        this.currentUrl = url
        Log.d("MainActivity", "Loading URL: " + url)
        // With saved state, restoreState brings back history in place of loadUrl, and url is only
        // recorded in currentUrl.
        if (savedInstanceState != null) {
            this.webView.restoreState(savedInstanceState)
        } else {
            this.webView.loadUrl(url)
        }
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        this.webView.saveState(outState)
        // Written under the same key that onCreate reads, and skipped when currentUrl is null.
        this.currentUrl?.let { outState.putString("loaded_url", it) }
    }

    public override fun onPause() {
        super.onPause()
        this.webView.onPause()
        // Flushing on pause writes cookies to storage before the process can be stopped.
        CookieManager.getInstance().flush()
    }

    public override fun onResume() {
        super.onResume()
        this.webView.onResume()
    }

    public override fun onDestroy() {
        this.popupWebView?.destroy()
        this.popupWebView = null
        (this.webView.getParent() as? ViewGroup)?.removeView(this.webView)
        this.webView.destroy()
        super.onDestroy()
    }

    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val newUrl: String? = intent?.getStringExtra("extra_url")
        // An intent without the extra leaves the current page and currentUrl unchanged.
        newUrl?.let { url ->
            this.currentUrl = url
            this.webView.loadUrl(url)
        }
    }

    public companion object {
        public const val DEFAULT_FLAGS: Int = 0

        // Exposes the AppBridge interface only while the page's host is an allowed host or one of its subdomains.
        @JvmStatic
        public fun updateJsBridge(activity: MainActivity, url: String?) {
            // Hosts are lowercased with Locale.ROOT so the match ignores case and the device
            // locale; a null url or host matches nothing.
            val host: String? = if (url != null) Uri.parse(url).getHost()?.lowercase(Locale.ROOT) else null
            val trusted: Boolean = host != null && App.allowedHosts.any { allowedHost ->
                val normalizedHost = allowedHost.lowercase(Locale.ROOT)
                // With allowed host "site.org", the hosts "site.org" and "m.site.org" match, but
                // "badsite.org" does not because of the leading dot.
                host == normalizedHost || host.endsWith("." + normalizedHost)
            }
            // Calls that leave the match state unchanged do nothing, so the interface is never
            // added twice.
            if (trusted && !activity.bridgeAttached) {
                activity.webView.addJavascriptInterface(EventTrackerBridge(activity), "AppBridge")
                activity.bridgeAttached = true
                Log.d("MainActivity", "JS bridge ATTACHED for " + url)
            } else if (!trusted && activity.bridgeAttached) {
                activity.webView.removeJavascriptInterface("AppBridge")
                activity.bridgeAttached = false
                Log.d("MainActivity", "JS bridge DETACHED for " + url)
            }
        }
    }
}
