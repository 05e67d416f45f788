package androidx.lifecycle

/** The lifecycle states, in order. */
enum class m_2 {
    DESTROYED,
    INITIALIZED,
    CREATED,
    STARTED
}
