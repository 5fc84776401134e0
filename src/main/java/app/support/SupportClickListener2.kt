/*
 * Serves both buttons of the support screen, and the order of the two constructor arguments fixes
 * which action runs. Sending only assembles the text and starts a view-model coroutine. The
 * WhatsApp path builds a VIEW intent and falls back to the clipboard and a toast.
 */
package app.support

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import app.stock.CheckoutContinuation
import com.oblelin.datafleepos.ui.support.SupportFragment
import com.oblelin.pos.R
import kotlinx.coroutines.launch

/**
 * Click handler for the support screen. Variant 0 sends the typed message with a
 * device summary through the view model; variant 1 opens a WhatsApp chat with the
 * support number and copies the number when no app can open it.
 */
class SupportClickListener2 private constructor(
    private val variant: Int,
    private val fragment: SupportFragment,
    private val messageInput: EditText
    ) : View.OnClickListener {

    /**
     * Putting the message field first selects the send action.
     */
    constructor(messageInput: EditText, fragment: SupportFragment) : this(0, fragment, messageInput)

    /**
     * Putting the fragment first selects the WhatsApp action.
     */
    constructor(fragment: SupportFragment, messageInput: EditText) : this(1, fragment, messageInput)

    override fun onClick(view: View) {
        when (variant) {
            0 ->
            {
                val message: String = messageInput.text.toString().trim()
                val viewModel: SupportViewModel = fragment.viewModel
                // Builds three newline-separated lines: the fixed app version, the manufacturer
                // and model, and the Android release with its SDK level.
                val deviceMetadata =
                    "App 2.3.9 (139)\n" + "Device " + Build.MANUFACTURER + " " + Build.MODEL + "\n" + "Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")"
                // The image is read from the state at click time and is null when none is
                // attached.
                val attachedUri: Uri? = viewModel.uiState.value.selectedImageUri
                viewModel.viewModelScope.launch(
                    block = CheckoutContinuation(viewModel, message, deviceMetadata, attachedUri)
                )
            }
            else -> {
                // The number always comes from the default string resource.
                val supportNumber: String = fragment.viewModel.remoteConfigManager.context
                    .getString(R.string.whatsapp_support_number_default)
                val message: String = messageInput.text.toString().trim()
                // A blank message is replaced by a greeting, and Uri.encode percent-escapes spaces
                // and other reserved characters so the text fits in the query.
                val encodedMessage = Uri.encode(
                    if (message.isBlank()) "Hello Examplesoft, I need support for Examplesoft POS." else message
                )
                // wa.me expects only digits and '+'.
                val whatsappNumber = supportNumber.replace("[^0-9+]".toRegex(), "")
                // For example, "+44 20-1234" becomes "+44201234" before it is appended to the
                // path.
                val fullUrl = "https://wa.me/" + whatsappNumber + "?text=" + encodedMessage
                try {
                    // startActivity throws ActivityNotFoundException when nothing can handle the
                    // VIEW intent.
                    fragment.startActivity(
                        Intent(
                            "android.intent.action.VIEW", Uri.parse(fullUrl)
                        )
                    )
                } catch (e: ActivityNotFoundException) {
                    val clipboardManager = fragment.requireContext()
                        .getSystemService(ClipboardManager::class.java)
                    // getSystemService may return null, and in that case nothing is copied but the
                    // toast still shows.
                    clipboardManager?.setPrimaryClip(
                        ClipData.newPlainText(
                            "Examplesoft support",
                            whatsappNumber
                        )
                    )
                    Toast.makeText(
                        fragment.requireContext(),
                        "No app on this device can open that. Number copied: " + whatsappNumber,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }
}
