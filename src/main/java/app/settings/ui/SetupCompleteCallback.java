/*
 * Ends the onboarding walkthrough from the settings screen, either by completing it or by
 * resetting it. Both variants first cancel the back-press callback's pending work and clear the
 * fragment's pendingTask and pendingOverlay, so no leftover tour step stays attached to the
 * fragment. Variant 0 marks setup complete for the current shop and shows a toast if the fragment
 * is still attached. Any other variant hands the preferences to OnboardingTourPrefs.reset.
 */
package app.settings.ui;

import android.widget.Toast;

import app.actions.ActionCallback;
import app.dashboard.DashboardBackPressCallback;
import app.storage.OnboardingTourPrefs;
import app.storage.SetupStatus;
import com.oblelin.datafleepos.ui.settings.SettingsFragment;

public final class SetupCompleteCallback implements ActionCallback {
    public final int variant;
    public final DashboardBackPressCallback backPressCallback;
    public final SettingsFragment fragment;

    public SetupCompleteCallback(DashboardBackPressCallback dashboardBackPressCallback, SettingsFragment settingsFragment, int i) {
        this.variant = i;
        this.backPressCallback = dashboardBackPressCallback;
        this.fragment = settingsFragment;
    }

    @Override // app.actions.ActionCallback
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                this.backPressCallback.cancelCallbacks();
                SettingsFragment settingsFragment = this.fragment;
                settingsFragment.pendingTask = null;
                OnboardingTourPrefs onboardingPreferences = settingsFragment.getOnboardingPreferences();
                // These writes turn the walkthrough and replay flags off, set the phase to
                // COMPLETED and record the spotlight tour as done. They reverse what the replay
                // button in SettingsActionClickListener sets.
                String shopId = onboardingPreferences.getCurrentShopId();
                onboardingPreferences.setWalkthroughActive(shopId, false);
                onboardingPreferences.setExplicitReplay(shopId, false);
                onboardingPreferences.setPhaseForShop(SetupStatus.COMPLETED, shopId);
                onboardingPreferences.setSpotlightTourCompleted(shopId, true);
                settingsFragment.pendingOverlay = null;
                // Only the toast needs an attached fragment for requireContext; the preference
                // writes above run either way.
                if (settingsFragment.isAdded()) {
                    Toast.makeText(settingsFragment.requireContext(), "Setup complete! You're ready to bill.", 0).show();
                }
                return zd.x_2.a;
            default:
                this.backPressCallback.cancelCallbacks();
                SettingsFragment settingsFragment2 = this.fragment;
                settingsFragment2.pendingTask = null;
                OnboardingTourPrefs.reset(settingsFragment2.getOnboardingPreferences());
                settingsFragment2.pendingOverlay = null;
                return zd.x_2.a;
        }
    }
}
