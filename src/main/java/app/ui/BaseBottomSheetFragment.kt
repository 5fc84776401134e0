/*
 * Common parent of the app's bottom sheets. The sheets import it from several packages; this is
 * the one class they all extend, a plain Material BottomSheetDialogFragment.
 */
package app.ui

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class BaseBottomSheetFragment : BottomSheetDialogFragment() {
    /** Closes the sheet (its close button, a finished choice, a missing argument). */
    fun dismissSheet() = dismiss()
}
