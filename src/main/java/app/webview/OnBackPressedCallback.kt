package app.webview

import android.window.BackEvent
import androidx.activity.LifecycleOnBackPressedCancellable

/**
 * A back handler for the OnBackPressedDispatcher. Its [owner] does the back: [ownerKind] 0 is the
 * activity whose WebView goes back, any other kind the fragment manager.
 */
open class OnBackPressedCallback(val owner: Any, val ownerKind: Int = 0) {
    var isEnabled: Boolean = true

    val cancellables: MutableList<LifecycleOnBackPressedCancellable> = ArrayList()

    var enabledChangedCallback: (() -> Unit)? = null

    open fun handleOnBackStarted(backEvent: BackEvent) {}

    open fun handleOnBackProgressed(backEvent: BackEvent) {}

    open fun handleOnBackCancelled() {}
}
