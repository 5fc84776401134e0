/*
 * One click handler serves every row of the settings screen and picks its action from the variant
 * value fixed at construction. Values 0, 1 and 3 to 12 each move the hosting SettingsFragment
 * along one navigation action. Value 2 opens a release-notes bottom sheet, and any other value
 * opens the app's own store listing. Every case returns at once, so exactly one action runs per
 * click.
 */
package app.settings.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.os.BundleKt;
import app.about.ReleaseNotesSheet;
import kotlin.Pair;
import kotlin.text.StringsKt;
import com.oblelin.datafleepos.ui.settings.SettingsFragment;
import com.oblelin.pos.R;

public final class SettingsNavClickListener implements View.OnClickListener {
    /**
     * Set by whoever wires the row; any value outside 0 to 12 falls to the store-listing branch,
     * so a wrong value opens the store instead of failing.
     */
    public final int variant;
    public final SettingsFragment fragment;

    public SettingsNavClickListener(SettingsFragment settingsFragment, int i) {
        this.variant = i;
        this.fragment = settingsFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SettingsFragment fragment = this.fragment;
        switch (this.variant) {
            case 0:
                fragment.navigateToDestination(R.id.action_settingsFragment_to_storeProfileFragment);
                return;
            case 1:
                fragment.navigateToDestination(R.id.action_settingsFragment_to_paymentSetupFragment);
                return;
            case 2:
                // The sheet is shown through the child fragment manager, so it belongs to this
                // fragment's lifecycle; the tag lets that manager find the sheet again by name.
                ReleaseNotesSheet sheet = new ReleaseNotesSheet();
                sheet.setArguments(BundleKt.bundleOf(new Pair<>("arg_target_version", StringsKt.removeSuffix("2.3.9", "-debug"))));
                sheet.show(fragment.getChildFragmentManager(), "ReleaseNotesBottomSheet");
                return;
            case 3:
                fragment.navigateToDestination(R.id.action_settingsFragment_to_printerSetupFragment);
                return;
            case 4:
                fragment.navigateToDestination(R.id.action_settingsFragment_to_globalCatalogueBrowserFragment);
                return;
            case 5:
                fragment.navigateToDestination(R.id.action_settingsFragment_to_purchaseListFragment);
                return;
            case 6:
                fragment.navigateToDestination(R.id.action_settingsFragment_to_stockAuditFragment);
                return;
            case 7:
                fragment.navigateToDestination(R.id.action_settingsFragment_to_syncQueueFragment);
                return;
            case 8:
                fragment.navigateToDestination(R.id.action_settingsFragment_to_invoiceTemplatesFragment);
                return;
            case 9:
                fragment.navigateToDestination(R.id.action_settingsFragment_to_backupRestoreFragment);
                return;
            case 10:
                fragment.navigateToDestination(R.id.action_settingsFragment_to_privacyDataFragment);
                return;
            case 11:
                fragment.navigateToDestination(R.id.action_settingsFragment_to_staffModeSettingsFragment);
                return;
            case 12:
                fragment.navigateToDestination(R.id.action_settingsFragment_to_supportFragment);
                return;
            default:
                // The package name is read at click time, so both the market URI and the web
                // fallback always point at the installed application id.
                String packageName = fragment.requireContext().getPackageName();
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName));
                intent.addFlags(1208483840);
                // startActivity throws ActivityNotFoundException when nothing handles the market
                // scheme. Only that exception is caught here; any other failure still propagates
                // to the caller.
                try {
                    fragment.startActivity(intent);
                    return;
                } catch (ActivityNotFoundException unused) {
                    // No store app installed: open the store page in a browser instead
                    fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    return;
                }
        }
    }
}
