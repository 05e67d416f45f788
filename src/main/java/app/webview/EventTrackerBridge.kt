/*
 * Exposes three methods to JavaScript running in the WebView. The two event callbacks only write a
 * debug log and ignore their arguments, and the UID getter always returns an empty string.
 */
package app.webview

import android.util.Log
import android.webkit.JavascriptInterface
import com.soldeza.firejester.play.MainActivity

class EventTrackerBridge(
    val activity: MainActivity
) {

    @JavascriptInterface
    fun onDeposit(amount: String, currency: String) {
        Log.d("EventTracker", "trackPurchase skipped: AppsFlyer not configured in base APK")
    }

    @JavascriptInterface
    fun onRegistration() {
        Log.d("EventTracker", "trackRegistration skipped: AppsFlyer not configured in base APK")
    }

    @JavascriptInterface
    fun getAppsFlyerUID(): String {
        return ""
    }
}
