/*
 * Builds the updated settings record from the store profile form. Given the current
 * SettingsEntity, it returns a copy with the form's text, the language code and the fragment's logo
 * path. It also fills derived values for PIN, business type, order mode, staff mode, kiosk QR
 * payment and QR menu ordering. As a (SettingsEntity) -> SettingsEntity it can be passed as a settings
 * transform, and it reads the views only when invoked.
 */
package app.settings.ui

import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.datafleepos.ui.settings.StoreProfileFragment

internal class StoreSettingsUpdater(
    private val shopNameEdit: EditText,
    private val ownerNameEdit: EditText,
    private val contactPhoneEdit: EditText,
    private val contactEmailEdit: EditText,
    private val taglineEdit: EditText,
    private val businessLicenseEdit: EditText,
    private val streetAddressEdit: EditText,
    private val cityEdit: EditText,
    private val stateEdit: EditText,
    private val postalCodeEdit: EditText,
    private val fragment: StoreProfileFragment,
    private val kioskQrPaymentSwitch: SwitchCompat,
    private val qrMenuSwitch: SwitchCompat,
    private val appLanguage: String,
    private val businessTypeKey: String,
    private val orderModeKey: String
) : (SettingsEntity) -> SettingsEntity {
    override fun invoke(current: SettingsEntity): SettingsEntity {
        val existingPin = current.staffPin
        // A null or blank stored PIN becomes "0000", so the copy always carries a non-blank
        // staffPin.
        val safePin = if (existingPin.isNullOrBlank()) "0000" else existingPin

        // The given keys win; stored values are only used when the keys are blank
        var bt = businessTypeKey
        if (bt.isBlank()) {
            bt = current.businessType
        }
        val om = if (orderModeKey.isBlank()) current.orderMode else orderModeKey

        val isStaffOrder = om in StoreProfileFragment.selfOrderModes
        // An order mode in selfOrderModes turns staff mode on. Moving away from such a mode turns
        // it off. Otherwise the stored flag is kept.
        val newStaffModeEnabled = if (isStaffOrder) {
            true
        } else {
            if (current.orderMode in StoreProfileFragment.selfOrderModes) {
                false
            } else {
                current.staffModeEnabled
            }
        }

        // kioskQrPaymentEnabled is true only when the switch is checked and the order mode is exactly
        // "self_order".
        return current.copy(
            shopName = shopNameEdit.textOf(),
            ownerName = ownerNameEdit.textOf(),
            contactPhone = contactPhoneEdit.textOf(),
            contactEmail = contactEmailEdit.textOf(),
            tagline = taglineEdit.textOf(),
            businessLicenseNumber = businessLicenseEdit.textOf(),
            streetAddress = streetAddressEdit.textOf(),
            city = cityEdit.textOf(),
            state = stateEdit.textOf(),
            postalCode = postalCodeEdit.textOf(),
            appLanguageCode = appLanguage,
            logoImagePath = fragment.logoUri,
            staffModeEnabled = newStaffModeEnabled,
            staffPin = safePin,
            businessType = bt,
            orderMode = om,
            kioskQrPaymentEnabled = kioskQrPaymentSwitch.isChecked && om == "self_order",
            qrMenuOrderingEnabled = if (current.shopId != "local_demo_store" && bt in listOf("restaurant", "cafe", "food_truck", "sweets")) {
                // QR ordering is false for shop id "local_demo_store" and for business types
                // outside the four listed. For the others, with qrMenuFlag off the stored value is
                // kept; with it on, the switch or an order mode in qrMenuModes enables it.
                if (!fragment.qrMenuEnabled) current.qrMenuOrderingEnabled else {
                    qrMenuSwitch.isChecked || (om in StoreProfileFragment.qrMenuModes)
                }
            } else false
        )
    }
}

/** The field's text without surrounding blanks. */
private fun EditText.textOf(): String = text.toString().trim()
