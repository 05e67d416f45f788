/*
 * Keeps a deque of back callbacks and sends each back press to the most recently added enabled
 * one, running fallbackAction when none is enabled. On API 33 and above it also builds a platform
 * OnBackInvokedCallback whose lambdas read the same deque. addCallback and every enabled-state
 * change go through updateEnabledState, which registers or unregisters that platform callback with
 * invokerDispatcher only when the any-enabled flag flips. Registration does nothing until
 * invokerDispatcher is set. currentCallback holds the callback picked during a gesture and is
 * cleared when the back is invoked or cancelled.
 */
package androidx.activity

import android.os.Build
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.fragment.app.D
import com.soldeza.firejester.play.MainActivity
import kotlin.collections.ArrayDeque
import app.webview.OnBackPressedCallback

/**
 * fallbackAction runs only when onBackPressed finds no enabled callback in the deque.
 */
public class OnBackPressedDispatcher(public final val fallbackAction: Runnable) {
    public final val onBackPressedCallbacks: ArrayDeque<OnBackPressedCallback>

    public final var currentCallback: OnBackPressedCallback? = null

    public final var hasEnabledCallbacks: Boolean = false

    /**
     * Stays null below API 33, which turns setBackInvokedCallbackRegistered into a no-op there.
     */
    public final var onBackInvokedCallback: OnBackInvokedCallback? = null

    public final var invokerDispatcher: OnBackInvokedDispatcher? = null

    public final var callbackRegistered: Boolean = false

    init {
        this.onBackPressedCallbacks = ArrayDeque()
        if (Build.VERSION.SDK_INT >= 33) {
            if (Build.VERSION.SDK_INT >= 34) {
                // On API 34 and above, gesture start and progress each re-pick the last enabled
                // callback, so a callback enabled mid-gesture takes over for later events.
                this.onBackInvokedCallback = r_2.a.a(
                    { backEvent ->
                        currentCallback = onBackPressedCallbacks.lastOrNull({ it.isEnabled })
                        currentCallback?.handleOnBackStarted(backEvent)
                    },
                    { backEvent ->
                        currentCallback = onBackPressedCallbacks.lastOrNull({ it.isEnabled })
                        currentCallback?.handleOnBackProgressed(backEvent)
                    },
                    { ->
                        onBackPressed()
                    },
                    { ->
                        if (currentCallback == null) {
                            // With no callback picked, cancellation goes to every callback in the
                            // deque, enabled or not.
                            val iterator = onBackPressedCallbacks.iterator()
                            while (iterator.hasNext()) {
                                iterator.next().handleOnBackCancelled()
                            }
                        }
                        currentCallback?.handleOnBackCancelled()
                        // Clearing it makes the next gesture pick its callback afresh.
                        currentCallback = null
                    }
                )
            } else {
                // API 33 only forwards the final invocation, with no start, progress or cancel
                // events.
                this.onBackInvokedCallback = p_2.a.a({ ->
                    onBackPressed()
                })
            }
        }
    }

    public fun addCallback(owner: androidx.lifecycle.r_2, onBackPressedCallback: OnBackPressedCallback) {
        val lifecycle: androidx.lifecycle.t_2 = owner.d()
        // A destroyed lifecycle is skipped entirely, so the callback gets no cancellable and no
        // enabledChangedCallback.
        if (lifecycle.c != androidx.lifecycle.m_2.DESTROYED) {
            val cancellable = LifecycleOnBackPressedCancellable(this, lifecycle, onBackPressedCallback)
            onBackPressedCallback.cancellables.add(cancellable)
            this.updateEnabledState()
            // Set after the first update so that later isEnabled changes on this callback re-check
            // the dispatcher's state.
            onBackPressedCallback.enabledChangedCallback = { updateEnabledState() }
        }
    }

    public fun onBackPressed() {
        // The last enabled entry, the most recently added, takes precedence.
        val lastEnabledCallback: OnBackPressedCallback? = this.onBackPressedCallbacks.lastOrNull({ it.isEnabled })
        // A completed press ends any gesture, so the picked callback is dropped before dispatch.
        this.currentCallback = null
        if (lastEnabledCallback != null) {
            // 0: the activity's WebView back navigation; otherwise the fragment manager's callback
            when (lastEnabledCallback.ownerKind) {
                0 -> {
                    val mainActivity = lastEnabledCallback.owner as MainActivity
                    if (mainActivity.webView.canGoBack()) {
                        mainActivity.webView.goBack()
                    } else {
                        // With no WebView history left, this callback disables itself and reports
                        // the change, so later presses skip it.
                        lastEnabledCallback.isEnabled = false
                        lastEnabledCallback.enabledChangedCallback?.invoke()
                        mainActivity.h().onBackPressed()
                    }
                }
                else -> {
                    val fragmentManager = lastEnabledCallback.owner as D
                    fragmentManager.w(true)
                    if (fragmentManager.h.isEnabled) {
                        fragmentManager.I()
                    } else {
                        fragmentManager.g.onBackPressed()
                    }
                }
            }
            // Returning here means fallbackAction runs only when no callback is enabled.
            return
        }
        this.fallbackAction.run()
    }

    public fun setBackInvokedCallbackRegistered(isRegistered: Boolean) {
        val invokerDispatcher = this.invokerDispatcher
        val onBackInvokedCallback = this.onBackInvokedCallback
        if (invokerDispatcher != null && onBackInvokedCallback != null) {
            // The flag keeps this idempotent: no double registration and no removal of an
            // unregistered callback.
            if (isRegistered && !this.callbackRegistered) {
                p_2.a.b(invokerDispatcher, OnBackInvokedDispatcher.PRIORITY_DEFAULT, onBackInvokedCallback)
                // The flag is set only after the register call, so a throwing call leaves it
                // false.
                this.callbackRegistered = true
            } else if (!isRegistered && this.callbackRegistered) {
                p_2.a.c(invokerDispatcher, onBackInvokedCallback)
                this.callbackRegistered = false
            }
        }
    }

    public fun updateEnabledState() {
        val previousState: Boolean = this.hasEnabledCallbacks
        this.hasEnabledCallbacks = onBackPressedCallbacks.any { it.isEnabled }
        // Registration changes only on a transition: going from 0 to 1 enabled callbacks
        // registers, while going from 1 to 2 changes nothing.
        if (this.hasEnabledCallbacks != previousState && Build.VERSION.SDK_INT >= 33) {
            setBackInvokedCallbackRegistered(this.hasEnabledCallbacks)
        }
    }
}
