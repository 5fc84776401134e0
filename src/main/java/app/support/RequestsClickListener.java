/*
 * Handles clicks on the support requests screen, with index choosing back navigation, a status
 * filter, a chat message or a phone dial. The support number is read from the view model's current
 * UI state at click time, not when the listener is built.
 */
package app.support;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.oblelin.datafleepos.ui.support.MySupportRequestsFragment;

import we.u_2;

public final class RequestsClickListener implements View.OnClickListener {
    public final int index;
    public final MySupportRequestsFragment fragment;

    public RequestsClickListener(MySupportRequestsFragment fragment, int kind) {
        this.index = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Object result;
        // Indexes 0, 1 and 2 all trigger the back dispatcher the same way; 3 to 6 set the ALL,
        // OPEN, IN_PROGRESS and RESOLVED filters.
        switch (this.index) {
            case 0:
                this.fragment.requireActivity().getOnBackPressedDispatcher().c();
                return;
            case 1:
                this.fragment.requireActivity().getOnBackPressedDispatcher().c();
                return;
            case 2:
                this.fragment.requireActivity().getOnBackPressedDispatcher().c();
                return;
            case 3:
                this.fragment.getViewModel().setFilter(RequestFilter.ALL);
                return;
            case 4:
                this.fragment.getViewModel().setFilter(RequestFilter.OPEN);
                return;
            case 5:
                this.fragment.getViewModel().setFilter(RequestFilter.IN_PROGRESS);
                return;
            case 6:
                this.fragment.getViewModel().setFilter(RequestFilter.RESOLVED);
                return;
            case 7:
                MySupportRequestsFragment fragment = this.fragment;
                String str = ((MySupportRequestsUiState) ((cf.i1_2) fragment.getViewModel().state.a).h()).whatsappNumber;
                // The number goes through u_2.H three times, pairing '+', ' ' and '-' each with an
                // empty string, and the result forms the path of the chat link.
                String withoutPlus = u_2.H(str, false, "+", "");
                String withoutSpaces = u_2.H(withoutPlus, false, " ", "");
                String number = u_2.H(withoutSpaces, false, "-", "");
                String encode = Uri.encode("Hello Kestrel Support, I need assistance with Kestrel POS.");
                Uri parse = Uri.parse("https://wa.me/" + number + "?text=" + encode);
                try {
                    fragment.startActivity(new Intent("android.intent.action.VIEW", parse));
                    result = zd.x_2.a;
                } catch (Throwable th) {
                    result = sb.b_2.i(th);
                }
                // If the first startActivity throws (for example ActivityNotFoundException when
                // nothing handles the link), result comes from sb.b_2.i. A non-null zd.k.a(result)
                // then triggers the web link, and a failure there is caught and dropped.
                if (zd.k.a(result) != null) {
                    // fall back to the WhatsApp web link
                    try {
                        String encode2 = Uri.encode("Hello Kestrel Support, I need assistance with Kestrel POS.");
                        Uri parse2 = Uri.parse("https://api.whatsapp.com/send?phone=" + number + "&text=" + encode2);
                        fragment.startActivity(new Intent("android.intent.action.VIEW", parse2));
                    } catch (Throwable th2) {
                        sb.b_2.i(th2);
                    }
                    return;
                }
                return;
            default:
                MySupportRequestsFragment fragment2 = this.fragment;
                String str2 = ((MySupportRequestsUiState) ((cf.i1_2) fragment2.getViewModel().state.a).h()).whatsappNumber;
                // Only ' ' and '-' are passed to u_2.H here, so the '+' pass from the chat case is
                // skipped for the tel: URI.
                String withoutSpaces2 = u_2.H(str2, false, " ", "");
                String number2 = u_2.H(withoutSpaces2, false, "-", "");
                Uri parse3 = Uri.parse("tel:" + number2);
                try {
                    // A failure to open the dialer is caught and passed to sb.b_2.i, so the click
                    // ends quietly.
                    fragment2.startActivity(new Intent("android.intent.action.DIAL", parse3));
                    return;
                } catch (Throwable th4) {
                    sb.b_2.i(th4);
                    return;
                }
        }
    }
}
