package app.webview

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.soldeza.firejester.play.MainActivity

class PopupWebViewClient(
    val activity: MainActivity,
    val popupView: WebView
) : WebViewClient() {

    /**
     * The popup's first navigation is loaded in the main WebView instead. Then the popup is
     * destroyed and popupWebView cleared, so onCreateWindow won't destroy it again.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val urlString = request?.url?.toString()

        if (urlString != null) {
            activity.webView.loadUrl(urlString)
            this.popupView.destroy()
            activity.popupWebView = null
            return true
        }
        return false
    }
}
