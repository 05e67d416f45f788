package androidx.activity.result

import androidx.fragment.app.z_2

/** A registered launcher: its registry [g], key [e] and contract [f]. */
class c_2(val g: g, val e: String, val f: z_2)
