/*
 * Handles clicks on the support screen, with index choosing back navigation, a view model reset,
 * navigation to the support requests list, a message for a fixed topic, or an email draft.
 */
package app.support;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.oblelin.datafleepos.ui.support.SupportFragment;
import com.oblelin.pos.R;

public final class SupportClickListener implements View.OnClickListener {
    public final SupportFragment fragment;
    public final int index;

    public SupportClickListener(SupportFragment fragment, int kind) {
        this.index = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Cases 2 and 3 use the same navigation action, so two different buttons lead to the
        // requests list.
        switch (this.index) {
            case 0:
                this.fragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
                return;
            case 1:
                this.fragment.getViewModel().reset(null);
                return;
            case 2:
                androidx.navigation.fragment.NavHostFragment.findNavController(this.fragment).navigate(R.id.action_supportFragment_to_mySupportRequestsFragment, null, null);
                return;
            case 3:
                androidx.navigation.fragment.NavHostFragment.findNavController(this.fragment).navigate(R.id.action_supportFragment_to_mySupportRequestsFragment, null, null);
                return;
            case 4:
                // Cases 4 to 9 each pass one fixed topic string to submitMessage. Adding a topic
                // means a new index here and a button created with that index.
                SupportFragment.submitMessage(this.fragment, "POS & Billing");
                return;
            case 5:
                SupportFragment.submitMessage(this.fragment, "Products");
                return;
            case 6:
                SupportFragment.submitMessage(this.fragment, "Payments");
                return;
            case 7:
                SupportFragment.submitMessage(this.fragment, "Creditors");
                return;
            case 8:
                SupportFragment.submitMessage(this.fragment, "Printer");
                return;
            case 9:
                SupportFragment.submitMessage(this.fragment, "Account");
                return;
            default:
                SupportFragment supportFragment = this.fragment;
                // The subject and body are set both in the mailto: URI and as SENDTO extras, so a
                // mail app that reads either one gets the same text.
                String encode = Uri.encode("Kestrel POS Support Request");
                String encode2 = Uri.encode("Hello Kestrel team,\n\nI need help with: \n\n");
                Uri parse = Uri.parse("mailto:support@kestrel.example?subject=" + encode + "&body=" + encode2);
                Intent intent = new Intent("android.intent.action.SENDTO");
                intent.setData(parse);
                intent.putExtra("android.intent.extra.SUBJECT", "Kestrel POS Support Request");
                intent.putExtra("android.intent.extra.TEXT", "Hello Kestrel team,\n\nI need help with: \n\n");
                // If no app handles SENDTO, startActivity throws; the throwable is caught and
                // a short message is shown to the user.
                try {
                    supportFragment.startActivity(intent);
                } catch (Throwable th) {
                    kotlin.ResultKt.createFailure(th);
                    android.widget.Toast.makeText(supportFragment.requireContext(), "No email app found", android.widget.Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }
}
