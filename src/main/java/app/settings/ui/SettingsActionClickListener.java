/*
 * Handles two settings-screen buttons chosen by variant: 0 moves up one level in navigation, and
 * any other value restarts the onboarding walkthrough for the current shop and then returns to the
 * dashboard. Both paths check isAdded before asking for the nav controller. Both catch any
 * Throwable and turn it into a failure result, so a failed navigation cannot crash the click.
 */
package app.settings.ui;

import android.view.View;

import app.navigation.NavigationHelper;
import androidx.navigation.NavController;
import app.storage.OnboardingTourPrefs;
import app.storage.SetupStatus;
import com.oblelin.datafleepos.ui.settings.SettingsFragment;
import com.oblelin.pos.R;

public final class SettingsActionClickListener implements View.OnClickListener {
    public final int variant;
    public final SettingsFragment fragment;
    public final View rootView;

    public SettingsActionClickListener(SettingsFragment settingsFragment, View view, int i) {
        this.variant = i;
        this.fragment = settingsFragment;
        this.rootView = view;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SettingsFragment fragment = this.fragment;
        switch (this.variant) {
            case 0:
                if (fragment.isAdded()) {
                    try {
                        NavigationHelper.findNavController(fragment).navigateUp();
                        return;
                    } catch (Throwable th) {
                        kotlin.ResultKt.createFailure(th);
                        return;
                    }
                }
                return;
            default:
                // Every write below uses the same shop id, so a replay affects only that shop.
                // These are the keys SetupCompleteCallback sets the opposite way when the tour
                // ends.
                OnboardingTourPrefs onboardingPreferences = fragment.getOnboardingPreferences();
                String shopId = onboardingPreferences.getCurrentShopId();
                onboardingPreferences.setExplicitReplay(shopId, true);
                // Both remembered walkthrough product entries are overwritten with empty strings,
                // so the replay starts with no product recorded. The phase is then set so the tour
                // resumes at the add-product step.
                onboardingPreferences.getPrefs().edit().putString(onboardingPreferences.keyFor("walkthrough_added_product_id", shopId), "").apply();
                onboardingPreferences.getPrefs().edit().putString(onboardingPreferences.keyFor("walkthrough_added_product_name", shopId), "").apply();
                onboardingPreferences.setSpotlightTourCompleted(shopId, false);
                onboardingPreferences.setWalkthroughActive(shopId, true);
                onboardingPreferences.setPhaseForShop(SetupStatus.DASHBOARD_ADD_PRODUCT, shopId);
                if (fragment.isAdded()) {
                    try {
                        NavController state = NavigationHelper.findNavController(fragment);
                        // The stack is popped back to the dashboard when it is on the stack;
                        // otherwise the stack is left as it is, though the preference writes above
                        // have already been applied.
                        if (state.popBackStack(R.id.dashboardFragment, false, false)) {
                            return;
                        }
                        return;
                    } catch (Throwable th2) {
                        kotlin.ResultKt.createFailure(th2);
                        return;
                    }
                }
                return;
        }
    }
}
