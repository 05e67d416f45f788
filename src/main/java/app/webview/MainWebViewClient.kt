/*
 * Handles page lifecycle and link routing for MainActivity's WebView. Both page start and page
 * finish refresh the activity's JavaScript bridge. Page finish also records currentUrl, flushes
 * cookies and checks the URL against RegistrationKeywords, only logging on a match. Links with
 * certain schemes open in other apps, intent: URIs are launched with their targeting and grant
 * flags reduced, and everything else loads in the WebView.
 */
package app.webview

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.soldeza.firejester.play.MainActivity
import java.util.Locale

class MainWebViewClient(
    val activity: MainActivity
) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        activity.currentUrl = url

        MainActivity.updateJsBridge(activity, url)
        // Flushing on each finished page writes cookies to persistent storage right away.
        CookieManager.getInstance().flush()

        if (!url.isNullOrEmpty()) {
            // Locale.ROOT keeps lowercasing independent of the device locale. A keyword found
            // anywhere in the URL, including path or query, counts, and the first hit ends the
            // loop.
            val lowerCase = url.lowercase(Locale.ROOT)
            var matchesRegistration = false

            for (keyword in RegistrationKeywords.keywords) {
                if (lowerCase.contains(keyword)) {
                    matchesRegistration = true
                    break
                }
            }

            if (matchesRegistration) {
                Log.d("URLEventMonitor", "Registration detected: " + url)
                Log.d("EventTracker", "trackRegistration skipped: AppsFlyer not configured in base APK")
            }
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        MainActivity.updateJsBridge(activity, url)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A request without a URL returns false, so the WebView handles it itself.
        val url = request?.url?.toString() ?: return false
        val urlString =
            if (url.startsWith("tel:") ||
                url.startsWith("mailto:") ||
                url.startsWith("sms:") ||
                url.startsWith("whatsapp:") ||
                url.startsWith("tg:")
            ) url
            else {
                if (url.startsWith("intent:")) {
                    try {
                        val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        // Only BROWSABLE activities may receive the intent, the explicit component
                        // and selector are dropped, and the four URI-grant flags are masked off.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.component = null
                        intent.selector = null
                        intent.flags = intent.flags and (
                            Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
                            ).inv()
                        this.activity.startActivity(intent)
                    } catch (e: Exception) {
                        Log.e("MainActivity", "Cannot open intent: " + url, e)
                    }
                    // Returns true even when startActivity fails, so an intent: URI is never
                    // loaded in the WebView.
                    return true
                }
                return false
            }
        try {
            this.activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(urlString)))
        } catch (e: Exception) {
            Log.e("MainActivity", "Cannot open: " + urlString, e)
        }
        return true
    }
}
