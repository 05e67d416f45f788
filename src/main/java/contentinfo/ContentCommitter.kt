package contentinfo

import android.os.Build
import android.view.ContentInfo
import ime.ImeTarget

object ContentCommitter {
    /**
     * Hands [content] to [target] and returns what it did not take, null when it took it all. Below
     * API 31 a view has no receive-content listener, so nothing is taken.
     */
    @JvmStatic
    fun performCommit(target: ImeTarget, content: Any): Any? =
        if (Build.VERSION.SDK_INT >= 31) target.performReceiveContent(content as ContentInfo) else content
}
