/*
 * Starts the printer setup screen's background work. Every view and shared reference is captured
 * in the constructor, and loader copies them all into a PrinterSetupLoader. Variant 0 uses that
 * loader as the collector of the view model's UI state; any other variant uses it as the block that
 * repeatOnLifecycle runs whenever the view is at least STARTED.
 */
package app.settings.ui

import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.oblelin.datafleepos.ui.settings.PrinterSetupFragment
import com.google.android.material.button.MaterialButton
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.collectLatest

/** Binds the printer setup views; [variant] 0 collects the UI state, otherwise it repeats on STARTED. */
class PrinterSetupCoroutine(
    private val fragment: PrinterSetupFragment,
    private val ref: Ref.ObjectRef<String?>,
    private val list: MutableList<Int>,
    private val spn0: Spinner,
    private val tv0: TextView,
    private val sw0: SwitchCompat,
    private val sw1: SwitchCompat,
    private val sw2: SwitchCompat,
    private val sw3: SwitchCompat,
    private val tv1: TextView,
    private val sw4: SwitchCompat,
    private val sw5: SwitchCompat,
    private val sw6: SwitchCompat,
    private val sw7: SwitchCompat,
    private val sw8: SwitchCompat,
    private val sw9: SwitchCompat,
    private val sw10: SwitchCompat,
    private val sw11: SwitchCompat,
    private val sw12: SwitchCompat,
    private val sw13: SwitchCompat,
    private val vw0: View,
    private val tv2: TextView,
    private val rg0: RadioGroup,
    private val spn1: Spinner,
    private val tv3: TextView,
    private val et0: EditText,
    private val et1: EditText,
    private val sw14: SwitchCompat,
    private val vw1: View,
    private val et2: EditText,
    private val sw15: SwitchCompat,
    private val vw2: View,
    private val btn0: MaterialButton,
    private val btn1: MaterialButton,
    private val vw3: View,
    private val variant: Int,
) {
    /**
     * A fresh loader is built on every call; the two uses differ only in the loader method they
     * call.
     */
    private fun loader(): PrinterSetupLoader = PrinterSetupLoader(
        this.fragment,
        this.ref,
        this.list,
        this.spn0,
        this.tv0,
        this.sw0,
        this.sw1,
        this.sw2,
        this.sw3,
        this.tv1,
        this.sw4,
        this.sw5,
        this.sw6,
        this.sw7,
        this.sw8,
        this.sw9,
        this.sw10,
        this.sw11,
        this.sw12,
        this.sw13,
        this.vw0,
        this.tv2,
        this.rg0,
        this.spn1,
        this.tv3,
        this.et0,
        this.et1,
        this.sw14,
        this.vw1,
        this.et2,
        this.sw15,
        this.vw2,
        this.btn0,
        this.btn1,
        this.vw3
    )

    /**
     * Both branches suspend for a long time: collecting the UI state goes on for as long as the
     * flow is collected, and repeatOnLifecycle returns only once the lifecycle is destroyed.
     */
    suspend fun run() {
        when (this.variant) {
            // Each state goes to a fresh loader's bind; bind does not suspend, so collectLatest
            // never cancels one part-way.
            0 -> this.fragment.viewModel.uiState.collectLatest {
                loader().bind(it)
            }
            else -> {
                // The view's lifecycle is used instead of the fragment's, so the block stops when
                // the view is destroyed even if the fragment survives.
                val viewLifecycleOwner = this.fragment.viewLifecycleOwner
                // The block is cancelled whenever the lifecycle drops below STARTED and restarted
                // each time it reaches STARTED again.
                viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    loader().launchLoaders(this)
                }
            }
        }
    }
}
