/*
 * Keeps the support screen's SupportUiState in _uiState and exposes it through uiStateFlow. The
 * initial state has nothing sending, selected or queued. setCategory and setSelectedImageUri each
 * read the current value with h, copy it with one field changed, and write it back with j, so all
 * other fields are kept.
 */
package app.support

import android.net.Uri
import androidx.lifecycle.ViewModel
import app.context.ContextHolder
import app.remote.BugReportRemoteDataSource
import app.remote.SupportRequestRepository
import app.repository.AuthRepository
import app.repository.SettingsManager
import app.repository.SystemLogRepository
import app.storage2.SupportAttachmentUploader
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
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
}
