/*
 * Guards the payment setup screen's back press. Every field, switch, spinner and list the fragment
 * needs is captured in the constructor and passed unchanged to the fragment's static
 * validateAndSave, so this class holds no logic of its own beyond deciding whether the back press
 * may go through.
 */
package app.settings.ui

import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.SwitchCompat
import com.oblelin.datafleepos.ui.settings.PaymentSetupFragment
import com.google.android.material.textfield.TextInputLayout
import kotlin.jvm.internal.Ref

/**
 * Back-press callback that validates and saves the payment setup before allowing back.
 * Only when validation passes does it disable itself and forward the back press; otherwise navigation is blocked.
 */
class PaymentSaveCallback(
    private val etNamespaceId: EditText,
    private val etServiceId: EditText,
    private val etServiceSecret: EditText,
    private val etBranchId: EditText,
    private val etLocationId: EditText,
    private val etSubAccount: EditText,
    private val etDefaultCustomId: EditText,
    private val rbCapturePos: RadioButton,
    private val spCapture: Spinner,
    private val spEscOberon: Spinner,
    private val swEnforceTicketAmt: SwitchCompat,
    private val swGlobalQrGate: SwitchCompat,
    private val swSlotPayConfig: SwitchCompat,
    private val swKeypadPayConfig: SwitchCompat,
    private val swLargeText: SwitchCompat,
    private val swClearTipOnZero: SwitchCompat,
    private val swSuppressFlashDropdowns: SwitchCompat,
    private val fragment: PaymentSetupFragment,
    private val tilApiKey: TextInputLayout,
    private val captureItems: List<*>,
    private val escOberonItems: List<*>,
    private val lastKnownEmails: Ref.ObjectRef<*>,
) : OnBackPressedCallback(true) {

    /**
     * The callback starts enabled, so it intercepts every back press until a save succeeds.
     */
    override fun handleOnBackPressed() {
        // When validation fails nothing further happens: the back press is consumed and the user
        // stays on the screen with whatever errors validateAndSave shows.
        if (PaymentSetupFragment.validateAndSave(
                fragment,
                etNamespaceId,
                etServiceId,
                etServiceSecret,
                etBranchId,
                etLocationId,
                etSubAccount,
                etDefaultCustomId,
                rbCapturePos,
                spCapture,
                spEscOberon,
                swEnforceTicketAmt,
                swGlobalQrGate,
                swSlotPayConfig,
                swKeypadPayConfig,
                swLargeText,
                swClearTipOnZero,
                swSuppressFlashDropdowns,
                tilApiKey,
                captureItems as List<String>,
                escOberonItems as List<String>,
                lastKnownEmails.element as String
            )
        ) {
            // This must come before forwarding; an enabled callback would be picked again by the
            // dispatcher and re-enter this method instead of leaving the screen.
            isEnabled = false
            // With this callback disabled, the dispatcher hands the press to the next enabled
            // callback or the activity's default back handling.
            fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }
}
