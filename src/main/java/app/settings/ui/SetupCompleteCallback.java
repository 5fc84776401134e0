/*
 * Ends the onboarding walkthrough from the settings screen, either by completing it or by
 * resetting it. Both variants first cancel the back-press callback's pending work and clear the
 * fragment's backPressCallback and pendingOverlay, so no leftover tour step stays attached to the
 * fragment. Variant 0 marks setup complete for the current shop and shows a toast if the fragment
 * is still attached. Any other variant resets the walkthrough through OnboardingTourPrefs.reset.
 */
package app.settings.ui;

import android.widget.Toast;

import app.dashboard.DashboardBackPressCallback;
import app.storage.OnboardingTourPrefs;
import app.storage.SetupStatus;
import com.oblelin.datafleepos.ui.settings.SettingsFragment;

public final class SetupCompleteCallback implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final int variant;
    public final DashboardBackPressCallback backPressCallback;
    public final SettingsFragment fragment;

    public SetupCompleteCallback(DashboardBackPressCallback dashboardBackPressCallback, SettingsFragment settingsFragment, int i) {
        this.variant = i;
        this.backPressCallback = dashboardBackPressCallback;
        this.fragment = settingsFragment;
    }

    @Override // kotlin.jvm.functions.Function0
    public final kotlin.Unit invoke() {
        switch (this.variant) {
            case 0:
                this.backPressCallback.remove();
                SettingsFragment settingsFragment = this.fragment;
                settingsFragment.setBackPressCallback(null);
                OnboardingTourPrefs onboardingPreferences = settingsFragment.getOnboardingPreferences();
                // These writes turn the walkthrough and replay flags off, set the phase to
                // COMPLETED and record the spotlight tour as done. They reverse what the replay
                // button in SettingsActionClickListener sets.
                String shopId = onboardingPreferences.getCurrentShopId();
                onboardingPreferences.setWalkthroughActive(shopId, false);
                onboardingPreferences.setExplicitReplay(shopId, false);
                onboardingPreferences.setPhaseForShop(SetupStatus.COMPLETED, shopId);
                onboardingPreferences.setSpotlightTourCompleted(shopId, true);
                settingsFragment.setPendingOverlay(null);
                // Only the toast needs an attached fragment for requireContext; the preference
                // writes above run either way.
                if (settingsFragment.isAdded()) {
                    Toast.makeText(settingsFragment.requireContext(), "Setup complete! You're ready to bill.", 0).show();
                }
                return kotlin.Unit.INSTANCE;
            default:
                this.backPressCallback.remove();
                SettingsFragment settingsFragment2 = this.fragment;
                settingsFragment2.setBackPressCallback(null);
                settingsFragment2.getOnboardingPreferences().reset();
                settingsFragment2.setPendingOverlay(null);
                return kotlin.Unit.INSTANCE;
        }
    }
}
