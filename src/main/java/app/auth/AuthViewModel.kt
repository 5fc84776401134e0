/*
 * Drives the login screen. It validates credentials, signs in through the auth repository, handles
 * a code-verification step and a demo account, and publishes progress and errors as LoginUiState
 * through a read-only StateFlow. Every success path (restored session, normal sign-in, verified
 * code, demo account) ends with the same steps: store a token setting, delete demo products,
 * start a sync now, and mark the login as succeeded so the screen moves on. Failures only update the state. verifyCode works only after signIn
 * has stored the email and password from a failure that asked for verification.
 */
package app.auth

import android.util.Patterns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.repository.AuthRepository
import app.repository.AppContainer
import app.repository.ProductRepository
import app.repository.SettingsManager
import app.sync.SyncManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AuthViewModel(
    val authRepository: AuthRepository,
    val productRepository: ProductRepository,
    val settingsRepository: SettingsManager,
    val syncManager: SyncManager,
    val demoStoreManager: AppContainer
) : ViewModel() {
    /**
     * Every update copies the current value, so fields that an update does not name keep their
     * values.
     */
    private val _uiState = MutableStateFlow(LoginUiState())
    val uiStateFlow: StateFlow<LoginUiState> = _uiState.asStateFlow()
    val uiState: MutableStateFlow<LoginUiState> get() = _uiState

    init {
        // Try to auto sign in on startup
        viewModelScope.launch(Dispatchers.IO) {
            // Runs on the IO dispatcher when the view model is built; if no session is restored,
            // the UI state is left untouched.
            val restored = authRepository.hasActiveSession()
            if (restored) {
                settingsRepository.setUserToken("store_token")
                productRepository.deleteAllDemoProducts()
                demoStoreManager.syncScheduler.enqueueSyncNow()
                _uiState.value = _uiState.value.copy(loginSucceeded = true)
            }
        }
    }

    fun signIn(email: String, password: String) {
        val normalizedEmail = email.trim().lowercase()
        if (normalizedEmail.isBlank() || password.isBlank()) {
            _uiState.value = _uiState.value.copy(errorMessage = "Email and password are required.")
            return
        }
        if (!isValidEmail(normalizedEmail)) {
            _uiState.value = _uiState.value.copy(errorMessage = "Please enter a valid email address.")
            return
        }

        // Demo Account handling
        val isDemo = normalizedEmail == "demo@store.example" && 
                     java.security.MessageDigest.isEqual(password.toByteArray(), "DEMO_ACCOUNT_PASSWORD".toByteArray())
        
        // The demo path never sets loading, and it ignores any exception from the reset mail before
        // running the usual success steps.
        if (isDemo) {
            viewModelScope.launch {
                _uiState.value = _uiState.value.copy(errorMessage = null)
                try {
                    authRepository.sendPasswordResetEmail(normalizedEmail)
                } catch (_: Exception) {}
                settingsRepository.setTemporaryDemoTokens("987654321")
                productRepository.deleteAllDemoProducts()
                demoStoreManager.syncScheduler.enqueueSyncNow()
                _uiState.value = _uiState.value.copy(loginSucceeded = true)
            }
            return
        }

        viewModelScope.launch {
            // showVerificationDialog is reset so that a new attempt closes an earlier verification
            // prompt.
            _uiState.value = _uiState.value.copy(loading = true, loadingMessage = "WAITING FOR SYSTEM CHECK", errorMessage = null, showVerificationDialog = false)
            
            authRepository.login(normalizedEmail, password, "")
                .onSuccess { response ->
                    settingsRepository.setUserToken("store_token")
                    productRepository.deleteAllDemoProducts()
                    demoStoreManager.syncScheduler.enqueueSyncNow()
                    _uiState.value = _uiState.value.copy(loading = false, loginSucceeded = true)
                }
                .onFailure { error ->
                    val needVerify = error.message?.contains("verif", ignoreCase = true) == true
                    // When verification is needed, the credentials are kept for verifyCode and no
                    // error is shown; otherwise the credentials are cleared and the message is
                    // shown.
                    _uiState.value = _uiState.value.copy(
                        loading = false, 
                        loadingMessage = null, 
                        showVerificationDialog = needVerify,
                        unverifiedEmail = if (needVerify) normalizedEmail else null,
                        unverifiedPassword = if (needVerify) password else null,
                        errorMessage = if (!needVerify) error.message else null
                    )
                }
        }
    }

    fun verifyCode(code: String) {
        // Returns silently unless signIn stored both values.
        val email = _uiState.value.unverifiedEmail ?: return
        val password = _uiState.value.unverifiedPassword ?: return
        
        // Only the length is checked, so "12345" is rejected while "abcdef" or a longer string
        // passes.
        if (code.isBlank() || code.length < 6) {
            _uiState.value = _uiState.value.copy(errorMessage = "Please enter the 6-digit code.")
            return
        }

        viewModelScope.launch {
            // completeVerification checks the code, sets routeToWizard for a shop not yet set up,
            // and clears the stored credentials only on success.
            completeVerification(email, password, code)
            if (_uiState.value.unverifiedEmail == null) {
                settingsRepository.setUserToken("store_token")
                productRepository.deleteAllDemoProducts()
                demoStoreManager.syncScheduler.enqueueSyncNow()
                _uiState.value = _uiState.value.copy(loginSucceeded = true)
            }
        }
    }

    /** Sends the verification email again; a failure is shown as an error. */
    suspend fun resendVerification(email: String, password: String) {
        authRepository.requestEmailVerification(email, password)
            .onFailure { error -> _uiState.value = _uiState.value.copy(errorMessage = error.message) }
    }

    fun clearErrors() {
        // Only showVerificationDialog is reset; errorMessage and the stored credentials stay as
        // they are.
        _uiState.value = _uiState.value.copy(showVerificationDialog = false)
    }

    fun clearLoading() {
        // loadingMessage is left unchanged.
        _uiState.value = _uiState.value.copy(loading = false)
    }

    companion object {
        // Falls back to a simple character check when the platform pattern is unavailable
        @JvmStatic
        fun isValidEmail(email: String): Boolean {
            // runCatching turns a throw while reading Patterns.EMAIL_ADDRESS into null, which
            // selects the fallback branch.
            val emailPattern = runCatching { Patterns.EMAIL_ADDRESS }.getOrNull()
            return if (emailPattern != null) {
                // A dot is also required, so "a@b" fails in both branches.
                emailPattern.matcher(email).matches() && email.contains('.')
            } else {
                // This branch only checks that the characters are present, so "@." passes.
                email.contains('@') && email.contains('.')
            }
        }
    }
}
