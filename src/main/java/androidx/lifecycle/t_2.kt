package androidx.lifecycle

/** A lifecycle: its current state [c], and the observers told of each state it moves to. */
class t_2 {
    var c: m_2 = m_2.INITIALIZED
        private set

    val observers: MutableList<(m_2) -> Unit> = ArrayList()

    fun moveTo(state: m_2) {
        c = state
        for (observer in observers.toList()) observer(state)
    }
}
