package androidx.activity

import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

/** The API 33 calls of the system back: the callback that reports a back, and its registration. */
class p_2 {
    object a {
        @JvmStatic
        fun a(onBackInvoked: () -> Unit): OnBackInvokedCallback = OnBackInvokedCallback { onBackInvoked() }

        @JvmStatic
        fun b(dispatcher: OnBackInvokedDispatcher, priority: Int, callback: OnBackInvokedCallback) {
            dispatcher.registerOnBackInvokedCallback(priority, callback)
        }

        @JvmStatic
        fun c(dispatcher: OnBackInvokedDispatcher, callback: OnBackInvokedCallback) {
            dispatcher.unregisterOnBackInvokedCallback(callback)
        }
    }
}
