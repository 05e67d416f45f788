/*
 * Tests the back dispatcher under Robolectric. A back steps through WebView history before
 * finishing. The system callback is registered only while some callback is enabled and the
 * lifecycle is started. Gesture events reach one chosen callback. The last two tests drive the
 * dispatcher's fields directly instead of using a real window.
 */
package androidx.activity

import android.window.BackEvent
import android.window.OnBackAnimationCallback
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import app.webview.OnBackPressedCallback
import com.soldeza.firejester.play.MainActivity
import com.soldeza.firejester.play.startMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnBackPressedDispatcherTest {
    @Test
    fun backGoesBackInTheWebViewHistoryThenFinishesTheActivity() {
        val activity = startMain().get()
        assertTrue(activity.h().callbackRegistered)
        shadowOf(activity.webView).pushEntryToHistory("https://example.com/1")
        shadowOf(activity.webView).pushEntryToHistory("https://example.com/2")

        // With two history entries, the first back goes back once in the WebView and the activity
        // keeps running.
        activity.onBackPressed()
        assertEquals(1, shadowOf(activity.webView).goBackInvocations)
        assertFalse(activity.isFinishing)

        // At the first entry there is nothing to go back to, so goBack is not called again. The
        // fallback finishes the activity, and the system callback is unregistered.
        activity.onBackPressed()
        assertEquals(1, shadowOf(activity.webView).goBackInvocations)
        assertTrue(activity.isFinishing)
        assertFalse(activity.h().callbackRegistered)
    }

    @Test
    fun theSystemCallbackIsRegisteredWhileACallbackIsEnabledAndTheLifecycleDecidesWhichAre() {
        val calls = ArrayList<String>()
        // A fake system dispatcher records each register and unregister call in order.
        val window = object : OnBackInvokedDispatcher {
            override fun registerOnBackInvokedCallback(priority: Int, callback: OnBackInvokedCallback) {
                calls.add("register")
            }

            override fun unregisterOnBackInvokedCallback(callback: OnBackInvokedCallback) {
                calls.add("unregister")
            }
        }
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        val dispatcher = controller.get().h()
        dispatcher.invokerDispatcher = window
        assertTrue(dispatcher.onBackPressedCallbacks.isEmpty())
        // Before start the list is empty; STARTED adds the activity's one callback.
        controller.start()
        val callback = dispatcher.onBackPressedCallbacks.single()
        // Disabling, then re-enabling and firing the hook each time, unregisters and then
        // registers again: the middle two entries. Stop then removes the callback and unregisters
        // a last time.
        callback.isEnabled = false
        callback.enabledChangedCallback!!.invoke()
        callback.isEnabled = true
        callback.enabledChangedCallback!!.invoke()
        controller.stop()
        assertEquals(listOf("register", "unregister", "register", "unregister"), calls)
        assertTrue(dispatcher.onBackPressedCallbacks.isEmpty())

        // After destroy the cancellable is gone. A callback added to a destroyed owner gets no
        // cancellable and no enabled-change hook.
        controller.destroy()
        assertTrue(callback.cancellables.isEmpty())
        val late = OnBackPressedCallback(controller.get())
        dispatcher.addCallback(controller.get(), late)
        assertTrue(late.cancellables.isEmpty())
        assertNull(late.enabledChangedCallback)
    }

    @Test
    fun aGestureReachesThePickedCallbackAndACancelWithNoneReachesEvery() {
        val seen = ArrayList<String>()
        class Recording(val name: String) : OnBackPressedCallback(name) {
            override fun handleOnBackStarted(backEvent: BackEvent) { seen.add("$name started") }
            override fun handleOnBackProgressed(backEvent: BackEvent) { seen.add("$name ${backEvent.progress}") }
            override fun handleOnBackCancelled() { seen.add("$name cancelled") }
        }
        val dispatcher = OnBackPressedDispatcher {}
        // a and b are enabled and c is disabled.
        dispatcher.onBackPressedCallbacks.addAll(listOf(Recording("a"), Recording("b"), Recording("c").apply { isEnabled = false }))
        val system = dispatcher.onBackInvokedCallback as OnBackAnimationCallback

        // With no gesture started, a cancel reaches every callback, disabled c included.
        system.onBackCancelled()
        assertEquals(listOf("a cancelled", "b cancelled", "c cancelled"), seen)

        seen.clear()
        // The gesture picks b, the last enabled callback, and every event goes only to it. After
        // the cancel no callback is current.
        system.onBackStarted(BackEvent(0f, 0f, 0f, BackEvent.EDGE_LEFT))
        system.onBackProgressed(BackEvent(0f, 0f, 0.5f, BackEvent.EDGE_LEFT))
        system.onBackCancelled()
        assertEquals(listOf("b started", "b 0.5", "b cancelled"), seen)
        assertNull(dispatcher.currentCallback)
    }
}
