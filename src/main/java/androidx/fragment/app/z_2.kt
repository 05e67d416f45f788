package androidx.fragment.app

import android.content.Intent
import androidx.activity.result.a_2

/** An activity-result contract. Kind 2 starts an activity for a result: the input intent as it is, the result as an a_2. */
class z_2(val kind: Int) {
    fun createIntent(input: Any?): Intent = input as Intent

    fun parseResult(resultCode: Int, data: Intent?): Any = a_2(resultCode, data)
}
