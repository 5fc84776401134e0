/*
 * Click handler for an invoice template's toggle. Both kinds call
 * InvoiceTemplatesFragment.applyToggleState with the same captured views and index; kind 0 passes
 * false and any other kind passes true.
 */
package app.settings.ui;

import android.view.View;
import android.widget.TextView;

import com.oblelin.datafleepos.ui.settings.InvoiceTemplatesFragment;

public final class InvoiceTemplateClickListener implements View.OnClickListener {
    public final int kind;
    public final TextView $authName;
    public final int $index;
    public final View $border;
    public final TextView $subtitle;
    public final View $toggle_btn;
    public final InvoiceTemplatesFragment fragment;

    /**
     * After the fragment, the constructor arguments come in the order applyToggleState takes them
     * (name, index, subtitle, border, toggle), with kind last. The second TextView is therefore
     * the subtitle and the first View the border, not the order the fields are declared in.
     */
    public InvoiceTemplateClickListener(InvoiceTemplatesFragment invoiceTemplatesFragment, TextView textView, int i, TextView textView2, View view, View view2, int i2) {
        this.kind = i2;
        this.fragment = invoiceTemplatesFragment;
        this.$authName = textView;
        this.$index = i;
        this.$border = view;
        this.$subtitle = textView2;
        this.$toggle_btn = view2;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        InvoiceTemplatesFragment invoiceTemplatesFragment = this.fragment;
        switch (i) {
            case 0:
                invoiceTemplatesFragment.applyToggleState(this.$authName, this.$index, this.$subtitle, this.$border, this.$toggle_btn, false);
                return;
            default:
                invoiceTemplatesFragment.applyToggleState(this.$authName, this.$index, this.$subtitle, this.$border, this.$toggle_btn, true);
                return;
        }
    }
}
