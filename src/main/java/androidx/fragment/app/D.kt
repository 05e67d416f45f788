package androidx.fragment.app

import androidx.activity.OnBackPressedDispatcher
import app.webview.OnBackPressedCallback

/**
 * The fragment manager, as far as the back dispatcher calls it. This app adds no fragment, so there
 * is no pending transaction to run and no back stack to pop: its callback [h] stays disabled and a
 * back goes on to the dispatcher [g].
 */
class D(val g: OnBackPressedDispatcher) {
    val h: OnBackPressedCallback = OnBackPressedCallback(this, 1).apply { isEnabled = false }

    fun w(allowStateLoss: Boolean) {}

    fun I(): Boolean = false
}
