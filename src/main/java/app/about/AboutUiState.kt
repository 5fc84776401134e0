package app.about

/**
 * UI state of the About screen.
 */
data class AboutUiState(
    val versionName: String,
    val versionCode: Long,
    val channel: String,
    val provider: String,
    val updateUrl: String,
    val hasUpdateLink: Boolean,
    val hasHostedManifest: Boolean,
    val hasUpdateAvailable: Boolean,
    val isPremium: Boolean,
    val isCheckingForUpdates: Boolean = false
) {
    val versionText: String get() = "Version $versionName (build $versionCode)"
    val whatsNewTitle: String get() = "What's new in $versionName"
    /** Builds outside the production channel carry a beta tag. */
    val showBetaTag: Boolean get() = channel != "Production"
}
