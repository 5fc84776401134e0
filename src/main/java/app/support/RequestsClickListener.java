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

import kotlin.text.StringsKt;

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
                this.fragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
                return;
            case 1:
                this.fragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
                return;
            case 2:
                this.fragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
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
                String str = ((MySupportRequestsUiState) ((kotlinx.coroutines.flow.StateFlow) fragment.getViewModel().getUiState()).getValue()).getWhatsappNumber();
                // The number goes through StringsKt.replace three times, pairing '+', ' ' and '-' each with an
                // empty string, and the result forms the path of the chat link.
                String withoutPlus = StringsKt.replace(str, "+", "", false);
                String withoutSpaces = StringsKt.replace(withoutPlus, " ", "", false);
                String number = StringsKt.replace(withoutSpaces, "-", "", false);
                String encode = Uri.encode("Hello Kestrel Support, I need assistance with Kestrel POS.");
                Uri parse = Uri.parse("https://wa.me/" + number + "?text=" + encode);
                try {
                    fragment.startActivity(new Intent("android.intent.action.VIEW", parse));
                    result = kotlin.Unit.INSTANCE;
                } catch (Throwable th) {
                    result = kotlin.ResultKt.createFailure(th);
                }
                // If the first startActivity throws (for example ActivityNotFoundException when
                // nothing handles the link), result comes from sb.b_2.i. A non-null zd.k.a(result)
                // then triggers the web link, and a failure there is caught and dropped.
                if (result instanceof kotlin.Result.Failure) {
                    // fall back to the WhatsApp web link
                    try {
                        String encode2 = Uri.encode("Hello Kestrel Support, I need assistance with Kestrel POS.");
                        Uri parse2 = Uri.parse("https://api.whatsapp.com/send?phone=" + number + "&text=" + encode2);
                        fragment.startActivity(new Intent("android.intent.action.VIEW", parse2));
                    } catch (Throwable th2) {
                        kotlin.ResultKt.createFailure(th2);
                    }
                    return;
                }
                return;
            default:
                MySupportRequestsFragment fragment2 = this.fragment;
                String str2 = ((MySupportRequestsUiState) ((kotlinx.coroutines.flow.StateFlow) fragment2.getViewModel().getUiState()).getValue()).getWhatsappNumber();
                // Only ' ' and '-' are passed to StringsKt.replace here, so the '+' pass from the chat case is
                // skipped for the tel: URI.
                String withoutSpaces2 = StringsKt.replace(str2, " ", "", false);
                String number2 = StringsKt.replace(withoutSpaces2, "-", "", false);
                Uri parse3 = Uri.parse("tel:" + number2);
                try {
                    // A failure to open the dialer is caught and passed to sb.b_2.i, so the click
                    // ends quietly.
                    fragment2.startActivity(new Intent("android.intent.action.DIAL", parse3));
                    return;
                } catch (Throwable th4) {
                    kotlin.ResultKt.createFailure(th4);
                    return;
                }
        }
    }
}
