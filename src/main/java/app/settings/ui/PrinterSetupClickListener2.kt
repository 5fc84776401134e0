/*
 * Routes a click on the printer setup screen by kind. Kinds 0 and 1 hand a PrinterSetupAction
 * built from the screen's controls to the fragment's injectIfNeeded, and any other kind starts a
 * PrinterSetupCoroutine with kind 1. The shared ObjectRef and widgets are passed through
 * unchanged, so every callback acts on the same controls.
 */
package app.settings.ui

import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope
import com.oblelin.datafleepos.ui.settings.PrinterSetupFragment
import kotlin.jvm.internal.Ref.ObjectRef
import kotlinx.coroutines.launch

class PrinterSetupClickListener2(
    private val fragment: PrinterSetupFragment,
    private val ref: ObjectRef<String>,
    private val view: TextView,
    private val spinner: Spinner,
    private val list: List<String>,
    private val toggle: SwitchCompat,
    private val kind: Int,
) : android.view.View.OnClickListener {

    /**
     * Takes the list before the spinner and view, and always gives kind 0.
     */
    constructor(
        fragment: PrinterSetupFragment,
        ref: ObjectRef<String>,
        list: List<String>,
        spinner: Spinner,
        view: TextView,
        toggle: SwitchCompat,
    ) : this(fragment, ref, view, spinner, list, toggle, 0)

    override fun onClick(v: View?) {
        when (kind) {
            // Kinds 0 and 1 pass the same controls in different argument orders, which selects
            // different PrinterSetupAction constructors.
            0 -> fragment.injectIfNeeded(PrinterSetupAction(fragment, ref, list, spinner, view, toggle))
            1 -> fragment.injectIfNeeded(PrinterSetupAction(fragment, ref, view, spinner, list, toggle))
            else -> fragment.viewLifecycleOwner.lifecycleScope.launch {
                PrinterSetupCoroutine(fragment, ref, view, spinner, list, toggle, 1).run()
            }
        }
    }
}
