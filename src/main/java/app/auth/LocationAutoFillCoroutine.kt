/*
 * Fills the register form from a detected location. It shows the detecting state, runs
 * LocationHelper.detectLocation on the IO dispatcher, then, back on the caller's dispatcher,
 * writes the address, city and phone-code choices into the views, with optional toasts for each
 * outcome. The detecting state is reset in finally, so it clears after a success, a null result,
 * an exception or a cancellation.
 */
package app.auth

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import app.location.LocationHelper
import com.oblelin.datafleepos.ui.auth.RegisterFragment
import kotlin.jvm.internal.Ref.ObjectRef
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * resolvedCity is an output slot shared with the caller; only a non-blank detected city overwrites
 * it, and otherwise the earlier value survives and is what bindPhoneCodeSpinner receives.
 */
suspend fun locationAutoFill(
    fragment:      RegisterFragment,
    addressField:  EditText,
    resolvedCity:  ObjectRef<String>,
    fireToasts:    Boolean,
    progressBar: ProgressBar,
    ivLocationStatus: ImageView,
    tvLocationStatus: TextView,
    llLocationDetail: LinearLayout,
    phoneCodeCountries: ArrayList<String>,
    spinnerPhoneCode: Spinner,
    etPostalCode: EditText,
    tvPostalCodeStartsWithHint: View,
    spinnerCountry: Spinner,
) {
    RegisterFragment.setDetectingLocation(fragment, progressBar, ivLocationStatus, tvLocationStatus, llLocationDetail, true)
    try {
        val context = fragment.requireContext()
        // Location lookup runs on the IO dispatcher.
        val result = withContext(Dispatchers.IO) { LocationHelper.detectLocation(context) }
        if (result == null) {
            // fireToasts only silences the messages; the views are updated the same way either
            // way.
            if (fireToasts)
                Toast.makeText(fragment.requireContext(), "Could not auto-detect location. Please enter manually.", Toast.LENGTH_SHORT).show()
        } else {
            val city = result.country
            // A blank detected address leaves whatever the user has already typed.
            if (!result.city.isNullOrBlank())  addressField.setText(result.city)
            if (!city.isNullOrBlank()) {
                resolvedCity.element = city
                RegisterFragment.selectPhoneCodeForCountry(phoneCodeCountries, spinnerPhoneCode, city)
            }
            RegisterFragment.bindStateSpinner(etPostalCode, tvPostalCodeStartsWithHint, spinnerCountry, fragment,
                                country = resolvedCity.element, selectedState = result.region.orEmpty())
            if (fireToasts)
                Toast.makeText(fragment.requireContext(), "📍 Location auto-filled: ${result.summary}", Toast.LENGTH_SHORT).show()
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        if (fireToasts)
            Toast.makeText(fragment.requireContext(), "Location detection failed. Please enter manually.", Toast.LENGTH_SHORT).show()
    } finally {
        RegisterFragment.setDetectingLocation( fragment, progressBar, ivLocationStatus, tvLocationStatus, llLocationDetail, detecting = false)
    }
}
