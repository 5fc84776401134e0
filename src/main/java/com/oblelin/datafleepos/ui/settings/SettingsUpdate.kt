/*
 * What the payment setup screen saves: currency, tax, discount, delivery and packing charges, the
 * offered payment methods and the merchant payment name and QR text. Rates and charges arrive as
 * the typed text; applyTo parses them, and text that is not a number keeps the stored value.
 */
package com.oblelin.datafleepos.ui.settings

import com.oblelin.datafleepos.data.local.entity.SettingsEntity

data class SettingsUpdate(
    val currencyCode: String,
    val taxEnabled: Boolean,
    val taxRate: String,
    val includeTax: Boolean,
    val taxType: String,
    val taxId: String,
    val globalDiscountEnabled: Boolean,
    val globalDiscountRate: String,
    val customDeliveryEnabled: Boolean,
    val customDeliveryCharge: String,
    val customPackingEnabled: Boolean,
    val customPackingCharge: String,
    val cashEnabled: Boolean,
    val upiEnabled: Boolean,
    val payLaterEnabled: Boolean,
    val paymentName: String,
    val paymentQrText: String
) {
    fun applyTo(current: SettingsEntity): SettingsEntity = current.copy(
        currencyCode = currencyCode,
        taxEnabled = taxEnabled,
        taxRatePercent = taxRate.toDoubleOrNull() ?: current.taxRatePercent,
        taxInclusive = includeTax,
        taxType = taxType,
        taxId = taxId,
        globalDiscountEnabled = globalDiscountEnabled,
        globalDiscountPercent = globalDiscountRate.toDoubleOrNull() ?: current.globalDiscountPercent,
        deliveryChargesEnabled = customDeliveryEnabled,
        deliveryChargeAmount = customDeliveryCharge.toDoubleOrNull() ?: current.deliveryChargeAmount,
        packingChargesEnabled = customPackingEnabled,
        packingChargeAmount = customPackingCharge.toDoubleOrNull() ?: current.packingChargeAmount,
        cashPaymentEnabled = cashEnabled,
        upiPaymentEnabled = upiEnabled,
        payLaterEnabled = payLaterEnabled,
        merchantPaymentDisplayName = paymentName,
        merchantPaymentQrContent = paymentQrText,
        updatedAt = System.currentTimeMillis()
    )
}
