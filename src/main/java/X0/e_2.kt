package X0

object e_2 {
    /** Returns [s] with every [oldValue] replaced by [newValue]. */
    @JvmStatic
    fun E0(s: String, oldValue: String, newValue: String): String = s.replace(oldValue, newValue)
}
