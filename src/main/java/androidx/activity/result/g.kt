package androidx.activity.result

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.z_2
import androidx.lifecycle.m_2
import androidx.lifecycle.r_2

/**
 * The activity's result registry. Each key registered with [c] gets a request code ([b_2]); [d] holds
 * the keys launched and waiting for their result.
 */
class g(val activity: Activity) {
    val b_2: MutableMap<String, Int> = HashMap()

    val d: MutableList<String> = ArrayList()

    private val callbacks: MutableMap<String, Pair<z_2, b>> = HashMap()

    private var nextRequestCode = 0x10000

    /** Registers [callback] under [key] until [owner] is destroyed, and returns the launcher. */
    fun c(key: String, owner: r_2, contract: z_2, callback: b): c_2 {
        b_2[key] = nextRequestCode++
        callbacks[key] = Pair(contract, callback)
        owner.d().observers.add { state ->
            if (state == m_2.DESTROYED) {
                b_2.remove(key)
                callbacks.remove(key)
                d.remove(key)
            }
        }
        return c_2(this, key, contract)
    }

    /** Starts the activity for the contract's intent, its result to come back under [requestCode]. */
    fun b(requestCode: Int, contract: z_2, input: Any?) {
        activity.startActivityForResult(contract.createIntent(input), requestCode)
    }

    /** Hands a launched key's result, parsed by its contract, to its callback; false for a request code not registered here. */
    fun dispatchResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val key = b_2.entries.firstOrNull { it.value == requestCode }?.key ?: return false
        val (contract, callback) = callbacks.getValue(key)
        if (d.remove(key)) callback.a(contract.parseResult(resultCode, data))
        return true
    }
}
