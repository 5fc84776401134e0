/*
 * Ties the store profile form to a license flow and prints the store profile off the main thread,
 * reporting success or failure back on the main thread.
 */
package app.settings.ui

import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.oblelin.datafleepos.ui.settings.StoreProfileFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext

private suspend fun StoreProfileFragment.observeLicense(licenseKey: String) {
    // Each license emission sets qrMenuEnabled from hasPaidAccess and redraws the form;
    // requireView throws if the fragment's view is gone.
    licenseRepository.observeLicense(licenseKey).collectLatest { license ->
        qrMenuEnabled = license.hasPaidAccess()
        refreshFormState(requireView())
    }
}

private suspend fun StoreProfileFragment.observeLicenseWhileStarted(licenseKey: String) {
    // Collection is cancelled when the fragment drops below STARTED and restarted on return.
    repeatOnLifecycle(Lifecycle.State.STARTED) {
        observeLicense(licenseKey)
    }
}

private suspend fun StoreProfileFragment.printReceipt(licenseKey: String) {
    val result = withContext(Dispatchers.IO) {
        printerManager.printStoreProfile(selectedBusinessType, licenseKey)
    }
    if (!result.success) {
        withContext(Dispatchers.Main) {
            Toast.makeText(requireContext(), result.message, Toast.LENGTH_SHORT).show()
        }
    } else {
        withContext(Dispatchers.Main) {
            showPrintSuccess()
        }
    }
}
