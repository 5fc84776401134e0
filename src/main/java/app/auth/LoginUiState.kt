package app.auth

/**
 * Immutable UI state for the login screen.
 */
data class LoginUiState(
    val loading: Boolean = false,
    val loadingMessage: String? = "Signing you in…",
    val bannerText: String = "",
    val loginSucceeded: Boolean = false,
    val routeToWizard: Boolean = false,
    val errorMessage: String? = null,
    val showVerificationDialog: Boolean  = false,
    val showSetupIncompleteDialog: Boolean = false,
    /** Email of the unverified account. */
    val unverifiedEmail: String?    = null,
    /** Password entered for the unverified account. */
    val unverifiedPassword: String? = null,
)
