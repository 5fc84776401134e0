/*
 * Finishes onboarding in three steps: it reloads settings from the repository, marks them
 * completed with the chosen merchant type and an invoice template, saves them, and then seeds
 * default products on the IO dispatcher. Navigation to the POS screen runs afterwards in its own
 * block, so it happens even when any settings step throws.
 */
package app.onboarding.coroutines

import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import app.util.ReceiptTemplates
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.datafleepos.ui.onboarding.OnboardingWizardFragment
import com.oblelin.pos.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SetupSettingsCoroutine(
    private val fragment: OnboardingWizardFragment,
    private var settings: SettingsEntity?
) {

    suspend fun setup() {
        try {

            val freshSettings = fragment.settingsRepository.refreshSettings()

            val merchantType =
                fragment.selectedType.key

            val country =
                freshSettings.country

            val existingTemplate =
                freshSettings.invoiceTemplate

            // The resolved key is computed from merchant type, country and currency on every call,
            // but it is used only when the stored template does not qualify.
            val resolvedTemplateKey =
                ReceiptTemplates.recommendedTemplate(
                    businessType = merchantType,
                    country = country,
                    currency = freshSettings.currencyCode)

            // A blank template, or one that is exactly "DEFAULT", is replaced by the resolved key.
            // Any other stored value is kept unchanged.
            val updatedSettings =
                freshSettings.copy(
                    invoiceTemplate =
                        if (existingTemplate.isNotBlank() &&
                            existingTemplate != "DEFAULT"
                        ) existingTemplate else resolvedTemplateKey,
                    hasCompletedSetup = true,
                    businessType = fragment.selectedType.key
                )

            // The field keeps the refreshed copy, not the updated one that is saved below.
            settings = freshSettings

            fragment.settingsRepository.saveSettings(updatedSettings)

            withContext(Dispatchers.IO) {

                seedProducts(freshSettings)
            }

        } catch (e: Exception) {
            // Setup failures do not block leaving the wizard.
        }

        try {

            // Popping up to and including the wizard stops Back from returning to it, and
            // single-top avoids stacking a second POS screen.
            fragment.findNavController()
                .navigate(
                    R.id.action_global_posFragment,
                    null,
                    navOptions {
                        popUpTo(R.id.onboardingWizardFragment) {
                            inclusive = true
                        }
                        launchSingleTop = true
                    }
                )

        } catch (e: Exception) {

            // If that action fails, the fallback navigates straight to the POS destination without
            // popping, so the wizard stays on the back stack.
            fragment.findNavController()
                .navigate(
                    R.id.posFragment
                )
        }
    }

    private suspend fun seedProducts(
        settings: SettingsEntity
    ) {

        fragment.repository
            .seedDefaultProducts(
                shopId =
                    settings.shopId,

                businessType =
                    fragment.selectedType.key
            )
    }
}
