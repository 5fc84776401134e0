/*
 * Dismiss listener whose behaviour is fixed by kind, with target holding what that branch needs.
 * Kind 0 runs an optional callback, kinds 1 and 2 pop the back stack of an insights or reports
 * fragment, and any other value clears a privacy fragment's consent dialog reference.
 */
package app.menu;

import android.content.DialogInterface;

import com.oblelin.datafleepos.ui.insights.AiInsightsFragment;
import com.oblelin.datafleepos.ui.reports.ReportsFragment;
import com.oblelin.datafleepos.ui.settings.PrivacyDataFragment;

import androidx.navigation.fragment.NavHostFragment;

public final class DismissAction implements DialogInterface.OnDismissListener {
    public final int kind;

    /**
     * Its runtime type must match kind; a mismatch throws ClassCastException only when the dialog
     * is dismissed, not at construction.
     */
    public final Object target;

    public DismissAction(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                kotlin.jvm.functions.Function0<?> onDismiss = (kotlin.jvm.functions.Function0<?>) this.target;
                // A null target is allowed for kind 0 and does nothing.
                if (onDismiss != null) {
                    onDismiss.invoke();
                    return;
                }
                return;
            case 1:
                AiInsightsFragment insightsFragment = (AiInsightsFragment) this.target;
                // Any throwable from these calls is caught and passed to createFailure rather than
                // rethrown from the dismiss callback.
                try {
                    NavHostFragment.findNavController(insightsFragment).popBackStack();
                    return;
                } catch (Throwable t) {
                    kotlin.ResultKt.createFailure(t);
                    return;
                }
            case 2:
                ReportsFragment reportsFragment = (ReportsFragment) this.target;
                try {
                    NavHostFragment.findNavController(reportsFragment).popBackStack();
                    return;
                } catch (Throwable t) {
                    kotlin.ResultKt.createFailure(t);
                    return;
                }
            default:
                PrivacyDataFragment privacyFragment = (PrivacyDataFragment) this.target;
                // Drops the fragment's handle on the dialog that has just been dismissed.
                privacyFragment.setConsentDialog(null);
                return;
        }
    }
}
