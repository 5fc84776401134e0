/*
 * Keeps the support screen's SupportUiState in _uiState and exposes it through uiStateFlow. The
 * initial state has nothing sending, selected or queued. setCategory and setSelectedImageUri each
 * read the current value with h, copy it with one field changed, and write it back with j, so all
 * other fields are kept.
 */
package app.support

import android.net.Uri
import androidx.lifecycle.c1_2
import app.context.ContextHolder
import app.remote.BugReportRemoteDataSource
import app.remote.SupportRequestRepository
import app.repository.AuthRepository
import app.repository.SettingsManager
import app.repository.SystemLogRepository
import app.storage2.SupportAttachmentUploader
import app.flow.i1_2
import app.flow.t0_2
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
) : c1_2() {

    val _uiState: i1_2 = cf.n_2.b(
        SupportUiState(
            isSending = false,
            message = null,
            clearInput = false,
            category = null,
            selectedImageUri = null
        )
    )
    val uiStateFlow: t0_2 = t0_2(_uiState)

    fun setCategory(category: String?) {
        // The cast assumes _uiState only ever holds a SupportUiState. Passing null clears the
        // category.
        val state = (_uiState.h() as SupportUiState).copy(category = category)
        _uiState.j(null, state)
    }

    fun setSelectedImageUri(uri: Uri?) {
        // Passing null clears the chosen image.
        val state = (_uiState.h() as SupportUiState).copy(selectedImageUri = uri)
        _uiState.j(null, state)
    }
}
