package androidx.activity.result

import android.content.Intent

/** An activity result: the result code [a] and the data [b]. */
class a_2(val a: Int, val b: Intent?)
