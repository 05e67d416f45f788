package compat

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo
import contentinfo.ContentInfoBuilder

/**
 * Content on its way to a view: as the input connection hands it in, the keyboard's [holder]; on
 * API 31+, the builder of the android.view.ContentInfo that carries it on.
 */
class ContentInfoWrapper private constructor(val holder: Any?, private val builder: ContentInfo.Builder?) :
    ContentInfoBuilder {
    constructor(holder: Any) : this(holder, null)

    constructor(clip: ClipData, source: Int) : this(null, ContentInfo.Builder(clip, source))

    override fun setLinkUri(linkUri: Uri?) {
        builder!!.setLinkUri(linkUri)
    }

    override fun setExtras(extras: Bundle?) {
        builder!!.setExtras(extras)
    }

    override fun build(): Any = builder!!.build()
}
