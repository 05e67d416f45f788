package contentinfo

import android.content.ClipData
import android.net.Uri
import android.os.Bundle

/** The content below API 31, where android.view.ContentInfo is missing: the values kept as they are. */
class ContentInfoBuilderImpl : ContentInfoBuilder {
    var clip: ClipData? = null
    var source: Int = 0
    var linkUri: Uri? = null
        private set
    var extras: Bundle? = null
        private set

    override fun setLinkUri(linkUri: Uri?) {
        this.linkUri = linkUri
    }

    override fun setExtras(extras: Bundle?) {
        this.extras = extras
    }

    override fun build(): Any = this
}
