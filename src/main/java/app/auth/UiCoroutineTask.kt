/*
 * Turns a mode number and up to four untyped arguments into one of four coroutine bodies, and
 * `invokeSuspend` dispatches on `mode`. Modes 0 and 1 read the collected UI state from `scope`, so
 * the caller must set `scope` before each call. Mode 0 updates the login screen's overlays,
 * banner, navigation and two dialogs through fields on the `LoginFragment`. Modes 2 and 3 write a
 * PNG into the app cache and return a `FileProvider` content Uri for sharing.
 */
package app.auth

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import app.model.SaleDetail
import com.oblelin.datafleepos.ui.auth.LoginFragment
import com.oblelin.pos.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import kotlinx.coroutines.CoroutineScope
import java.io.FileOutputStream

/**
 * Coroutine block bodies selected by [mode]: 0 renders the login state, 2 saves a receipt bitmap
 * and returns its content Uri (or null). The modes no screen builds (AI recommendations, QR menu
 * poster) stand in UiCoroutineTaskUnbuilt.kt, out of the build.
 */
class UiCoroutineTask(
    private val mode: Int,
    private val primary: Any?,
    private val secondary: Any?,
    private val tertiary: Any?,
    private val quaternary: Any?
) : suspend (CoroutineScope) -> Any? {
    /** The form ShareReceiptLambda uses (mode 2): the four slots, an unused continuation slot, the mode. */
    constructor(primary: Any?, secondary: Any?, tertiary: Any?, quaternary: Any?, continuation: Any?, mode: Int) :
        this(mode, primary, secondary, tertiary, quaternary)

    override suspend fun invoke(scope: CoroutineScope): Any? = invokeSuspend(Unit)

    /**
     * Value handed to the block: the collected UI state for modes 0 and 1.
     */
    var scope: Any? = null

    /**
     * Runs the block for the current [mode].
     */
    fun invokeSuspend(result: Any?): Any? {
        // Each branch casts the slots to the types that mode expects, so a task built with the
        // wrong arguments for its mode fails with a `ClassCastException`.
        return when (mode) {
            0 -> {
                val scope = this.scope as LoginUiState
                val loadingOverlay = primary as View
                val fragment = quaternary as LoginFragment
                val loading = scope.loading
                val bannerText = scope.bannerText
    
                // The overlay is hidden with `GONE` rather than `INVISIBLE`, so it takes no layout
                // space while idle.
                loadingOverlay.visibility = if (loading) View.VISIBLE else View.GONE
    
                val loadingMessage = secondary as TextView
                loadingMessage.text = scope.loadingMessage
    
                val bannerTv = tertiary as TextView
                bannerTv.text = bannerText
                // A banner made only of whitespace counts as empty and is hidden.
                bannerTv.visibility = if (bannerText.isBlank()) View.GONE else View.VISIBLE
    

                scope.errorMessage?.let { msg ->
    
                    fragment.context?.let { Toast.makeText(it, msg, Toast.LENGTH_SHORT).show() }
    
                    val stateFlow = fragment.viewModel.uiState
                    // Clearing `errorMessage` in the view model's state after the toast means the
                    // next emission does not show the same toast again.
                    stateFlow.value = stateFlow.value.copy(errorMessage = null)

                }
    
                // `isPendingNavigation` is set before navigating, so later emissions that still
                // carry `loginSucceeded` do not start a second navigation.
                if (scope.loginSucceeded && !fragment.isPendingNavigation) {

                    fragment.isPendingNavigation = true


                    if (scope.routeToWizard) {
    
                        fragment.navigateSafely(R.id.action_loginFragment_to_onboardingWizardFragment)
    
                    } else {
    
                        fragment.navigateSafely(R.id.action_loginFragment_to_dashboardFragment)
    
                    }
    
                }

    
                // The dialog is created only while `loadingDialog` is null, so repeated emissions
                // with the flag on reuse one dialog. It is not shown once the activity is
                // finishing or destroyed.
                if (scope.showVerificationDialog && fragment.loadingDialog == null) {
                    val context = fragment.context
                    if (context != null && fragment.activity?.isFinishing != true && fragment.activity?.isDestroyed != true) {
    
                        val view = fragment.layoutInflater.inflate(R.layout.dialog_verify_email, null)
                        val codeInput = view.findViewById<EditText>(R.id.edit_verification_code)
                        val verifyBtn = view.findViewById<View>(R.id.button_verify_code)
                        val resendBtn = view.findViewById<View>(R.id.button_resend_code)
                        val cancelBtn = view.findViewById<View>(R.id.button_cancel_verify)
    
                        val builder = MaterialAlertDialogBuilder(context)
                        builder.setView(view)
                        builder.setCancelable(false)
                        val dialog = builder.create()
                        // The dialog is stored before its listeners are attached, so they and
                        // later emissions can find it through `fragment.loadingDialog`.
                        fragment.loadingDialog = dialog
    
                        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    
                        codeInput.addTextChangedListener(InputTextWatcher(fragment, 0))
    
                        verifyBtn.setOnClickListener(LoginFieldClickListener(fragment, codeInput, 0))
    
                        resendBtn.setOnClickListener(LoginClickListener(fragment, 0))
    
                        cancelBtn.setOnClickListener(LoginClickListener(fragment, 1))
    
                        fragment.loadingDialog?.setOnDismissListener(LoginDismissListener(fragment, 1))
    
                        fragment.loadingDialog?.show()
                    }
    
                } else if (!scope.showVerificationDialog) {
    
                    // When the state drops the flag, the dialog is dismissed and the field is
                    // nulled, so a later emission can create a fresh dialog.
                    fragment.loadingDialog?.let { it.dismiss(); fragment.loadingDialog = null }
    
                }

    
                // This follows the same create-once, dismiss-when-cleared pattern as the
                // verification dialog, but it uses `fragment.errorDialog`.
                if (scope.showSetupIncompleteDialog && fragment.errorDialog == null) {
                    val context = fragment.context
                    if (context != null && fragment.activity?.isFinishing != true && fragment.activity?.isDestroyed != true) {
    
                        val builder = MaterialAlertDialogBuilder(context)
                        builder.setTitle("Store Setup Incomplete")
                        builder.setMessage("Your email is verified, but store provisioning could not be completed. You do not need another verification code.")
    
                        // Each button gets a `LoginActionListener` with its own number: 1 for
                        // retry, 2 for support and 0 for cancel.
                        builder.setPositiveButton("Retry Setup", LoginActionListener(fragment, 1))
    
                        builder.setNeutralButton("Contact Support", LoginActionListener(fragment, 2))
    
                        builder.setNegativeButton("Cancel", LoginActionListener(fragment, 0))
    
                        builder.setCancelable(false)
    
                        val dialog = builder.create()
                        fragment.errorDialog = dialog
    
                        dialog.setOnDismissListener(LoginDismissListener(fragment, 0))
    
                        fragment.errorDialog?.show()
                    }
    
                } else if (!scope.showSetupIncompleteDialog) {
    
                    fragment.errorDialog?.let { it.dismiss(); fragment.errorDialog = null }
                }

    
                // This runs on every emission while the verification dialog exists, so its
                // controls follow `loading`. While loading, the progress view shows, the verify
                // button is blank and disabled, and the input and the other buttons are disabled.
                fragment.loadingDialog?.let { dialog ->
    
                    dialog.findViewById<View>(R.id.progress_verify)?.visibility = if (loading) View.VISIBLE else View.GONE
    
                    dialog.findViewById<TextView>(R.id.button_verify_code)?.let { btn ->
                        btn.isEnabled = !loading
                        btn.text = if (loading) "" else "Verify"
    
                    }
    
                    dialog.findViewById<View>(R.id.button_resend_code)?.isEnabled = !loading
                    dialog.findViewById<View>(R.id.button_cancel_verify)?.isEnabled = !loading
                    dialog.findViewById<EditText>(R.id.edit_verification_code)?.isEnabled = !loading
                }

                // The UI modes return `Unit`, while the file modes return their Uri.
                Unit
            }
            2 -> {
                // The bitmap is recycled in `finally` on every path, including a failed cast or
                // write. The caller must not use it after this call.
                val blank = primary as Bitmap
                try {
                    val em = secondary as Context
                    val skin = tertiary as SaleDetail
                    val authority = quaternary as String
                    // Any failure while writing the file yields a null Uri.
                    runCatching {
                        val directory = File(em.cacheDir, "shared_receipts")
                        directory.mkdirs()
    
                        // Every character outside letters, digits, underscore and hyphen becomes
                        // an underscore, so a receipt id of "A/12 3" gives the file
                        // "receipt_A_12_3.png". Ids that differ only in such characters map to the
                        // same file and overwrite each other.
                        val pattern = java.util.regex.Pattern.compile("[^a-zA-Z0-9_-]")
    
                        val matcher = pattern.matcher(skin.sale.receiptNumber)
    
                        val safeId = matcher.replaceAll("_")
    
                        val file = File(directory, "receipt_$safeId.png")
                        // PNG is lossless, so the quality value of 100 does not change the output.
                        // `use` closes the stream even if compressing throws.
                        FileOutputStream(file).use { out -> blank.compress(Bitmap.CompressFormat.PNG, 100, out) }
    
                        // The authority must match a `FileProvider` declared by the app that
                        // covers this cache directory, or the call throws and the result is null.
                        androidx.core.content.FileProvider.getUriForFile(em, authority, file)
                    }.getOrNull()
    
                } finally {
                    blank.recycle()
    
                }
            }
            else -> throw IllegalArgumentException("UiCoroutineTask mode $mode")
        }
    }
}
