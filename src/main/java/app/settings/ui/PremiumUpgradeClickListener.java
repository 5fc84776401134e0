/*
 * Click handler for the upgrade screen. Kind 0 calls e on c_2.A of the fragment. Any other kind
 * opens a chat link carrying a prefilled inquiry through an ACTION_VIEW intent, and shows a toast
 * with contact details if that fails.
 */
package app.settings.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.oblelin.datafleepos.ui.settings.PremiumUpgradeFragment;

public final class PremiumUpgradeClickListener implements View.OnClickListener {
    public final int kind;
    public final PremiumUpgradeFragment fragment;

    public PremiumUpgradeClickListener(PremiumUpgradeFragment premiumUpgradeFragment, int i) {
        this.kind = i;
        this.fragment = premiumUpgradeFragment;
    }

    @Override
    public final void onClick(View view) {
        PremiumUpgradeFragment premiumUpgradeFragment = this.fragment;
        switch (this.kind) {
            case 0:
                app.navigation.NavigationHelper.findNavController(premiumUpgradeFragment).popBackStack();
                return;
            default:
                try {
                    // Uri.encode percent-escapes the spaces and punctuation so the message can sit
                    // in the link's text query parameter.
                    String encode = Uri.encode("Hello Kestrel, I would like to inquire about upgrading my Kestrel POS subscription.");
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://wa.me/15550100000?text=" + encode));
                    premiumUpgradeFragment.startActivity(intent);
                    return;
                } catch (Exception e) {
                    Toast.makeText(premiumUpgradeFragment.requireContext(), "Please reach out to us at hello@kestrel.example or +1 555 010 0000", 0).show();
                    return;
                }
        }
    }
}
