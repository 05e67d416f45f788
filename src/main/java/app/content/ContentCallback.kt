/*
 * Routes two kinds of results into the hosting activity. The chooser result in a() becomes a Uri
 * array for MainActivity's pending filePathCallback, which MainWebChromeClient stored before
 * launching the chooser. commitContent turns input-method content into a ClipData payload. It
 * hands that payload to ContentCommitter with the activity cast to ImeTarget, so the stored
 * activity must pass both casts.
 */
package app.content

import android.app.Activity
import android.content.ClipData
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.ContentInfo
import android.view.inputmethod.InputConnection
import androidx.activity.result.b
import com.soldeza.firejester.play.MainActivity
import compat.ContentInfoWrapper
import contentinfo.ContentCommitter
import contentinfo.ContentInfoBuilder
import contentinfo.ContentInfoBuilderImpl
import ime.ImeTarget
import inputcontent.InputContentInfoHolder
import listener.OnResultListener

class ContentCallback(
    val activity: Any
) : OnResultListener, b {

    /**
     * The callback always gets a value, null unless result.a is RESULT_OK. It is then cleared, so it
     * is never answered twice and the next chooser starts fresh.
     */
    override fun a(o: Any) {
        val result = o as androidx.activity.result.a_2
        val activity = activity as MainActivity
        var uris: Array<Uri>? = null

        // Any other result code leaves uris null, so the page receives null.
        if (result.a == Activity.RESULT_OK) {
            val intent = result.b
            val clipData = intent?.clipData
            // ClipData takes priority over intent.data. Three picked files give a three-element
            // array, a single pick without ClipData gives one element, and no data at all stays
            // null.
            uris = if (clipData != null) {
                val itemCount = clipData.itemCount
                Array<Uri>(itemCount) { i -> clipData.getItemAt(i).uri }
            } else if (intent != null) {
                val data = intent.data
                data?.let { arrayOf<Uri>(it) }
            } else {
                null
            }
        }

        activity.filePathCallback?.onReceiveValue(uris)
        activity.filePathCallback = null
    }

    fun commitContent(
        wrapper: ContentInfoWrapper,
        flags: Int,
        opts: Bundle?
    ): Boolean {
        var opts = opts
        val sdkInt = Build.VERSION.SDK_INT

        val holder = wrapper.holder as InputContentInfoHolder
        // Below API 25, or without the read-grant flag, no permission is requested and opts passes
        // through unchanged. A failed request returns false before anything is committed.
        if (sdkInt >= 25) {
            if ((flags and InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                try {
                    holder.requestPermission()
                } catch (e: Exception) {
                    Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                    return false
                }

                val inputContentInfo = holder.getInputContentInfo() as Parcelable
                // Copying leaves the caller's Bundle unmodified, and a null opts starts from an
                // empty Bundle.
                val bundle = if (opts == null) Bundle() else Bundle(opts)
                bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo)
                opts = bundle
            }
        }

        val description = holder.description
        val contentUri = holder.contentUri
        val clipData = ClipData(description, ClipData.Item(contentUri))
        // Both builders get the same clip and the SOURCE_INPUT_METHOD source, and the link URI and
        // extras are set afterwards on whichever one is chosen.
        val clipDataBuilder: ContentInfoBuilder =
            if (sdkInt >= 31) ContentInfoWrapper(clipData, ContentInfo.SOURCE_INPUT_METHOD)
            else ContentInfoBuilderImpl().apply {
                this.clip = clipData
                this.source = ContentInfo.SOURCE_INPUT_METHOD
            }

        clipDataBuilder.setLinkUri(holder.linkUri)
        clipDataBuilder.setExtras(opts)

        // Only a null result from performCommit counts as success.
        return ContentCommitter.performCommit(
            activity as ImeTarget,
            clipDataBuilder.build()
        ) == null
    }
}
