package androidx.lifecycle

/** What has a lifecycle. */
interface r_2 {
    fun d(): t_2
}
