/*
 * Handles clicks on the invoice-templates screen, with kind choosing the action. Kind 0 pops back
 * and 1 shows an information dialog listing the templates. Kind 2 opens the store profile, and 3
 * saves the selected template, confirms it with a toast and pops back. Any other kind shows a
 * dialog about cloud templates whose positive button is handled by DialogClickListener.
 */
package app.settings.ui

import android.view.View
import android.widget.Toast
import androidx.navigation.fragment.findNavController
import app.auth.DialogClickListener
import com.oblelin.datafleepos.ui.settings.InvoiceTemplatesFragment
import com.oblelin.pos.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class InvoiceTemplatesClickListener(val fragment: InvoiceTemplatesFragment,
                                    val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                fragment.findNavController().popBackStack()
            }

            1 -> {
                // requireContext throws if the fragment is no longer attached, so this click must
                // arrive while the fragment is attached.
                val builder = MaterialAlertDialogBuilder(fragment.requireContext())
                builder.setTitle("Invoice Templates")
                builder.setMessage(
                    "Choose from international and standard retail templates:\n\n" +
                        "• Default: Standard retail layout.\n" +
                        "• Modern: Polished typography with serrated paper edges.\n" +
                        "• Compact: Space-saving single-line format.\n" +
                        "• Classic: Structured box table format.\n" +
                        "• US Standard: Itemized sales receipt with register & return policy.\n" +
                        "• EU VAT: Simplified VAT invoice / Rechnung with gross/net breakdown.\n" +
                        "• UAE FTA: Bilingual Tax Invoice (فاتورة ضريبية) with TRN compliance.\n\n" +
                        "All templates automatically apply your store name, logo, tax ID, and local currency."
                )
                // A null listener means the button only dismisses the dialog.
                builder.setPositiveButton("Got It", null)
                builder.show()
            }

            2 -> {
                // Uses a nav-graph action from this fragment, so it fails if the current
                // destination is not the invoice-templates screen.
                fragment.findNavController().navigate(R.id.action_invoiceTemplatesFragment_to_storeProfileFragment)
            }

            3 -> {
                // The save stores selectedTemplate as the invoice template, and the
                // toast and back navigation follow immediately in the same click handler.
                fragment.viewModel.updateSettings(
                    { it.copy(invoiceTemplate = fragment.selectedTemplate) }
                )
                // Only the first character of selectedTemplate is uppercased, so a value of
                // "modern" is shown as 'Modern'.
                Toast.makeText(
                    fragment.requireContext(),
                    "✓ Template updated to '${fragment.selectedTemplate.replaceFirstChar { it.uppercase() }}'",
                    Toast.LENGTH_SHORT
                ).show()
                // Leaves the screen after saving, so the toast is the only visible confirmation.
                fragment.findNavController().popBackStack()
            }

            else -> {
                val builder = MaterialAlertDialogBuilder(fragment.requireContext())
                builder.setTitle("PrintWedge Templates")
                builder.setMessage(
                    "PrintWedge enables cloud-designed custom receipt templates with custom graphics, " +
                        "barcoded coupons, dynamic promotional banners, and advanced multi-language thermal drivers.\n\n" +
                        "Integration with your Brightledger terminal is ready for upcoming enterprise expansions!"
                )
                // DialogClickListener of kind 6 handles the positive button, while the negative
                // button has no listener and only dismisses the dialog.
                builder.setPositiveButton("Get on Google Play", DialogClickListener(fragment, 6))
                builder.setNegativeButton("Maybe Later", null)
                builder.show()
            }
        }
    }
}
