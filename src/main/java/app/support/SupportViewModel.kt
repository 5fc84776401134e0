/*
 * Keeps the support screen's SupportUiState in _uiState and exposes it through uiStateFlow. The
 * initial state has nothing sending, selected or queued. setCategory and setSelectedImageUri each
 * read the current value with h, copy it with one field changed, and write it back with j, so all
 * other fields are kept.
 */
package app.support

import android.net.Uri
import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.context.ContextHolder
import app.remote.BugReportRemoteDataSource
import app.remote.SupportRequestRepository
import app.repository.AuthRepository
import app.repository.SettingsManager
import app.repository.SystemLogRepository
import app.storage2.SupportAttachmentUploader
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class SupportViewModel @Inject constructor(
    val authRepository: AuthRepository,
    val settingsRepository: SettingsManager,
    val supportRequestRemoteDataSource: SupportRequestRepository,
    bugReportRemoteDataSource: BugReportRemoteDataSource,
    val supportStorageRemoteDataSource: SupportAttachmentUploader,
    val systemLogRepository: SystemLogRepository,
    val remoteConfigManager: ContextHolder
) : ViewModel() {

    val _uiState = MutableStateFlow(
        SupportUiState(
            isSending = false,
            message = null,
            clearInput = false,
            category = null,
            selectedImageUri = null
        )
    )
    val uiStateFlow = _uiState.asStateFlow()

    fun setCategory(category: String?) {
        // The cast assumes _uiState only ever holds a SupportUiState. Passing null clears the
        // category.
        val state = (_uiState.value as SupportUiState).copy(category = category)
        _uiState.value = state
    }

    fun setSelectedImageUri(uri: Uri?) {
        // Passing null clears the chosen image.
        val state = (_uiState.value as SupportUiState).copy(selectedImageUri = uri)
        _uiState.value = state
    }

    /** The state under the name the support screen reads. */
    val uiState: StateFlow<SupportUiState> get() = uiStateFlow

    fun setScreenshotUri(uri: String) = setSelectedImageUri(Uri.parse(uri))

    /** The state as the screenshot button reads it. */
    val viewState: StateFlow<SupportUiState> get() = uiStateFlow

    /** Replaces the chosen screenshot; null removes it. */
    fun clearInput(uri: Uri?) = setSelectedImageUri(uri)

    /** Clears the message once the screen has shown it. */
    fun consumeMessage() {
        _uiState.value = _uiState.value.copy(message = null, clearInput = false)
    }

    /**
     * Sends the note (with the chosen category in front, and the screenshot uploaded first) as a
     * support request of the current shop, with a device summary. A blank note or no session only
     * sets a message. Success clears the draft and the screenshot; failure keeps both for a retry.
     */
    fun submit(text: String) {
        viewModelScope.launch {
            val note = text.trim()
            val shop = authRepository.licensePreferences.first()
            if (shop == null || note.isBlank()) {
                _uiState.value = _uiState.value.copy(message = "Add a short request note first.")
                return@launch
            }
            _uiState.value = _uiState.value.copy(isSending = true, message = null, draftMessage = text)
            val state = _uiState.value
            val result = runCatching {
                val settings = settingsRepository.getSettings()
                val message = state.category?.let { "Category: $it\nMessage: $note" } ?: note
                val attachmentUrl = state.selectedImageUri?.takeIf { shop.userId.isNotBlank() }
                    ?.let { supportStorageRemoteDataSource.uploadSupportAttachment(shop.userId, it) }
                val device = "Device " + Build.MANUFACTURER + " " + Build.MODEL + "\nAndroid " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")"
                supportRequestRemoteDataSource.submitRequest(shop, settings, message, device, attachmentUrl)
            }
            _uiState.value = if (result.isSuccess) {
                _uiState.value.copy(isSending = false, message = "Your request has been sent successfully.", clearInput = true, selectedImageUri = null, draftMessage = "")
            } else {
                _uiState.value.copy(isSending = false, message = "Unable to save support request right now.")
            }
        }
    }
}
