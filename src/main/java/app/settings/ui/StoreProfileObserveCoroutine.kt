/*
 * Links the store profile form to the view model through StoreProfileLoadCoroutine, choosing the
 * role by mode. Mode 1 calls repeatOnLifecycle with STARTED, so each time the view starts,
 * StoreProfileLoadCoroutine mode 1 receives a fresh scope and launches this class in mode 0 plus
 * FragmentCoroutine. When the view falls below STARTED, that scope is cancelled and collection
 * stops. Mode 0 collects uiState and hands every state to StoreProfileLoadCoroutine mode 0, whose
 * pendingSave check keeps the form from being refilled after the first non-null settings. The same
 * view references pass through both layers unchanged, so a new field must be added to both
 * constructors and every call site.
 */
package app.settings.ui

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.settings.ui.LanguageOption
import com.oblelin.datafleepos.ui.settings.StoreProfileFragment
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

class StoreProfileObserveCoroutine(
    val fragment: StoreProfileFragment,
    val name: EditText,
    val legalName: EditText,
    val address: EditText,
    val phone: EditText,
    val email: EditText,
    val tax: EditText,
    val city: EditText,
    val url: EditText,
    val contact: EditText,
    val code: EditText,
    val countries: List<LanguageOption>,
    val countrySpinner: Spinner,
    val regionSpinner: Spinner,
    val currencies: List<CurrencyOption>,
    val currencySpinner: Spinner,
    val logoView: ImageView,
    val logoButton: MaterialButton,
    val enabledSwitch: SwitchCompat,
    val orderingSwitch: SwitchCompat,
    val infoText: TextView,
    val qrContainer: View,
    val qrImage: ImageView,
    val menuLinkText: TextView,
    val actionsView: View,
    val mode: Int,
) : suspend (CoroutineScope) -> Unit {

    // Mode 0 collects the settings state; any other mode restarts the collectors while the view is started.
    override suspend fun invoke(scope: CoroutineScope) {
        when (mode) {
            // collectLatest suspends for as long as the scope lives, and a newer state cancels any
            // unfinished handling of the previous one.
            0 ->
                fragment.viewModel.value.uiState.collectLatest(
                    StoreProfileLoadCoroutine(
                        fragment,
                        name,
                        legalName,
                        address,
                        phone,
                        email,
                        tax,
                        city,
                        url,
                        contact,
                        code,
                        countries,
                        countrySpinner,
                        regionSpinner,
                        currencies,
                        currencySpinner,
                        logoView,
                        logoButton,
                        enabledSwitch,
                        orderingSwitch,
                        infoText,
                        qrContainer,
                        qrImage,
                        menuLinkText,
                        actionsView,
                        0
                    )
                )
            else ->
                fragment.viewLifecycleOwner.repeatOnLifecycle(
                    Lifecycle.State.STARTED,
                    StoreProfileLoadCoroutine(
                        fragment,
                        name,
                        legalName,
                        address,
                        phone,
                        email,
                        tax,
                        city,
                        url,
                        contact,
                        code,
                        countries,
                        countrySpinner,
                        regionSpinner,
                        currencies,
                        currencySpinner,
                        logoView,
                        logoButton,
                        enabledSwitch,
                        orderingSwitch,
                        infoText,
                        qrContainer,
                        qrImage,
                        menuLinkText,
                        actionsView,
                        1
                    )
                )
        }
    }
}
