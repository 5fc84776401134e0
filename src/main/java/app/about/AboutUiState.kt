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
    val isPremium: Boolean
)
