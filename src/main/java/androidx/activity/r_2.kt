/*
 * Builds the API 34 system back callback from four functions, one for each gesture event; each
 * override only forwards its event, and nothing is kept between calls.
 */
package androidx.activity

import android.window.BackEvent
import android.window.OnBackAnimationCallback
import android.window.OnBackInvokedCallback

/** The API 34 system back callback, which also reports a gesture's start, progress and cancel. */
class r_2 {
    object a {
        /**
         * The result is typed as a plain OnBackInvokedCallback, so it can be registered just like
         * the API 33 one.
         */
        @JvmStatic
        fun a(
            started: (BackEvent) -> Unit,
            progressed: (BackEvent) -> Unit,
            invoked: () -> Unit,
            cancelled: () -> Unit
        ): OnBackInvokedCallback = object : OnBackAnimationCallback {
            override fun onBackStarted(backEvent: BackEvent) = started(backEvent)

            override fun onBackProgressed(backEvent: BackEvent) = progressed(backEvent)

            override fun onBackInvoked() = invoked()

            override fun onBackCancelled() = cancelled()
        }
    }
}
