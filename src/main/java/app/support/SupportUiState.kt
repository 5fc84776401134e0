/*
 * Immutable snapshot of support-screen state, replaced whole on every change.
 */
package app.support

import android.net.Uri

data class SupportUiState(
    val isSending: Boolean,
    val message: String?,
    val clearInput: Boolean,
    val category: String?,
    val selectedImageUri: Uri?,
    /** The text of a request being sent or not sent yet; a sent request clears it. */
    val draftMessage: String = "",
)
