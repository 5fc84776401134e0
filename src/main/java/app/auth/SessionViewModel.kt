/*
 * Exposes startup progress as a read-only state flow and starts the startup sequence as soon as
 * the view model is built. SplashStartupTask receives this instance and runs in viewModelScope, so
 * it is cancelled when the view model is cleared. Progress reaches the screen through updateState,
 * which rewrites the state that uiStateFlow exposes.
 */
package app.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.currency.ConnectivityObserver
import app.database.DatabaseKeyManager
import app.logging.AppLogger
import app.repository.AuthRepository
import app.repository.AppContainer
import app.repository.ProductRepository
import app.repository.SettingsManager
import app.sync.SyncManager
import app.sync.SyncScheduler
import app.license.PurchaseSyncStore
import app.alerts.ClosingSummaryScheduler
import app.telemetry.TelemetryScheduler
import com.oblelin.datafleepos.data.local.db.dao.NotificationDao
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Holds the startup state and launches the startup sequence when created.
 */
internal class SessionViewModel(
    val authRepository: AuthRepository,
    val telemetryScheduler: TelemetryScheduler,
    val syncScheduler: SyncScheduler,
    val syncManager: SyncManager,
    val sessionPreferences: PurchaseSyncStore,
    val settingsRepository: SettingsManager,
    val productRepository: ProductRepository,
    val closingSummaryScheduler: ClosingSummaryScheduler,
    val demoStoreManager: AppContainer,
    val databaseEncryptionManager: DatabaseKeyManager,
    val logger: AppLogger,
    val notificationDao: NotificationDao?,
    val dispatchersProvider: ConnectivityObserver
) : ViewModel() {

    /**
     * Declared before init so the flow already exists when the startup task is launched, because
     * property initializers and init blocks run in source order.
     */
    private val _uiState = MutableStateFlow(SplashUiState())
    val uiStateFlow = _uiState.asStateFlow()
    val uiState: MutableStateFlow<SplashUiState> get() = _uiState

    init {
        // Runs the startup sequence in the view model's scope.
        viewModelScope.launch { SplashStartupTask(this@SessionViewModel).run() }
    }

    /**
     * Copies the current state, so fields other than these three are kept, and always sets
     * loading to true; updateState(40, "Syncing") leaves progress at 40 with that message.
     */
    fun updateState(progressPercent: Int, message: String) {
        _uiState.value = _uiState.value.copy(
            loading = true,
            progressPercent = progressPercent,
            message = message
        )
    }
}
