/*
 * Click handler for one ticket's detail screen that holds the ticket id, its summary and a phone
 * string. The constructor used fixes the action. The one taking the strings first sets index 0,
 * which opens a chat follow-up about the ticket. The one taking the fragment first sets index 1,
 * which asks for confirmation before archiving.
 */
package app.support;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.customers.DialogClickListener;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.text.StringsKt;

public final class TicketClickListener implements View.OnClickListener {
    public final SupportRequestDetailFragment fragment;
    public final int index;
    public final String phone;
    public final String summary;
    public final String ticketId;

    public TicketClickListener(String phone, String ticketId, String summary, SupportRequestDetailFragment fragment) {
        this.index = 0;
        this.phone = phone;
        this.ticketId = ticketId;
        this.summary = summary;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        boolean failed;
        switch (this.index) {
            case 0:
                SupportRequestDetailFragment supportRequestDetailFragment = this.fragment;
                // '+', ' ' and '-' are removed from the phone string before it forms the chat link.
                String withoutPlus = StringsKt.replace(this.phone, "+", "", false);
                String withoutSpaces = StringsKt.replace(withoutPlus, " ", "", false);
                String number = StringsKt.replace(withoutSpaces, "-", "", false);
                // The summary is cut to 60 characters before it is joined after the ticket id in the
                // message text.
                String shortSummary = StringsKt.take(this.summary, 60);
                String str2 = this.ticketId;
                String encode = Uri.encode("Hello Kestrel Support, following up on ticket " + str2 + ": " + shortSummary);
                Uri parse = Uri.parse("https://wa.me/" + number + "?text=" + encode);
                try {
                    supportRequestDetailFragment.startActivity(new Intent("android.intent.action.VIEW", parse));
                    failed = false;
                } catch (Throwable th) {
                    failed = true;
                }
                // The web link reuses the text that is already encoded, so the fallback sends the
                // same message; a second failure is caught and dropped.
                if (failed) {
                    // fall back to the WhatsApp web link
                    try {
                        Uri parse2 = Uri.parse("https://api.whatsapp.com/send?phone=" + number + "&text=" + encode);
                        supportRequestDetailFragment.startActivity(new Intent("android.intent.action.VIEW", parse2));
                    } catch (Throwable th2) {
                        // dropped: no app opens the link
                    }
                    return;
                }
                return;
            default:
                SupportRequestDetailFragment supportRequestDetailFragment2 = this.fragment;
                MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(supportRequestDetailFragment2.requireContext());
                dialogBuilder.setTitle("Archive Support Ticket");
                dialogBuilder.setMessage("Are you sure you want to hide " + this.phone + " from your active support list?");
                // The Archive button carries a DialogClickListener of kind 7 with the ticket id
                // and summary. The cancel button, labelled with the platform cancel string, gets
                // no listener.
                dialogBuilder.setPositiveButton("Archive", new DialogClickListener(supportRequestDetailFragment2, this.ticketId, this.summary, 7));
                dialogBuilder.setNegativeButton(android.R.string.cancel, null);
                dialogBuilder.show();
                return;
        }
    }

    public TicketClickListener(SupportRequestDetailFragment fragment, String phone, String ticketId, String summary) {
        this.index = 1;
        this.fragment = fragment;
        this.phone = phone;
        this.ticketId = ticketId;
        this.summary = summary;
    }
}
