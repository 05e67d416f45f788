package ime

import android.content.Context
import android.view.View

/** The view that receives what a keyboard commits, through its receive-content listener. */
class ImeTarget(context: Context) : View(context)
