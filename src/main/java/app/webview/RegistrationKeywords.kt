package app.webview

/** Lowercase words that mark a sign-up page when a finished URL contains one. */
object RegistrationKeywords {
    val keywords: List<String> = listOf("register", "signup", "sign-up", "sign_up")
}
