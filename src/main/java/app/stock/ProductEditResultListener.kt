/*
 * Reacts to the action string in a fragment result delivered to a product edit screen. "continue"
 * moves onboarding to the first-bill phase and navigates to the POS screen, "skip" resets
 * onboarding and goes back, and "add_another" clears the saved draft and resets every form field
 * to fresh defaults. A result without an action, or with an unknown one, is ignored.
 */
package app.stock

import android.os.Bundle
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import androidx.fragment.app.FragmentResultListener
import app.storage.OnboardingTourPrefs
import app.storage.SetupStatus
import app.navigation.NavigationHelper
import app.helpers.AppHelpers
import com.oblelin.datafleepos.ui.products.ProductEditFragment
import com.oblelin.pos.R

class ProductEditResultListener(
    private val fragment: ProductEditFragment,
    private val nameInput: android.widget.EditText,
    private val descriptionInput: android.widget.EditText,
    private val barcodeInput: android.widget.EditText,
    private val stockInput: android.widget.EditText,
    private val skuInput: android.widget.EditText,
    private val priceInput: android.widget.EditText,
    private val categoryDropdown: AutoCompleteTextView,
    private val costInput: android.widget.EditText,
    private val taxInput: android.widget.EditText,
    private val unitDropdown: AutoCompleteTextView,
    private val unitOptions: List<MeasurementOption>,
    private val supplierDropdown: AutoCompleteTextView,
    private val supplierOptions: List<String>,
    private val imageView: ImageView
) : FragmentResultListener {

    override fun onFragmentResult(requestKey: String, result: Bundle) {
        val action = result.getString("action") ?: return
        when (action) {
            "continue" -> {
                // The phase is advanced before the isAdded check, so the preference changes even
                // if the fragment is detached and no navigation follows.
                fragment.onboardingPreferences.advancePhase(
                    SetupStatus.FIRST_BILL_POS
                )
                if (!fragment.isAdded) return
                runCatching {
                    // Any navigation exception is swallowed by runCatching, leaving the user on
                    // the edit screen.
                    NavigationHelper.findNavController(fragment)
                        .navigate(R.id.action_productEditFragment_to_posFragment, null, null)
                }
            }

            "add_another" -> {
                // Marks the current draft closed and empties the stored draft for this shop; a
                // blank shop id skips only the storage clear.
                fragment.draftClosed = true
                val shopId = fragment.resolveShopId()
                if (shopId.isNotBlank()) {
                    fragment.productDraftPreferences.clear(shopId, null)
                }
                fragment.viewModel.mutableState.value = ProductEditUiState()
                fragment.isSaving = false
                // isInitializing stays true through all the programmatic setText calls below and
                // is cleared only after the new baseline is taken.
                fragment.isInitializing = true
                nameInput.setText(null)
                descriptionInput.setText(null)
                barcodeInput.setText(null)
                stockInput.setText("500")
                // Builds a fresh SKU from the first 8 characters of a random UUID, uppercased,
                // e.g. ITEM-3F2A9C1B.
                skuInput.setText(
                    "ITEM-${java.util.UUID.randomUUID().toString().substring(0, 8).uppercase()}"
                )
                priceInput.setText(null)
                categoryDropdown.setText("", false)
                costInput.setText(null)
                taxInput.setText(null)
                // Both option lists must be non-empty, otherwise indexing element 0 throws.
                unitDropdown.setText(unitOptions[0].label, false)
                supplierDropdown.setText(supplierOptions[0], false)
                fragment.currentImagePath = ""
                AppHelpers.loadProductImage(imageView, "", false)
                // The baseline is read after every field holds its default, so it records the
                // blank form (stock 500, new SKU, first unit and supplier).
                fragment.formBaseline = fragment.readFormState()
                fragment.isInitializing = false
                nameInput.requestFocus()
            }

            "skip" -> {
                // Onboarding is reset even when the fragment is no longer added and navigation is
                // skipped.
                fragment.onboardingPreferences.reset()
                if (fragment.isAdded) {
                    NavigationHelper.findNavController(fragment).navigateUp()
                }
            }
        }
    }
}
