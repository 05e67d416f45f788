/*
 * Tests ContentCallback.commitContent with a keyboard's InputContentInfo wrapped as
 * ContentInfoWrapper. If the target's listener accepts the image and returns null, the content
 * counts as taken and the commit returns true. A target with no listener gives false. A failed
 * read grant gives false before any view sees the content.
 */
package app.content

import android.content.ClipDescription
import android.net.Uri
import android.view.ContentInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputContentInfo
import com.android.internal.inputmethod.IInputContentUriToken
import compat.ContentInfoWrapper
import ime.ImeTarget
import inputcontent.InputContentInfoHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ContentCallbackTest {
    private val image = Uri.parse("content://keyboard/image.png")
    private val link = Uri.parse("https://example.com/image")
    private val info = InputContentInfo(image, ClipDescription("image", arrayOf("image/png")), link)

    private var received: ContentInfo? = null
    private val takesImages = ImeTarget(RuntimeEnvironment.getApplication()).apply {
        // Returning null from the listener means it took all the content.
        setOnReceiveContentListener(arrayOf("image/*")) { _, payload ->
            received = payload
            null
        }
    }

    private fun commit(target: ImeTarget) = ContentCallback(target).commitContent(
        ContentInfoWrapper(InputContentInfoHolder(info)),
        InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION,
        null
    )

    @Test
    fun aViewThatTakesImagesReceivesTheKeyboardsContent() {
        // The received ContentInfo carries the input-method source, the content URI as its first
        // clip item, the link URI, and the same InputContentInfo in its extras.
        assertTrue(commit(takesImages))
        val content = received!!
        assertEquals(ContentInfo.SOURCE_INPUT_METHOD, content.source)
        assertEquals(image, content.clip.getItemAt(0).uri)
        assertEquals(link, content.linkUri)
        assertSame(info, content.extras!!.getParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", InputContentInfo::class.java))

        // A fresh ImeTarget has no listener, so nothing is taken.
        assertFalse(commit(ImeTarget(RuntimeEnvironment.getApplication())))
    }

    @Test
    fun aFailedReadGrantRefusesTheContent() {
        // A URI token whose take throws makes the permission request fail.
        info.setUriToken(object : IInputContentUriToken.Stub() {
            override fun take() = throw SecurityException("no grant")
            override fun release() {}
        })
        assertFalse(commit(takesImages))
        assertNull(received)
    }
}
