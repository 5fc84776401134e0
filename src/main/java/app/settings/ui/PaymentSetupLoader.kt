/*
 * Starts one of two long-running jobs for the payment setup screen, chosen by kind, from the same
 * set of form views and shared Ref holders. Kind 0 builds a PaymentSettingsBinder for each state
 * emission; the shared initializedFlag lets only the first settings fill the form. Other kinds
 * hand everything to PaymentSetupCoroutine inside repeatOnLifecycle, so that work starts each time
 * the view reaches STARTED and is cancelled when the view drops below it. Either way, load
 * suspends for as long as its collection or lifecycle loop runs.
 */
package app.settings.ui

import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.oblelin.datafleepos.ui.settings.PaymentSetupFragment
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.flow.collectLatest
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.ObjectRef

/**
 * Binds the settings UI state to the payment form (kind 0), or runs the payment setup
 * while the fragment's view is at least started (kind 1).
 */
class PaymentSetupLoader(
    private val fragment: PaymentSetupFragment,
    private val providerRef: ObjectRef<String?>,
    private val initializedFlag: BooleanRef,
    private val nameField: EditText,
    private val secondaryField: EditText,
    private val providerCodes: List<String>,
    private val providerSpinner: Spinner,
    private val enabledSwitch: SwitchCompat,
    private val detailsContainer: View,
    private val labelField: EditText,
    private val manualRadio: RadioButton,
    private val autoRadio: RadioButton,
    private val currencyCodes: List<String>,
    private val currencySpinner: Spinner,
    private val accountField: EditText,
    private val accountSwitch: SwitchCompat,
    private val accountLayout: TextInputLayout,
    private val terminalField: EditText,
    private val terminalSwitch: SwitchCompat,
    private val terminalLayout: TextInputLayout,
    private val feeField: EditText,
    private val feeSwitch: SwitchCompat,
    private val feeLayout: TextInputLayout,
    private val surchargeField: EditText,
    private val cardSwitch: SwitchCompat,
    private val debitSwitch: SwitchCompat,
    private val creditSwitch: SwitchCompat,
    private val hintView: TextView,
    private val labelLayout: TextInputLayout,
    private val noteLayout: TextInputLayout,
    private val summaryView: TextView,
    private val errorView: TextView,
    private val kind: Int
) {
    suspend fun load() {
        if (kind == 0) {
            // collectLatest would cancel a slower block when a newer state arrives, but bind does
            // not suspend, so each state is applied in full, in the order it arrives.
            fragment.viewModel.uiStateFlow.collectLatest { state ->
                PaymentSettingsBinder(providerRef, initializedFlag, nameField, secondaryField, providerCodes, providerSpinner, enabledSwitch, detailsContainer, labelField, manualRadio, autoRadio, currencyCodes, currencySpinner, accountField, accountSwitch, accountLayout, terminalField, terminalSwitch, terminalLayout, feeField, feeSwitch, feeLayout, surchargeField, cardSwitch, debitSwitch, creditSwitch, hintView, labelLayout, noteLayout, summaryView, errorView)
                    .bind(state)
            }
        } else {
            // Reading viewLifecycleOwner throws when the fragment has no view, so this branch must
            // start while the view exists.
            val viewLifecycleOwner = fragment.viewLifecycleOwner
            // Suspends until the view lifecycle is destroyed, re-running the block on every return
            // to STARTED and cancelling it on each stop.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The block's own scope is passed to run, and the Ref holders carry over between
                // restarts, so state written in one started period is still seen in the next.
                PaymentSetupCoroutine(fragment, providerRef, initializedFlag, nameField, secondaryField, providerCodes, providerSpinner, enabledSwitch, detailsContainer, labelField, manualRadio, autoRadio, currencyCodes, currencySpinner, accountField, accountSwitch, accountLayout, terminalField, terminalSwitch, terminalLayout, feeField, feeSwitch, feeLayout, surchargeField, cardSwitch, debitSwitch, creditSwitch, hintView, labelLayout, noteLayout, summaryView, errorView).run(this)
            }
        }
    }
}
