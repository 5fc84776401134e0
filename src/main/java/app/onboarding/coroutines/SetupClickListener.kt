/*
 * Handles the onboarding setup screen's buttons; the last kind merges the form into stored
 * settings and finishes onboarding. Form values are read on the main thread before the coroutine
 * starts. The coroutine then syncs, refreshes and saves the merged settings, marks the current
 * shop's onboarding done in preferences, applies business defaults on the IO dispatcher and
 * navigates to the POS screen. Any other exception on that path lands in one handler that shows
 * the error and stays on this screen.
 */
package app.onboarding.coroutines

import androidx.navigation.fragment.NavHostFragment
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.businessrules.isRestaurant
import com.oblelin.datafleepos.ui.onboarding.OnboardingSetupFragment
import app.util.ReceiptTemplates
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.currency.CurrencyFormatter
import app.storage.SetupStatus

class SetupClickListener(private val fragment: OnboardingSetupFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                // Kinds 0 and 1 make the same call.
                NavHostFragment.findNavController(fragment).popBackStack()
            }
            1 -> {
                NavHostFragment.findNavController(fragment).popBackStack()
            }
            else -> {
                val ownerName = fragment.editOwnerName.text.toString().trim()
                val upiId = fragment.editUpiId.text.toString().trim()
                val upiQrEnabled = fragment.switchPrintUpiQr.isChecked
                val taxEnabled = fragment.switchTaxEnabled.isChecked
                // With tax turned off, the stored tax ID is replaced by an empty string rather
                // than kept.
                val taxId = if (taxEnabled) fragment.editTaxId.text.toString().trim() else ""

                fragment.setLoading(true)

                // The coroutine is tied to the view lifecycle, so it is cancelled if the view is
                // destroyed before the work ends.
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    try {
                        // Best effort: a failure here does not stop the setup.
                        runCatching { fragment.settingsRepository.syncPendingOrgSettings() }

                        // Settings are read after the sync attempt, so the merge starts from the
                        // latest stored values.
                        val s = fragment.settingsRepository.refreshSettings()
                        val profile = CurrencyFormatter.createProfile(s.country, s.currencyCode)
                        val shopName = if (s.shopName.isBlank()) "My Store" else s.shopName
                        val enteredName = fragment.editUpiName.text.toString().trim()
                        val upiName = if (enteredName.isBlank()) shopName else enteredName
                        // A null or blank PIN becomes "0000"; a stored PIN such as "1234" is kept.
                        val currentPin = s.staffPin?.takeUnless { it.isBlank() } ?: "0000"
                        val staffModeEnabled = s.staffModeEnabled
                        val businessTypeForFinish = fragment.businessType
                        val orderModeForFinish = fragment.orderMode
                        // This is true only if the business type supports QR ordering and either
                        // the chosen mode is qr_mobile or hybrid or QR ordering was already on.
                        // For example, a supported type with mode hybrid gives true, while an
                        // unsupported type gives false whatever the mode.
                        val qrMenuOrderingEnabled = isRestaurant(businessTypeForFinish) &&
                            (orderModeForFinish == "qr_mobile" || orderModeForFinish == "hybrid" || s.qrMenuOrderingEnabled)
                        val invoiceTemplate = ReceiptTemplates.recommendedTemplate(businessTypeForFinish, s.country, profile.currencyCode)
                        val finalOwnerName = if (ownerName.isBlank()) s.ownerName else ownerName
                        val taxType = if (s.taxType.isBlank()) profile.taxLabel else s.taxType
                        // A stored template is kept unless it is blank or "DEFAULT"; in those
                        // cases the template resolved from business type, country and currency is
                        // used.
                        val finalInvoiceTemplate =
                            if (!s.invoiceTemplate.isBlank() && s.invoiceTemplate != "DEFAULT") s.invoiceTemplate else invoiceTemplate
                        val finalSettings = s.copy(
                            ownerName = finalOwnerName,
                            taxId = taxId,
                            taxEnabled = taxEnabled,
                            taxType = taxType,
                            currencyCode = profile.currencyCode,
                            merchantPaymentDisplayName = upiName,
                            merchantPaymentQrContent = upiId,
                            invoiceTemplate = finalInvoiceTemplate,
                            printPaymentQrEnabled = upiQrEnabled,
                            staffModeEnabled = staffModeEnabled,
                            staffPin = currentPin,
                            hasCompletedSetup = true,
                            businessType = businessTypeForFinish,
                            orderMode = orderModeForFinish,
                            qrMenuOrderingEnabled = qrMenuOrderingEnabled
                        )
                        // Settings are saved before the preference flags below, so if saving
                        // throws, the shop's onboarding phase stays unchanged.
                        fragment.settingsRepository.saveSettings(finalSettings)

                        // Mark the onboarding of the current shop as completed.
                        val activeShopId = fragment.configStore.getCurrentShopId()
                        fragment.configStore.setWalkthroughActive(activeShopId, false)
                        fragment.configStore.setExplicitReplay(activeShopId, false)
                        fragment.configStore.setPhaseForShop(SetupStatus.COMPLETED, activeShopId)
                        fragment.configStore.setSpotlightTourCompleted(activeShopId, true)

                        withContext(Dispatchers.IO) {
                            // The defaults run off the main thread after saving, using the same
                            // merged settings that were stored.
                            fragment.applyBusinessDefaults(finalSettings)
                        }

                        OnboardingSetupFragment.navigateToPos(fragment)
                    } catch (e: Exception) {
                        // Cancellation is passed on; any other error is shown and the user stays here.
                        if (e is CancellationException) throw e
                        fragment.setLoading(false)
                        Toast.makeText(fragment.requireContext(), "Setup error: " + e.message, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
