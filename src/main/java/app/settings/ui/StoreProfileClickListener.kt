/*
 * Handles store-profile clicks, with kind choosing the action. Kind 0 pops back. Kinds 1, 2 and 3
 * need qrPosterUrl and show a toast when it is null; otherwise 1 exports the poster, 2 passes the
 * URL to loadLicenseDialog, and 3 opens an NFC write dialog carrying the URL. Any other kind
 * launches the image picker.
 */
package app.settings.ui

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.oblelin.datafleepos.ui.settings.StoreProfileFragment
import com.oblelin.pos.R
import kotlinx.coroutines.launch

class StoreProfileClickListener(val fragment: StoreProfileFragment,
                                val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                fragment.findNavController().popBackStack()
            }

            1 -> {
                run {
                    // The URL is read once into a local, so the null check and the export see the
                    // same value.
                    val url = fragment.qrPosterUrl
                    if (url == null) {
                        Toast.makeText(
                            fragment.requireContext(),
                            R.string.qr_menu_poster_unavailable,
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // The application context is taken before the launch, so the export
                        // coroutine holds a context that outlives the fragment's view.
                        val ctx = fragment.requireContext().applicationContext
                        // FileProvider authority for the exported poster file.
                        val authority = ctx.packageName + ".fileprovider"
                        val label = fragment.qrPosterLabel
                        // Runs in the view-lifecycle scope, so the export is cancelled if the view
                        // is destroyed before it finishes.
                        fragment.viewLifecycleOwner.lifecycleScope.launch {
                            fragment.exportQrPosterAdapter(label, url, ctx, authority)
                        }
                    }
                }
            }

            2 -> {
                run {
                    val url = fragment.qrPosterUrl
                    if (url == null) {
                        Toast.makeText(
                            fragment.requireContext(),
                            R.string.qr_menu_poster_unavailable,
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        // The URL is captured before the launch, so later changes to qrPosterUrl
                        // do not affect this load.
                        fragment.viewLifecycleOwner.lifecycleScope.launch {
                            fragment.loadLicenseDialog(url)
                        }
                    }
                }
            }

            3 -> {
                val url = fragment.qrPosterUrl
                if (url == null) {
                    Toast.makeText(
                        fragment.requireContext(),
                        R.string.qr_menu_poster_unavailable,
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // The URL travels in the "url" argument, which the fragment manager restores
                    // if the dialog is recreated.
                    NfcWriteDialogFragment().apply {
                        arguments = Bundle().apply { putString("url", url) }
                    }.show(fragment.childFragmentManager, "nfc_write")
                }
            }

            else -> {
                // The picker is asked for images only.
                val output = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                fragment.imagePickerLauncher.launch(output)
            }
        }
    }
}
