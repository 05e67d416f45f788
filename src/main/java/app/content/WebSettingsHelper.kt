package app.content

import android.webkit.WebSettings

/** The WebSettings calls that need API 26. */
object WebSettingsHelper {
    @JvmStatic
    fun configure(settings: WebSettings) {
        settings.safeBrowsingEnabled = true
    }
}
