/*
 * Holds splash-screen progress and message plus one flag per destination route. The defaults
 * describe the starting, loading state.
 */
package app.auth

data class SplashUiState(
    val loading: Boolean = true,
    val progressPercent: Int = 8,
    val message: String = "Starting secure workspace",
    val routeToDashboard: Boolean = false,
    val routeToPos: Boolean = false,
    val routeToLogin: Boolean = false,
    val routeToWizard: Boolean = false,
    val requiresInternetMessage: Boolean = false
)
