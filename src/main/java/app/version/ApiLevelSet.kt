package app.version

/** The API levels that SdkVersion.kt registers on loading. */
object ApiLevelSet : HashSet<Int>()
