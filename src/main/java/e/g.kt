/*
 * Bridges Activity callbacks into the app's own lifecycle, back dispatcher and result registry.
 * onCreate, onStart, onStop and onDestroy move the lifecycle, and its observers react to each
 * state. Those observers are back-callback registrations and result keys. A back press goes to the
 * dispatcher, which falls back to the Activity's own back. An activity result goes to the registry
 * first and reaches the Activity only for a request code the registry does not know.
 */
package e

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedDispatcher
import androidx.lifecycle.m_2
import androidx.lifecycle.r_2
import androidx.lifecycle.t_2
import app.version.isAtLeastTiramisu
import java.util.concurrent.atomic.AtomicInteger

/**
 * The activity base: it owns a lifecycle that follows its own, the back dispatcher (whose fallback is
 * the Activity's own back) and the activity result registry [k] with its key counter [j_3].
 */
open class g : Activity(), r_2 {
    private val lifecycle = t_2()

    private val onBackPressedDispatcher = OnBackPressedDispatcher { super.onBackPressed() }

    val k = androidx.activity.result.g(this)

    val j_3 = AtomicInteger()

    override fun d(): t_2 = lifecycle

    fun h(): OnBackPressedDispatcher = onBackPressedDispatcher

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set only from API 33, where the Activity has an onBackInvokedDispatcher to hand over.
        if (isAtLeastTiramisu()) onBackPressedDispatcher.invokerDispatcher = onBackInvokedDispatcher
        lifecycle.moveTo(m_2.CREATED)
    }

    override fun onStart() {
        super.onStart()
        // Observers hear STARTED only after the Activity's own onStart has run.
        lifecycle.moveTo(m_2.STARTED)
    }

    override fun onStop() {
        // Here the order is reversed: observers hear CREATED before super.onStop, so back
        // callbacks are removed first.
        lifecycle.moveTo(m_2.CREATED)
        super.onStop()
    }

    override fun onDestroy() {
        // DESTROYED drops every registry key of this owner and cancels its back callbacks before
        // the Activity's own teardown.
        lifecycle.moveTo(m_2.DESTROYED)
        super.onDestroy()
    }

    @Deprecated("Back goes through the OnBackPressedDispatcher.")
    override fun onBackPressed() {
        onBackPressedDispatcher.onBackPressed()
    }

    @Deprecated("Results go through the result registry.")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // dispatchResult returns false for a request code the registry never gave out; only then
        // does the platform see the result.
        if (!k.dispatchResult(requestCode, resultCode, data)) super.onActivityResult(requestCode, resultCode, data)
    }
}
