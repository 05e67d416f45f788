/*
 * Handles popup windows, the loading progress bar and file uploads for MainActivity's WebView.
 * State is shared with the activity through popupWebView and filePathCallback. ContentCallback
 * answers and clears the callback when the chooser returns, and PopupWebViewClient clears
 * popupWebView after moving a popup's first navigation to the main view. Each new popup or chooser
 * request first disposes of the previous one.
 */
package app.webview

import android.net.Uri
import android.os.Message
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.result.g
import androidx.fragment.app.z_2
import com.soldeza.firejester.play.MainActivity

class MainWebChromeClient(
    val activity: MainActivity
) : WebChromeClient() {

    override fun onCreateWindow(
        view: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?
    ): Boolean {
        val previousPopup = activity.popupWebView
        if (previousPopup != null) {
            previousPopup.destroy()
        }

        val popupWebView = WebView(activity)
        popupWebView.webViewClient = PopupWebViewClient(activity, popupWebView)

        // If the message carries no WebViewTransport, the popup is still stored and true is
        // returned, but the page never receives the new WebView.
        val transport =
            resultMsg?.obj as? WebView.WebViewTransport

        transport?.setWebView(popupWebView)
        resultMsg?.sendToTarget()

        activity.popupWebView = popupWebView
        return true
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        activity.progressBar.progress = newProgress
        // For example, 40 shows the bar filled to 40, while 100 hides it.
        val visibility =
            if (newProgress < 100) View.VISIBLE else View.GONE

        activity.progressBar.visibility = visibility
    }

    override fun onShowFileChooser(
        webView: WebView?,
        callback: ValueCallback<Array<Uri>>?,
        params: FileChooserParams?
    ): Boolean {
        // A pending callback is answered with null first, so the earlier request is not left
        // waiting forever.
        activity.filePathCallback?.onReceiveValue(null)
        activity.filePathCallback = callback

        val intent = params?.createIntent()
        if (intent != null) {
            // Launches the file chooser through the activity result registry.
            val launcher = activity.fileChooserLauncher
            val registry: g = launcher.g
            val key = launcher.e
            val requestCode = registry.b_2.get(key)
            val contract: z_2 = launcher.f
            // An unregistered key throws before registry.d is touched.
            if (requestCode == null) {
                throw IllegalStateException(
                    "Attempting to launch an unregistered ActivityResultLauncher with contract " +
                        contract + " and input " + intent +
                        ". You must ensure the ActivityResultLauncher is registered before calling launch()."
                )
            }
            // The key is removed again if registry.b throws, so a failed launch leaves no entry
            // behind, and the exception still propagates.
            registry.d.add(key)
            try {
                registry.b(requestCode, contract, intent)
            } catch (e: Exception) {
                registry.d.remove(key)
                throw e
            }
        } else {
            activity.filePathCallback?.onReceiveValue(null)
            activity.filePathCallback = null
        }

        return true
    }
}
