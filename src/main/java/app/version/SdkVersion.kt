package app.version

import android.os.Build
import java.util.Locale

// Registers the API levels with ApiLevelSet once when this file is loaded.
private val apiLevelSetup = run {
    val sdkInt = Build.VERSION.SDK_INT
    // Levels are added only when the device runs API 30 or higher. Below 30 nothing is registered.
    ApiLevelSet.apply {
        if (sdkInt >= 30) add(30)
        if (sdkInt >= 30) add(31)
        if (sdkInt >= 30) add(33)
        if (sdkInt >= 30) add(1000000)
    }
}

/**
 * Returns true on API 33 or higher, or on an API 32 preview build whose
 * codename is Tiramisu or later.
 */
fun isAtLeastTiramisu(): Boolean {
    val sdkInt = Build.VERSION.SDK_INT
    // Preview builds still report the previous SDK_INT, hence the codename check. "REL" marks a
    // release build.
    return sdkInt >= 33 ||
        (sdkInt >= 32 &&
            "REL" != Build.VERSION.CODENAME &&
            Build.VERSION.CODENAME.uppercase(Locale.ROOT).compareTo("Tiramisu".uppercase(Locale.ROOT)) >= 0)
}
