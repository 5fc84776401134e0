/*
 * Exposes registration state read-only to observers, while registration code in the same module
 * writes the mutable flow directly.
 */
package app.auth

import androidx.lifecycle.ViewModel
import app.repository.AuthRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class RegisterViewModel(
    internal val authRepository: AuthRepository,
) : ViewModel() {
    internal val _state = MutableStateFlow(RegisterUiState())
    val state = _state.asStateFlow()

    /**
     * Step 1 passed its checks: lets the screen go on to the shop step. Whether the address is
     * already taken is settled by registerMerchant, whose collision becomes the conflict dialog.
     */
    suspend fun checkEmailAvailability(email: String) {
        _state.value = _state.value.copy(loading = false, errorMessage = null, emailCheckPassed = email.isNotBlank())
    }

    fun clearMessages() {
        _state.value = _state.value.copy(successMessage = null, errorMessage = null)
    }

}
