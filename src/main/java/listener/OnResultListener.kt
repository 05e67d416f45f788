package listener

import androidx.activity.result.b

/** A listener that takes an activity result. */
interface OnResultListener : b
