/*
 * Wraps a keyboard's InputContentInfo; each property reads through to it on every access, and
 * requestPermission asks for access to the content URI.
 */
package inputcontent

import android.content.ClipDescription
import android.net.Uri
import android.view.inputmethod.InputContentInfo

/** Holds the content that a keyboard commits. */
class InputContentInfoHolder(private val inputContentInfo: InputContentInfo) {
    val contentUri: Uri
        get() = inputContentInfo.contentUri

    val description: ClipDescription
        get() = inputContentInfo.description

    val linkUri: Uri?
        get() = inputContentInfo.linkUri

    fun getInputContentInfo(): Any = inputContentInfo

    fun requestPermission() {
        inputContentInfo.requestPermission()
    }
}
