/*
 * Collects a support message, an optional category and an optional screenshot and sends them
 * through SupportViewModel, and also offers a chat link, an email hand-off and shortcuts to other
 * screens. onViewCreated looks up the views and wires listeners that push user actions into the
 * view model through setCategory, setScreenshotUri and submit. It then collects uiState for as
 * long as the view lives and renders the send button, category chip, draft text, screenshot
 * preview and one-shot messages. The view model holds the state; the fragment only writes actions
 * to it and reads uiState back.
 */
package com.oblelin.datafleepos.ui.support

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.activitytasks.HiltFragment
import app.support.SupportUiState
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.support.SupportViewModel
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

@AndroidEntryPoint
class SupportFragment : HiltFragment(R.layout.fragment_support) {

    /**
     * Scoped to this fragment by viewModels, so the draft, category and screenshot held there
     * outlive view recreation while the fragment remains.
     */
    val viewModel by viewModels<SupportViewModel>()

    /** Selects the support category shown on this screen. */
    fun setPreSelectedCategory(category: String) {
        // The value only reaches the screen on the next uiState emission, where a null or blank
        // category hides the chip.
        viewModel.setCategory(category)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val input = view.findViewById<EditText>(R.id.input_support_message)
        val buttonSend = view.findViewById<MaterialButton>(R.id.button_send_support_request)
        val buttonChatSupport = view.findViewById<MaterialButton>(R.id.button_whatsapp_support)
        val buttonEmailSupport = view.findViewById<View>(R.id.button_email_support)
        val buttonMyRequests = view.findViewById<View>(R.id.button_my_requests)
        
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            findNavController().popBackStack()
        }

        val btnHelpPos = view.findViewById<View>(R.id.btn_help_pos)
        val btnHelpProducts = view.findViewById<View>(R.id.btn_help_products)
        val btnHelpPayments = view.findViewById<View>(R.id.btn_help_payments)
        val btnHelpKhata = view.findViewById<View>(R.id.btn_help_khata)
        val btnHelpPrinter = view.findViewById<View>(R.id.btn_help_printer)
        val btnHelpAccount = view.findViewById<View>(R.id.btn_help_account)

        val iconAddScreenshot = view.findViewById<ImageView>(R.id.icon_add_screenshot)
        val textAddScreenshot = view.findViewById<TextView>(R.id.text_add_screenshot)

        // A null uri means the picker closed without a choice, so any screenshot already stored is
        // left in place.
        val pickMedia = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri: Uri? ->
            if (uri != null) {
                // Kept as a string in state and parsed back with Uri.parse when the preview is
                // rendered.
                viewModel.setScreenshotUri(uri.toString())
            }
        }

        buttonSend.setOnClickListener {
            // Sends whatever is typed now; the field is cleared later, and only when a matching
            // success message arrives in uiState.
            viewModel.submit(input.text.toString())
        }

        buttonChatSupport.setOnClickListener {
            // The typed text is URL-encoded into the text query parameter, so spaces and symbols
            // survive; for example "a b" becomes "a%20b".
            val message = input.text.toString()
            requireActivity().startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/15550100000?text=${Uri.encode(message)}"))
            )
        }

        buttonEmailSupport.setOnClickListener {
            val email = "info@storefront.example"
            val subject = "Storefront Support Access"
            val body = "Please describe your issue:"

            val intent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:") // only email apps should handle this
                putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
                putExtra(Intent.EXTRA_SUBJECT, subject)
                putExtra(Intent.EXTRA_TEXT, body)
            }

            // Check if there's an app to handle the intent
            if (intent.resolveActivity(requireContext().packageManager) != null) {
                startActivity(intent)
            } else {
                // Reached when resolveActivity finds no handler for the mailto intent, so
                // startActivity is never called without a target.
                Toast.makeText(requireContext(), "No email app found", Toast.LENGTH_SHORT).show()
            }
        }

        // Selected Chip close button
        val chipCategory = view.findViewById<Chip>(R.id.chip_selected_category)
        chipCategory.setOnCloseIconClickListener {
            // Null counts as blank in the collector below, so the chip disappears on the next
            // emission.
            viewModel.setCategory(null)
        }

        // Upload Screenshot button
        val buttonAddScreenshot = view.findViewById<View>(R.id.button_add_screenshot)
        buttonAddScreenshot.setOnClickListener {
            // ImageOnly limits the picker to images, and the result comes back through the
            // pickMedia callback above.
            pickMedia.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }

        // View My Requests history screen
        buttonMyRequests.setOnClickListener {
            findNavController().navigate(R.id.supportHistoryFragment)
        }

        // Looked up as nullable and used with a safe call, so a layout without this toolbar button
        // still works; it opens the same history screen as buttonMyRequests.
        val buttonToolbarMyRequests = view.findViewById<View?>(R.id.button_toolbar_my_requests)
        buttonToolbarMyRequests?.setOnClickListener {
            findNavController().navigate(R.id.supportHistoryFragment)
        }

        btnHelpPos.setOnClickListener {
            findNavController().navigate(R.id.dashboardFragment)
        }

        btnHelpProducts.setOnClickListener {
            findNavController().navigate(R.id.productsFragment)
        }

        btnHelpPayments.setOnClickListener {
            findNavController().navigate(R.id.checkoutFragment)
        }

        // Shares the checkoutFragment destination with the payments shortcut.
        btnHelpKhata.setOnClickListener {
            findNavController().navigate(R.id.checkoutFragment)
        }

        btnHelpPrinter.setOnClickListener {
            findNavController().navigate(R.id.settingsFragment)
        }

        btnHelpAccount.setOnClickListener {
            findNavController().navigate(R.id.syncQueueFragment)
        }

        // Tied to viewLifecycleOwner, so collection stops when the view is destroyed and the
        // captured views are no longer touched.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { state ->
                buttonSend.isEnabled = !state.isSubmitting
                // While a submit is running, the button is disabled and relabelled, so repeated
                // taps cannot start a second submit.
                buttonSend.text = if (state.isSubmitting) {
                    "Sending..."
                } else {
                    "Submit Request"
                }

                // Show/hide selected category chip
                if (state.selectedCategory.isNullOrBlank()) {
                    chipCategory.visibility = View.GONE
                } else {
                    chipCategory.visibility = View.VISIBLE
                    chipCategory.text = state.selectedCategory
                }

                // Fill an empty text input with the remembered draft message, and empty it once
                // a request was sent
                if ((input.text.isNullOrEmpty() || state.clearInput) && input.text.toString() != state.draftMessage) {
                    input.setText(state.draftMessage)
                    if (state.draftMessage.isNotEmpty()) {
                        // Moves the cursor to the end, which is position 5 for "hello"; an empty
                        // draft is skipped because the cursor can only be at 0.
                        input.setSelection(input.text?.length ?: 0)
                    }
                }

                // Update screenshot preview
                if (state.screenshotUri.isNullOrBlank()) {
                    iconAddScreenshot.setImageResource(R.drawable.ic_support_paperclip)
                    textAddScreenshot.text = "Add Screenshot"
                } else {
                    // If loading the image throws, the icon falls back to the paperclip, but the
                    // label still says attached because a URI is stored.
                    try {
                        iconAddScreenshot.setImageURI(Uri.parse(state.screenshotUri))
                        textAddScreenshot.text = "Screenshot attached"
                    } catch (e: Exception) {
                        iconAddScreenshot.setImageResource(R.drawable.ic_support_paperclip)
                        textAddScreenshot.text = "Screenshot attached"
                    }
                }

                state.message?.let { message ->
                    Toast.makeText(requireContext(), message.text, Toast.LENGTH_LONG).show()
                    // The field is cleared only when the text equals one of these two exact
                    // strings; any other wording leaves the typed text in place.
                    if (message.text == "Support request sent!" ||
                        message.text == "Your request has been sent successfully."
                    ) {
                        input.setText("")
                    }
                    // Called after the toast so that later emissions carrying the same state do
                    // not show the message again.
                    viewModel.consumeMessage()
                }
            }
        }
    }
}

// The state's fields under the names this screen reads.
private val SupportUiState.isSubmitting get() = isSending
private val SupportUiState.selectedCategory get() = category
private val SupportUiState.screenshotUri get() = selectedImageUri?.toString()
private val String.text get() = this
