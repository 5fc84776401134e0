/*
 * Fills the store profile form from settings state and sets up the collectors that feed it, with
 * the task chosen by mode. Mode 1 receives a lifecycle scope and launches
 * StoreProfileObserveCoroutine, which collects uiState back into a mode 0 instance. Mode 0 copies
 * the first non-null settings into the text fields and spinners, the logo and the switches. It
 * then decides whether QR ordering is offered and builds the menu link and its QR image. State
 * shared with the fragment (pendingSave, qrStatusRequested, logoPath, menuUrl, loadedShopName)
 * makes repeated emissions and collector restarts skip work already done.
 */
package app.settings.ui

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope
import app.auth.FragmentCoroutine
import app.coroutine.CountryCatalog
import app.menu.AssetsLoader
import app.menu.QrCodeEncoder
import app.settings.ui.LanguageOption
import com.oblelin.datafleepos.ui.settings.StoreProfileFragment
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class StoreProfileLoadCoroutine(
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
) : suspend (Any?) -> Unit {

    // Mode 0 receives a SettingsUiState and fills the form; any other mode receives the
    // lifecycle-bound scope and starts the collectors.
    override suspend fun invoke(value: Any?) {
        when (mode) {
            0 -> {
                // A state without settings returns before pendingSave is set, so a later non-null
                // emission still fills the form.
                val settings = (value as SettingsUiState).settings ?: return
                val sid = settings.storeId
                val loginOption = settings.loginOption
                val ownerName = settings.ownerName
                val shopName = settings.shopName
                val countryInfo = settings.countryInfo
                val telephone = settings.telephone
                val shopEmail = settings.shopEmail
                val descriptions = settings.descriptions
                val accreditation = settings.accreditation
                val address2 = settings.address2
                val provinceState = settings.provinceState
                val zip = settings.zip
                val logo = settings.logo
                // The form is filled only from the first emission.
                if (fragment.pendingSave) return
                // The flag lives on the fragment, so a collector restarted by repeatOnLifecycle
                // also skips refilling, and edits made in the meantime are not overwritten.
                fragment.pendingSave = true

                name.setText(shopName)
                // Falls back to "Merchant" when the owner name is blank or equals the shop name:
                // owner "Cafe" with shop "Cafe" shows "Merchant".
                legalName.setText(
                    (if (ownerName.isBlank() || ownerName == shopName) "Merchant" else ownerName)
                )
                address.setText(telephone)
                phone.setText(shopEmail)
                email.setText(descriptions)
                tax.setText(accreditation)

                city.setText(address2)
                // Only comma-separated text is parsed. Otherwise country stays null, the url field
                // gets countryInfo unchanged, and contact gets an empty string unless
                // provinceState is set.
                val country = if (countryInfo.contains(",")) CountryCatalog.parse(countryInfo) else null
                url.setText(
                    if (country?.city?.isNotBlank() == true) country.city
            else countryInfo
                )

                contact.setText(provinceState.ifBlank { country?.region.orEmpty() })
                code.setText(zip)

                // Matching ignores case, so "us" selects "US". No match gives -1, which
                // coerceAtLeast turns into the first entry.
                countrySpinner.setSelection(
                    countries
                        .indexOfFirst { it.code.equals(settings.countryCode, ignoreCase = true) }
                        .coerceAtLeast(0)
                )
                // The region spinner is indexed against the fragment's loginOptions, not the
                // countries list, and also falls back to position 0.
                regionSpinner.setSelection(
                    fragment.loginOptions
                        .indexOfFirst { it.code.equals(loginOption, ignoreCase = true) }
                        .coerceAtLeast(0)
                )
                currencySpinner.setSelection(
                    currencies.indexOfFirst { it.code == settings.currencyCode }.coerceAtLeast(0)
                )

                // logoPath is stored even when blank. A blank path shows the brand drawable and
                // hides the logo button.
                fragment.logoPath = logo
                if (!logo.isBlank()) {
                    AssetsLoader.loadShopLogo(logoView, logo)
                    logoButton.visibility = View.VISIBLE
                } else {
                    logoView.setImageResource(R.drawable.oblelin_brand_logo)
                    logoButton.visibility = View.GONE
                }

                enabledSwitch.isChecked = settings.storeEnabled
                orderingSwitch.isChecked = settings.qrOrderingEnabled
                when {
                    // The demo store id forces the ordering switch off and disables it, overriding
                    // the value set from settings just above.
                    sid == "local_demo_store" -> {
                        fragment.qrOrderingAvailable = false
                        orderingSwitch.isEnabled = false
                        orderingSwitch.isChecked = false
                        infoText.text = "QR Menu Ordering requires a registered account to sync."
                        infoText.visibility = View.VISIBLE
                    }
                    // The license lookup runs at most once per fragment, guarded by
                    // qrStatusRequested. A blank id, or a lookup already requested, falls through
                    // to refreshing the QR ordering state on the root view.
                    !fragment.qrStatusRequested && !sid.isBlank() -> {
                        fragment.qrStatusRequested = true
                        fragment.viewLifecycleOwner.lifecycleScope.launch(
                            block = LicenseLoaderCoroutine(fragment, sid, null, 1)
                        )
                    }
                    else -> {
                        fragment.refreshQrOrdering(fragment.requireView())
                    }
                }

                fragment.loadedShopName = shopName
                // Read after the demo branch, so a demo store's QR container stays hidden.
                val showQr = orderingSwitch.isChecked
                val storeSlug = sid.trim()
                val baseUrl = "https://pos.shop.example".trim().trimEnd('/')
                // The trimmed store id is appended to the fixed base URL: id " s1 " gives base +
                // "/menu/s1". A blank id gives null, which hides the QR container.
                val menuUrl =
                    if (storeSlug.isNotEmpty() && baseUrl.isNotEmpty()) baseUrl + "/menu/" + storeSlug else null
                fragment.menuUrl = menuUrl
                fragment.loadedShopName = shopName

                if (menuUrl == null) {
                    qrContainer.visibility = View.GONE
                } else {
                    menuLinkText.text = menuUrl
                    // Encoding failures are caught, so a link that cannot be encoded hides the
                    // container instead of crashing the collector.
                    val qrResult =
                        runCatching {
                            QrCodeEncoder.encode(480, menuUrl)
                        }
                    qrResult.onSuccess {
                        qrImage.setImageBitmap(it)
                        // The container shows only when encoding succeeded and the ordering switch
                        // is checked.
                        qrContainer.visibility = if (showQr) View.VISIBLE else View.GONE
                    }
                    qrResult.exceptionOrNull()?.let { qrContainer.visibility = View.GONE }
                }

                StoreProfileFragment.restrictedLoginOptions.contains(loginOption)
                fragment.refreshQrOrdering(actionsView)
            }
            else -> {
                // The value must be a CoroutineScope here, or the cast throws. Two sibling
                // coroutines start: the uiState observer and FragmentCoroutine with code 24.
                val scope = value as CoroutineScope
                scope.launch(
                    block = StoreProfileObserveCoroutine(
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
                scope.launch(block = FragmentCoroutine(24, null, fragment))
            }
        }
    }
}
