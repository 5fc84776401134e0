/*
 * Holds one row of shop settings per shop in a Room table: receipt print toggles, tax and discount
 * values, payment and ordering options, and connection details for a main printer and an optional
 * kitchen printer. Every column except shopId has a default, so a row can be built from a shop id
 * alone. The two mapping methods turn the stored printer columns into PrinterEndpoint values, and
 * the kitchen mapping defers to the main one when no separate kitchen printer is set.
 */
package com.oblelin.datafleepos.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import app.printer.PrinterEndpoint

/**
 * The primary key is shopId, not id. Because id always defaults to "main", rows for different
 * shops can share that id value. The updatedAt default is evaluated on each constructor call that
 * omits it. A data-class copy() that omits updatedAt keeps the old timestamp instead of taking the
 * current time.
 */
@Entity(tableName = "settings")
data class SettingsEntity(
    @PrimaryKey val shopId: String,
    val id: String = "main",
    val shopName: String = "",
    val ownerName: String = "",
    val contactPhone: String = "",
    val contactEmail: String = "",
    val city: String = "",
    val country: String = "",
    val streetAddress: String = "",
    val state: String = "",
    val postalCode: String = "",
    val tagline: String = "",
    val printPhoneEnabled: Boolean = true,
    val printEmailEnabled: Boolean = true,
    val printAddressEnabled: Boolean = true,
    val printTaxIdEnabled: Boolean = true,
    val printTaglineEnabled: Boolean = true,
    val businessLicenseNumber: String = "",
    val printBusinessLicenseEnabled: Boolean = true,
    val printPaymentModeEnabled: Boolean = true,
    val printTotalItemsEnabled: Boolean = true,
    val printCustomerNameEnabled: Boolean = true,
    val taxId: String = "",
    val taxType: String = "",
    val appLanguageCode: String = "",
    val currencyCode: String = "",
    val taxEnabled: Boolean = false,
    val taxRatePercent: Double = 0.0,
    val globalDiscountEnabled: Boolean = false,
    val globalDiscountPercent: Double = 0.0,
    val receiptFooter: String = "__DISABLED__",
    val logoImagePath: String = "",
    val printLogoEnabled: Boolean = false,
    val printShopNameWithLogo: Boolean = true,
    val merchantPaymentDisplayName: String = "",
    val merchantPaymentQrContent: String = "",
    val printerConnectionType: String = "NONE",
    val printerPaperWidthMm: Int = 58,
    val printerDisplayName: String = "",
    val bluetoothPrinterAddress: String? = null,
    val usbVendorId: Int? = null,
    val usbProductId: Int? = null,
    val paymentSuccessAudioMode: String = "OFF",
    val printerActiveShiftEnabled: Boolean = false,
    val autoBackupEnabled: Boolean = true,
    val telemetryConsentGiven: Boolean = true,
    val invoiceTemplate: String = "DEFAULT",
    val printPaymentQrEnabled: Boolean = true,
    val taxInclusive: Boolean = false,
    val staffModeEnabled: Boolean = false,
    val staffPin: String? = null,
    val hasCompletedSetup: Boolean = false,
    val businessType: String = "",
    val orderMode: String = "staff_billing",
    val kioskQrPaymentEnabled: Boolean = false,
    val qrMenuOrderingEnabled: Boolean = false,
    val deliveryChargesEnabled: Boolean = false,
    val deliveryChargeAmount: Double = 0.0,
    val packingChargesEnabled: Boolean = false,
    val packingChargeAmount: Double = 0.0,
    val cashPaymentEnabled: Boolean = true,
    val upiPaymentEnabled: Boolean = true,
    val payLaterEnabled: Boolean = true,
    val autoPrintReceiptEnabled: Boolean = true,
    val useSeparateKitchenPrinter: Boolean = false,
    val kitchenPrinterConnectionType: String = "NONE",
    val kitchenPrinterDisplayName: String = "",
    val kitchenBluetoothPrinterAddress: String? = null,
    val kitchenUsbVendorId: Int? = null,
    val kitchenUsbProductId: Int? = null,
    val kitchenNetworkIp: String? = null,
    val kitchenNetworkPort: Int = 9100,
    val kitchenPaperWidthMm: Int = 58,
    val staffMembersJson: String = "",
    val printBilledByEnabled: Boolean = true,
    val defaultStaffName: String = "",
    val updatedAt: Long = System.currentTimeMillis(),
    val lastSyncAt: Long? = null
) {
    // The connection type is passed through as the stored string, "NONE" by default. A network
    // printer is reached at the address and port typed in Printer settings.
    fun toPrinterConfig(): PrinterEndpoint {
        return PrinterEndpoint(
            connectionType = printerConnectionType,
            displayName = printerDisplayName,
            bluetoothAddress = bluetoothPrinterAddress,
            usbVendorId = usbVendorId,
            usbProductId = usbProductId,
            networkIp = kitchenNetworkIp,
            networkPort = kitchenNetworkPort,
            paperWidthMm = printerPaperWidthMm
        )
    }

    // Falls back to the main printer unless a separate kitchen printer is configured.
    fun toKitchenPrinterConfig(): PrinterEndpoint {
        // Both checks are needed. For example, useSeparateKitchenPrinter = true with
        // kitchenPrinterConnectionType = "NONE" still yields the main printer. The comparison is
        // an exact, case-sensitive string match.
        if (!useSeparateKitchenPrinter || kitchenPrinterConnectionType == "NONE") {
            return toPrinterConfig()
        }
        // The kitchen endpoint is built only from kitchen-prefixed columns. Nothing is filled in
        // from the main printer, so a blank kitchen display name stays blank.
        return PrinterEndpoint(
            connectionType = kitchenPrinterConnectionType,
            displayName = kitchenPrinterDisplayName,
            bluetoothAddress = kitchenBluetoothPrinterAddress,
            usbVendorId = kitchenUsbVendorId,
            usbProductId = kitchenUsbProductId,
            networkIp = kitchenNetworkIp,
            networkPort = kitchenNetworkPort,
            paperWidthMm = kitchenPaperWidthMm
        )
    }
}
