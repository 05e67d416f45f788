package androidx.activity.result

/** Takes a parsed activity result. */
interface b {
    fun a(o: Any)
}
