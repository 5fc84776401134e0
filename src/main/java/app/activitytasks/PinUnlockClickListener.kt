/*
 * Handles clicks on MainActivity's unlock dialog, with the behaviour chosen by the constructor
 * used. Mode 0 submits: in password mode it starts an UnlockTask to check the store
 * password. In PIN mode it checks the PIN against the stored hash, resets or counts failures in
 * the activity's preferences, and locks the keypad for 60 seconds after five failures. Mode 1
 * flips the BooleanRef between PIN and password views and reapplies any lockout saved in
 * lockout_until_ms. Given the same BooleanRef, mode 0 submits whichever entry method mode 1 last
 * showed.
 */
package app.activitytasks

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import app.security.PinHasher
import com.oblelin.datafleepos.MainActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

// Mode 0 submits the PIN or the store password; mode 1 switches between PIN and password entry.
class PinUnlockClickListener : View.OnClickListener {
    val mode: Int
    /**
     * true means password entry is shown; mode 1 flips it and mode 0 reads it to choose between
     * the password path and the PIN path.
     */
    val visibilityState: Ref.BooleanRef
    /**
     * The fields hold different objects per mode. In mode 0 titleView is the error text,
     * subtitleView the password field, recoveryView the PIN field, keypadView the
     * reset-by-password link, toggleView the dialog and extra the unlock callback.
     */
    val titleView: TextView
    val subtitleView: TextView
    val keypadView: View
    val recoveryView: View
    val toggleView: KeyEvent.Callback
    val actionButton: MaterialButton
    val extra: Any
    val kioskMode: Boolean
    val activity: MainActivity

    constructor(
        isRecoveryVisible: Ref.BooleanRef,
        txtUnlockTitle: TextView,
        txtUnlockSubtitle: TextView,
        llPinKeypad: View,
        llPasswordRecovery: View,
        tvTogglePinRecovery: TextView,
        btnSubmitUnlock: MaterialButton,
        tvResetPinViaPassword: TextView,
        isKiosk: Boolean,
        activity: MainActivity
    ) {
        mode = 1
        visibilityState = isRecoveryVisible
        titleView = txtUnlockTitle
        subtitleView = txtUnlockSubtitle
        keypadView = llPinKeypad
        recoveryView = llPasswordRecovery
        toggleView = tvTogglePinRecovery
        actionButton = btnSubmitUnlock
        extra = tvResetPinViaPassword
        this.kioskMode = isKiosk
        this.activity = activity
    }

    constructor(
        isRecoveryVisible: Ref.BooleanRef,
        etRecoveryPassword: TextInputEditText,
        activity: MainActivity,
        btnSubmitUnlock: MaterialButton,
        etPin: TextInputEditText,
        dialog: AlertDialog,
        isKiosk: Boolean,
        onUnlocked: (Boolean) -> Unit,
        tvUnlockError: TextView,
        tvResetPinViaPassword: View
    ) {
        mode = 0
        visibilityState = isRecoveryVisible
        subtitleView = etRecoveryPassword
        this.activity = activity
        actionButton = btnSubmitUnlock
        recoveryView = etPin
        this.toggleView = dialog
        this.kioskMode = isKiosk
        extra = onUnlocked
        titleView = tvUnlockError
        keypadView = tvResetPinViaPassword
    }

    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                // The locals carry mode-1 names, but the cast types show what they hold: the
                // password field, the PIN field, the dialog and the callback.
                val keypadDialog = subtitleView as TextInputEditText
                val btnSubmitUnlock = recoveryView as TextInputEditText
                val tvUnlockError = toggleView as AlertDialog
                @Suppress("UNCHECKED_CAST")
                val activity = extra as (Boolean) -> Unit
                if (visibilityState.element) {
                    val password = keypadDialog.text.toString()
                    if (password.isBlank()) {
                        Toast.makeText(this.activity, "Please enter your store account password", Toast.LENGTH_SHORT).show()
                        return
                    }
                    // The button is disabled and relabelled before the coroutine starts and is not
                    // re-enabled here. The coroutine receives it as c, along with the dialog, the
                    // callback and the error text.
                    actionButton.isEnabled = false
                    actionButton.text = "Verifying..."
                    val activity2 = this.activity
                    val c = actionButton
                    val isKiosk = kioskMode
                    val txtUnlockTitle = titleView
                    activity2.lifecycleScope.launch {
                        UnlockTask(activity2, password, tvUnlockError, activity, c, txtUnlockTitle, isKiosk).run()
                    }
                    return
                }
                // Uses the PIN text, or an empty string when the field has none, after passing it
                // through trim.
                val enteredPin = (
                    btnSubmitUnlock.text?.toString() ?: ""
                ).trim().toString()
                // The stored PIN hash is read from the activity's lastNavRoute property.
                val savedHash = this.activity.lastNavRoute
                val isCorrect = PinHasher.verifyPin(enteredPin, savedHash)
                if (isCorrect) {
                    // A correct PIN clears both the failure count and any lockout deadline before
                    // the dialog closes and the callback receives true.
                    this.activity.prefs.edit().putInt("failed_pin_attempts", 0).apply()
                    this.activity.prefs.edit().putLong("lockout_until_ms", 0L).apply()
                    this.activity.setNavLocked(true)
                    tvUnlockError.dismiss()
                    val modeName = if (kioskMode) "Kiosk Mode Unlocked" else "Staff Mode Unlocked"
                    Toast.makeText(this.activity, modeName, Toast.LENGTH_SHORT).show()
                    activity.invoke(true)
                } else {
                    // The count resets only on a correct PIN, so failures add up across
                    // submissions through the preferences.
                    val failedAttempts = this.activity.getFailedPinAttempts() + 1
                    this.activity.prefs.edit().putInt("failed_pin_attempts", failedAttempts).apply()
                    btnSubmitUnlock.text?.clear()
                    // With 4 earlier failures this write makes 5, so the keypad locks until now
                    // plus 60,000 ms and the button is disabled. The count stays at 5, so the next
                    // wrong PIN after the lockout locks again at once.
                    if (this.activity.getFailedPinAttempts() >= 5) {
                        val lockoutUntil = System.currentTimeMillis() + 60 * 1000L
                        this.activity.prefs.edit().putLong("lockout_until_ms", lockoutUntil).apply()
                        titleView.visibility = View.VISIBLE
                        titleView.text = "Too many failed attempts. Keypad locked for 60s."
                        keypadView.visibility = View.VISIBLE
                        actionButton.isEnabled = false
                    } else {
                        titleView.visibility = View.VISIBLE
                        titleView.text = "Incorrect PIN (${this.activity.getFailedPinAttempts()}/5 attempts)."
                        // From the third failure on, the reset-by-password link is also shown; for
                        // example, 3 failures shows "Incorrect PIN (3/5 attempts)." with the link.
                        if (this.activity.getFailedPinAttempts() >= 3) {
                            keypadView.visibility = View.VISIBLE
                        }
                    }
                }
            }
            else -> {
                val tvTogglePinRecovery = toggleView as TextView
                val tvResetPinViaPassword = extra as TextView
                // The flag is flipped before the views change, so the next submit click follows
                // the newly shown method.
                val isTogglingToRecovery = !visibilityState.element
                visibilityState.element = isTogglingToRecovery
                if (isTogglingToRecovery) {
                    titleView.text = "Store Password Recovery"
                    subtitleView.text = "Enter your Acme Store Account Password to unlock terminal."
                    keypadView.visibility = View.GONE
                    recoveryView.visibility = View.VISIBLE
                    tvTogglePinRecovery.text = "Use PIN instead"
                    actionButton.text = "Verify & Unlock"
                    // Entering password mode always enables the button, even while a PIN lockout
                    // is running.
                    actionButton.isEnabled = true
                    // This click never shows the reset link again when switching back to PIN, so
                    // it stays hidden until other code shows it.
                    tvResetPinViaPassword.visibility = View.GONE
                } else {
                    val modeTitle = if (kioskMode) "Kiosk Mode Locked" else "Staff Mode Locked"
                    titleView.text = modeTitle
                    subtitleView.text = if (kioskMode) {
                        "Enter Owner PIN to exit Kiosk mode."
                    } else {
                        "Enter Owner PIN to unlock reports and settings."
                    }
                    keypadView.visibility = View.VISIBLE
                    recoveryView.visibility = View.GONE
                    tvTogglePinRecovery.text = "Forgot PIN?"

                    // The value is the lockout deadline, not a remaining time. A deadline saved in
                    // mode 0 keeps the button disabled on return to PIN entry until it passes; a
                    // stored 0 is always in the past, so the button is enabled.
                    val timeLeft = activity.prefs.getLong("lockout_until_ms", 0L)
                    if (System.currentTimeMillis() < timeLeft) {
                        actionButton.isEnabled = false
                    } else {
                        actionButton.isEnabled = true
                    }
                }
            }
        }
    }
}
