/*
 * Starts printer setup in one of two ways chosen by completer, and passes the same views and list
 * on in both cases.
 */
package app.settings.ui

import android.view.View
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.pos.ui.DeferredViewAction
import com.oblelin.datafleepos.ui.settings.PrinterSetupFragment
import kotlinx.coroutines.launch

class PrinterSetupClickListener(
    val fragment: PrinterSetupFragment,
    val adapter: TextView,
    val selectContent: RadioGroup,
    val title: Spinner,
    val docs: List<*>,
    val completer: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (completer) {
            // With completer 0, the work waits behind the fragment's Bluetooth permission request
            // as a DeferredViewAction with code 2. Any other value launches PrinterSetupCoroutine
            // in mode 1 right away in the view lifecycle scope, so it is cancelled when the
            // fragment's view is destroyed.
            0 ->
                fragment.requestBluetoothPermissionThen(
                    DeferredViewAction(
                        fragment, adapter, selectContent,
                        title, docs, 2
                    )
                )

            else ->
                fragment.viewLifecycleOwner.lifecycleScope.launch(
                    block = PrinterSetupCoroutine(fragment, adapter, selectContent, title, docs, null, 1)
                )
        }
    }
}
