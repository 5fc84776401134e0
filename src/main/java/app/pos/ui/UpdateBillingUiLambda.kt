/*
 * Adapts the point-of-sale billing screen to the shop's business type and order mode each time a
 * new PosUiConfigBundle is passed in. From the bundle, the device capabilities and the currency
 * profile, it sets a context label, the table button text with a count of occupied tables, scanner
 * and service row visibility, the staff lock icon, and which payment buttons appear. Kiosk order
 * modes take precedence, so they hide tables and the service row even for hospitality businesses.
 */
package app.pos.ui

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.view.isVisible
import app.currency.CurrencyFormatter
import app.device.DeviceCapabilities
import app.helpers.AppHelpers
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton

class UpdateBillingUiLambda(private val tablesView: View, private val staffRow: View, private val staffDivider: View?, private val serviceRow: View, private val secondaryButton: Button, private val payButton: Button, private val orderButton: Button, private val cancelButton: Button, private val statusView: TextView, private val fragment: PosFragment, private val lockButton: MaterialButton, private val config: DeviceCapabilities) {
    fun invoke(state: PosUiConfigBundle) {
        val settings = state.settings
        val parked = state.parked
        var currentTableName = state.selectedTable
        val isStaffUnlocked = state.isStaffUnlocked
        val remoteOrders = state.remoteOrders


        // A table counts as occupied if a parked local sale names it or a remote order under it
        // has items or a nonzero total. distinct() keeps a table held both ways from being counted
        // twice.
        val localActive = parked.mapNotNull(AppHelpers::getTableName)
        val remoteActive = remoteOrders.filter { it.value.itemCount > 0 || it.value.totalAmount > 0.0 }.keys
        val occupiedCount = (remoteActive + localActive).distinct().size

        // Both settings are trimmed and lowercased, so " Table_Waiter " still matches
        // "table_waiter" below.
        val businessType = settings.businessType.trim().lowercase()
        val orderMode = settings.orderMode.trim().lowercase()
        
        val isKioskModel = orderMode in setOf("self_order", "customer_billing")
        val isTableWaiterModel = orderMode == "table_waiter"
        val isQrModel = orderMode == "qr_mobile"

        val isHospitalityType = businessType in setOf("restaurant", "cafe", "hotel")
        val isRetailType = businessType in setOf("grocery", "clothing", "pharmacy", "electronics", "hardware", "stationery", "pet_store", "general_retail", "sweets", "florist")
        
        val hasCamera = config.hasCameraScanner

        // Adaptive context label
        statusView.text = when {
            isKioskModel -> settings.shopName.ifBlank { "Menu" }
            isTableWaiterModel -> {
                if (currentTableName.isNullOrBlank()) "Table Service"
                else "Table Service • $currentTableName"
            }
            isQrModel -> "Mobile / QR Orders"
            else -> if (isRetailType) "Billing" else "Billing" // simple default
        }

        val showTables = (isHospitalityType || isTableWaiterModel) && !isKioskModel

        tablesView.isVisible = showTables
        if (showTables) {
            // The text is rewritten only while tables are shown. Table "T4" with 3 occupied
            // becomes "T4 (3)", no table with 3 occupied becomes "Tables (3)", and no table with
            // none occupied stays "Tables".
            currentTableName = when {
                currentTableName.isNullOrBlank().not() && occupiedCount > 0 -> "$currentTableName ($occupiedCount)"
                currentTableName.isNullOrBlank() -> if (occupiedCount > 0) "Tables ($occupiedCount)" else "Tables"
                else -> currentTableName
            }
            // The same text goes to the total label, to the button text when the view is a
            // MaterialButton, and to the accessibility description.
            fragment.binding.totalLabelText?.text = currentTableName
            (tablesView as? MaterialButton)?.text = currentTableName
            tablesView.contentDescription = currentTableName
        }
        
        // The scanner row needs a camera and is hidden in kiosk and table waiter modes. The
        // optional divider follows the row.
        val showScanner = hasCamera && !(isKioskModel || isTableWaiterModel)
        staffRow.isVisible = showScanner
        staffDivider?.isVisible = showScanner

        val staffModeEnabled = settings.staffModeEnabled
        // Kiosk modes always show the lock even when staff mode is off. The icon and description
        // then follow the unlocked state.
        if (!staffModeEnabled && !isKioskModel) {
            lockButton.isVisible = false
        } else {
            lockButton.isVisible = true
            if (isStaffUnlocked) {
                lockButton.setIconResource(R.drawable.ic_lock_open)
                lockButton.contentDescription = if (isKioskModel) "Kiosk Mode Unlocked (Tap to lock)" else "Staff Mode Unlocked (Tap to lock)"
            } else {
                lockButton.setIconResource(R.drawable.ic_lock)
                lockButton.contentDescription = if (isKioskModel) "Kiosk Mode Locked (Tap to unlock)" else "Staff Mode Locked (Tap to unlock)"
            }
        }

        // Apply Adaptive Workflow Visibility Firewalls
        val showUnifiedButtons = isHospitalityType || isTableWaiterModel
        val isKiosk = isKioskModel
        serviceRow.isVisible = showUnifiedButtons && !isKiosk

        // Currency-aware button label
        val profile = CurrencyFormatter.createProfile(settings.country, settings.currencyCode)
        val isHidden = profile.payLabelHidden
        val isPayLaterEnabled = settings.payLaterEnabled
        val currencyLabel = profile.label

        secondaryButton.text = currencyLabel
        
        // In kiosk mode, the cash button reads "Pay at Counter" and the secondary button appears
        // only when both kiosk QR and UPI payment are enabled; otherwise it reads "Place Order".
        // Cancel appears only outside kiosk and waiter modes, and only when pay later is enabled.
        if (isKiosk) {
            payButton.isVisible = settings.cashPaymentEnabled
            orderButton.isVisible = !isHidden
            cancelButton.isVisible = false
            if (settings.kioskQrPaymentEnabled && settings.upiPaymentEnabled) {
                payButton.text = "Pay at Counter"
                secondaryButton.isVisible = true
            } else {
                payButton.text = "Place Order"
                secondaryButton.isVisible = false
            }
        } else if (isTableWaiterModel) {
            payButton.isVisible = settings.cashPaymentEnabled
            payButton.text = "Cash"
            secondaryButton.isVisible = settings.upiPaymentEnabled
            orderButton.isVisible = !isHidden
            cancelButton.isVisible = false
        } else {
            payButton.isVisible = settings.cashPaymentEnabled
            payButton.text = "Cash"
            secondaryButton.isVisible = settings.upiPaymentEnabled
            orderButton.isVisible = !isHidden
            cancelButton.isVisible = isPayLaterEnabled
        }
    }
}
