/*
 * Holds the About screen state in a StateFlow seeded from the installed version, and starts two
 * AboutLoadCoroutine jobs at creation. Those jobs write the mutable uiStateFlow, while the
 * fragment reads the read-only uiState.
 */
package app.about

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import app.repository.AuthRepository
import app.repository.LicenseRepository
import app.model.LicenseEntitlement
import app.update.HostedUpdateManager
import app.update.InstalledVersionReader

class AboutViewModel(
    betaUpdateInfoProvider: InstalledVersionReader,
    val hostedUpdateManager: HostedUpdateManager,
    val authRepository: AuthRepository,
    val licenseRepository: LicenseRepository
) : ViewModel() {

    /**
     * Channel and provider are fixed values. hasUpdateAvailable starts false and changes only if
     * the hosted check in AboutLoadCoroutine kind 0 sets it.
     */
    val uiStateFlow = MutableStateFlow(
        betaUpdateInfoProvider.getInstalledVersion().let { info ->
            AboutUiState(
                versionName = info.versionName,
                versionCode = info.versionCode,
                channel = "Production",
                provider = "Google Play",
                updateUrl = "",
                hasUpdateLink = info.hasUpdateUrl,
                hasHostedManifest = info.hasHostedManifestUrl,
                hasUpdateAvailable = false,
                isPremium = false
            )
        }
    )
    val uiState: StateFlow<AboutUiState> = uiStateFlow.asStateFlow()
    internal val _uiState get() = uiStateFlow

    /** A shop's licence as it changes; the screen marks a paid licence as premium. */
    internal fun onUpdatesLoaded(license: LicenseEntitlement) {
        _uiState.value = _uiState.value.copy(isPremium = license.isPaid)
    }

    init {
        // Both jobs run in viewModelScope, so they are cancelled when the view model is cleared.
        // They are launched separately, so the ongoing license collection never blocks the update
        // check.
        viewModelScope.launch { AboutLoadCoroutine(this@AboutViewModel, 0).load() }
        viewModelScope.launch { AboutLoadCoroutine(this@AboutViewModel, 1).load() }
    }
}
