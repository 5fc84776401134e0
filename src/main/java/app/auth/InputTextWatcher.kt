/*
 * Routes text changes from many screens through one TextWatcher. The kind value chooses the
 * screen, and target is cast to that screen's type. Most kinds act in afterTextChanged by pushing
 * the text into a view model query, into saved state or into a lookup. Kind 2 is the exception: it
 * does nothing there and instead refreshes the UPI QR in onTextChanged. A kind whose target has
 * another type fails with ClassCastException on the first edit. The kinds no screen builds now
 * stand in InputTextWatcherUnbuilt.kt, out of the build.
 */
package app.auth

import android.text.Editable
import android.text.TextWatcher
import com.oblelin.datafleepos.ui.auth.LoginFragment
import com.oblelin.datafleepos.ui.onboarding.OnboardingSetupFragment
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.datafleepos.ui.products.ProductEditFragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * target must be the instance that matches kind; it is held for as long as the watcher stays
 * attached.
 */
class InputTextWatcher(
    val target: Any,
    val kind: Int,
) : TextWatcher {

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun afterTextChanged(editable: Editable?) {
        when (kind) {
            0 -> with(target as LoginFragment) {
                // Spaces around the text are trimmed first, so " 123456 " submits "123456"; a null
                // editable becomes an empty code and is never submitted.
                val code = editable?.toString()?.trim() ?: ""
                // The code is submitted as soon as all six characters are entered.
                if (code.length == 6) {
                    viewModel.verifyCode(code)
                }
            }
            2 -> Unit
            5 -> {
                val fragment = target as ProductEditFragment
                // Edits made while the fragment fills its own fields are ignored, so only user
                // typing clears the auto-filled flag.
                val populating = fragment.isInitializing
                if (!populating) {
                    // Lookups run only for new products, never while an existing one is being
                    // edited.
                    if (!populating && fragment.productId == null) {
                        // Restart the pending lookup with the latest text.
                        fragment.pendingJob?.cancel(null)
                        // The lookup runs in the view lifecycle scope, so it is cancelled when the
                        // view is destroyed.
                        fragment.pendingJob = fragment.viewLifecycleOwner.lifecycleScope.launch(
                            block = SuspendedTask(13, null, fragment),
                        )
                    }
                }
            }
            4 -> with(target as PosFragment) { viewModel.savedStateHandle.set("search_query", editable?.toString().orEmpty()) }
        }
    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        when (kind) {
            // refreshUpiQr is called once for every change, while the text is still being changed.
            2 -> OnboardingSetupFragment.refreshUpiQr(target as OnboardingSetupFragment)
            else -> Unit
        }
    }
}
