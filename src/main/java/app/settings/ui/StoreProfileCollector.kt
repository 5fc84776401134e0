/*
 * Shows a StoreProfileMessage's text as a short toast; requireContext throws if the fragment is
 * detached.
 */
package app.settings.ui

import android.widget.Toast
import com.oblelin.datafleepos.ui.settings.StoreProfileFragment

private suspend fun StoreProfileFragment.showMessage(event: ShowMessage) {
    Toast.makeText(requireContext(), event.message, Toast.LENGTH_SHORT).show()
}
