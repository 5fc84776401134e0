/*
 * Builds the updated settings record from the store profile form. Given the current
 * SettingsEntity, it returns a copy with the form's text, the owner name and the fragment's logo
 * path. It also fills derived values for PIN, business type, order mode, staff mode, self ordering
 * and QR menu ordering. As a (SettingsEntity) -> SettingsEntity it can be passed as a settings
 * transform, and it reads the views only when invoked.
 */
package app.settings.ui

import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.datafleepos.ui.settings.StoreProfileFragment

internal class StoreSettingsUpdater(
    private val shopNameEdit: EditText,
    private val shopPhoneEdit: EditText,
    private val shopEmailEdit: EditText,
    private val shopAddressEdit: EditText,
    private val shopCountryEdit: EditText,
    private val shopTaxNumberEdit: EditText,
    private val shopStateEdit: EditText,
    private val shopCityEdit: EditText,
    private val shopPostalCodeEdit: EditText,
    private val shopDistrictEdit: EditText,
    private val fragment: StoreProfileFragment,
    private val selfOrderSwitch: SwitchCompat,
    private val qrMenuSwitch: SwitchCompat,
    private val ownerName: String,
    private val businessTypeKey: String,
    private val orderModeKey: String
) : (SettingsEntity) -> SettingsEntity {
    override fun invoke(current: SettingsEntity): SettingsEntity {
        val existingPin = current.staffPin
        // A null or blank stored PIN becomes "0000", so the copy always carries a non-blank
        // staffPin.
        val safePin = if (existingPin.isNullOrBlank()) "0000" else existingPin

        // Stored values win; the given keys are only used when they are blank
        var bt = current.businessType
        if (bt.isBlank()) {
            bt = businessTypeKey
        }
        val om = if (current.orderMode.isBlank()) orderModeKey else current.orderMode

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

        // selfOrderEnabled is true only when the switch is checked and the order mode is exactly
        // "self_order".
        return current.copy(
            shopName = shopNameEdit.textOf(),
            contactPhone = shopPhoneEdit.textOf(),
            contactEmail = shopEmailEdit.textOf(),
            streetAddress = shopAddressEdit.textOf(),
            country = shopCountryEdit.textOf(),
            taxId = shopTaxNumberEdit.textOf(),
            state = shopStateEdit.textOf(),
            city = shopCityEdit.textOf(),
            postalCode = shopPostalCodeEdit.textOf(),
            district = shopDistrictEdit.textOf(),
            ownerName = ownerName,
            logoImagePath = fragment.logoUri,
            staffModeEnabled = newStaffModeEnabled,
            staffPin = safePin,
            businessType = bt,
            orderMode = om,
            selfOrderEnabled = selfOrderSwitch.isChecked && om == "self_order",
            qrMenuOrderingEnabled = if (current.shopId != "local_demo_store" && bt in listOf("restaurant", "cafe", "food_truck", "sweets")) {
                // QR ordering is false for shop id "local_demo_store" and for business types
                // outside the four listed. For the others, with qrMenuFlag off the stored value is
                // kept; with it on, the switch or an order mode in qrMenuModes enables it.
                if (!fragment.qrMenuFlag) current.qrMenuOrderingEnabled else {
                    qrMenuSwitch.isChecked || (om in StoreProfileFragment.qrMenuModes)
                }
            } else false
        )
    }
}
