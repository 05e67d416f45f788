package contentinfo

import android.net.Uri
import android.os.Bundle

/** Builds the content that is handed to a view. */
interface ContentInfoBuilder {
    fun setLinkUri(linkUri: Uri?)

    fun setExtras(extras: Bundle?)

    fun build(): Any
}
