/*
 * Tests the WebView's file chooser. onShowFileChooser starts the chooser intent for a result. That
 * result comes back through the activity's result registry and reaches the page's ValueCallback as
 * URIs. Each answer is appended to answers, so the list records every call in order.
 * activity.filePathCallback shows whether a callback is still waiting.
 */
package app.webview

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient.FileChooserParams
import com.soldeza.firejester.play.startMain
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FileUploadTest {
    private val activity = startMain().get()
    private val chrome = shadowOf(activity.webView).webChromeClient
    private val chooser = Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
    /**
     * One entry per ValueCallback call; a null entry is a null answer.
     */
    private val answers = ArrayList<Array<Uri>?>()

    private fun choose(intent: Intent?): Boolean = chrome.onShowFileChooser(
        activity.webView,
        ValueCallback { answers.add(it) },
        object : FileChooserParams() {
            override fun getMode() = MODE_OPEN_MULTIPLE
            override fun getAcceptTypes() = arrayOf("*/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            // Returns the given intent as it is, so passing null tests the case with no chooser
            // intent.
            override fun createIntent() = intent
        }
    )

    @Test
    fun thePickedFilesReachThePageThroughTheResultRegistry() {
        val a = Uri.parse("content://files/a")
        val b = Uri.parse("content://files/b")
        assertTrue(choose(chooser))
        assertEquals(chooser, shadowOf(activity).nextStartedActivityForResult.intent)
        val picked = Intent().setData(Uri.parse("content://files/ignored"))
        // With both a clip and a data URI, the page gets the clip's two URIs in order and not the
        // data URI.
        picked.clipData = ClipData.newRawUri("", a).apply { addItem(ClipData.Item(b)) }
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, picked)
        assertArrayEquals(arrayOf(a, b), answers.single())
        assertNull(activity.filePathCallback)

        choose(chooser)
        // With only a data URI set, the answer is that single URI.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(a))
        assertArrayEquals(arrayOf(a), answers[1])

        choose(chooser)
        // A cancelled result with no data is answered null, and the waiting callback is cleared.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null)
        assertEquals(3, answers.size)
        assertNull(answers[2])
        assertNull(activity.filePathCallback)
    }

    @Test
    fun noIntentAnswersNullAtOnceAndAPendingCallbackIsAnsweredBeforeItIsReplaced() {
        // With no intent the call still returns true, answers null at once and starts no activity.
        assertTrue(choose(null))
        assertEquals(listOf<Array<Uri>?>(null), answers)
        assertNull(activity.filePathCallback)
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        // The second choose answers the still-pending first callback with null before replacing
        // it. So answers gains one null and a callback stays waiting.
        choose(chooser)
        choose(chooser)
        assertEquals(listOf<Array<Uri>?>(null, null), answers)
        assertTrue(activity.filePathCallback != null)
    }
}
