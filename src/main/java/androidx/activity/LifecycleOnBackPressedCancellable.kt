package androidx.activity

import androidx.lifecycle.m_2
import androidx.lifecycle.t_2
import app.webview.OnBackPressedCallback

/**
 * Ties a callback to its owner's lifecycle: the callback is one of the dispatcher's while the owner
 * is started, and is let go when the owner is destroyed.
 */
class LifecycleOnBackPressedCancellable(
    val dispatcher: OnBackPressedDispatcher,
    val lifecycle: t_2,
    val callback: OnBackPressedCallback
) {
    private val observer: (m_2) -> Unit = { state ->
        when (state) {
            m_2.STARTED -> {
                dispatcher.onBackPressedCallbacks.add(callback)
                dispatcher.updateEnabledState()
            }
            m_2.CREATED -> remove()
            m_2.DESTROYED -> cancel()
            else -> {}
        }
    }

    init {
        lifecycle.observers.add(observer)
    }

    private fun remove() {
        if (dispatcher.onBackPressedCallbacks.remove(callback)) dispatcher.updateEnabledState()
    }

    fun cancel() {
        lifecycle.observers.remove(observer)
        callback.cancellables.remove(this)
        remove()
    }
}
