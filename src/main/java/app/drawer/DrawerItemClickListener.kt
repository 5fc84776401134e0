/*
 * Click on a button of a dialog a fragment shows. Kind 20: "Explore plans" in the reports screen's
 * locked-feature dialog closes the dialog and opens the premium upgrade screen.
 */
package app.drawer

import android.app.Dialog
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.oblelin.pos.R

class DrawerItemClickListener(
    private val kind: Int,
    private val dialog: Dialog,
    private val fragment: Fragment,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            20 -> {
                dialog.dismiss()
                fragment.findNavController().navigate(R.id.action_reportsFragment_to_premiumUpgradeFragment)
            }
        }
    }
}
