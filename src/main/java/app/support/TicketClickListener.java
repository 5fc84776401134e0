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

import we.u_2;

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
        Object result;
        switch (this.index) {
            case 0:
                SupportRequestDetailFragment supportRequestDetailFragment = this.fragment;
                // The phone string goes through u_2.H with '+', ' ' and '-' each paired with an
                // empty string before it forms the chat link.
                String withoutPlus = u_2.H(this.phone, false, "+", "");
                String withoutSpaces = u_2.H(withoutPlus, false, " ", "");
                String number = u_2.H(withoutSpaces, false, "-", "");
                // The summary passes through we.m_2.u0 with 60 before it is joined after the
                // ticket id in the message text.
                String shortSummary = we.m_2.u0(60, this.summary);
                String str2 = this.ticketId;
                String encode = Uri.encode("Hello Kestrel Support, following up on ticket " + str2 + ": " + shortSummary);
                Uri parse = Uri.parse("https://wa.me/" + number + "?text=" + encode);
                try {
                    supportRequestDetailFragment.startActivity(new Intent("android.intent.action.VIEW", parse));
                    result = zd.x_2.a;
                } catch (Throwable th) {
                    result = sb.b_2.i(th);
                }
                // The web link reuses the text that is already encoded, so the fallback sends the
                // same message; a second failure is caught and dropped.
                if (zd.k.a(result) != null) {
                    // fall back to the WhatsApp web link
                    try {
                        Uri parse2 = Uri.parse("https://api.whatsapp.com/send?phone=" + number + "&text=" + encode);
                        supportRequestDetailFragment.startActivity(new Intent("android.intent.action.VIEW", parse2));
                    } catch (Throwable th2) {
                        sb.b_2.i(th2);
                    }
                    return;
                }
                return;
            default:
                SupportRequestDetailFragment supportRequestDetailFragment2 = this.fragment;
                cd.d_2 dialogBuilder = new cd.d_2(supportRequestDetailFragment2.requireContext());
                i.b_2 dialogParams = (i.b_2) dialogBuilder.c;
                dialogParams.e = "Archive Support Ticket";
                dialogParams.g = "Are you sure you want to hide " + this.phone + " from your active support list?";
                // The Archive button carries a DialogClickListener of kind 7 with the ticket id
                // and summary. The cancel button, labelled with the platform cancel string, gets
                // no listener.
                dialogBuilder.t("Archive", new DialogClickListener(supportRequestDetailFragment2, this.ticketId, this.summary, 7));
                dialogBuilder.q(android.R.string.cancel, null);
                dialogBuilder.v();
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
