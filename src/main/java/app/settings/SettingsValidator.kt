/*
 * Checks a map of remotely sent setting changes against a fixed allowlist of keys and per-key
 * value rules, and builds an updated copy of the settings entity. applyChanges walks the payload
 * and passes one SettingsEntity through a chain of copy calls. It handles staffPin itself and
 * sends every other key to applyAllowedChange, which picks a require* helper for each key. Any
 * rejected key or value throws InvalidInputException and ends the whole call, so the caller gets
 * either the fully updated copy or nothing.
 */
package app.settings

import com.oblelin.datafleepos.data.local.entity.SettingsEntity

/**
 * Pure validation for settings changes that arrive remotely.
 *
 * Only the keys in [remoteSettingKeys] may be changed; every other key is rejected outright.
 * The staff PIN can never be set remotely, only reset.
 */
object SettingsValidator {
    /**
     * Allowed values for orderMode, checked by requireOneOf as exact, case-sensitive matches.
     */
    val BILLING_MODES = setOf("staff_billing", "self_order", "customer_billing")
    /**
     * Accepted names for invoiceTemplate; the match is case-sensitive, so "modern" is rejected
     * while "MODERN" passes.
     */
    val INVOICE_TEMPLATES =
        setOf("DEFAULT", "MODERN", "COMPACT", "CLASSIC", "US", "EU", "UAE", "INDIAN_RESTAURANT", "JUICE_SHOP", "CAFE", "FINE_DINE", "QSR")
    /**
     * Accepted values for paymentSuccessAudioMode, matched exactly.
     */
    val AUDIO_MODES = setOf("CHIME_TTS", "TTS_ONLY", "CHIME_ONLY", "OFF")
    /**
     * Ints compared after Number.toInt(), which truncates: 80.7 becomes 80 and passes, while 57.9
     * becomes 57 and fails.
     */
    val PAPER_WIDTHS = setOf(58, 80)

    /** The exhaustive set of remotely-changeable setting keys. */
    val remoteSettingKeys: Set<String> = setOf(
        "orderMode", "staffModeEnabled", "kioskQrPaymentEnabled", "qrMenuOrderingEnabled",
        "taxEnabled", "taxInclusive", "taxRatePercent", "taxType", "taxId",
        "globalDiscountEnabled", "globalDiscountPercent",
        "deliveryChargesEnabled", "deliveryChargeAmount",
        "packingChargesEnabled", "packingChargeAmount",
        "invoiceTemplate", "receiptFooter",
        "printerPaperWidthMm", "printLogoEnabled", "printShopNameWithLogo", "printPaymentQrEnabled",
        "printerActiveShiftEnabled", "paymentSuccessAudioMode",
        "shopName", "ownerName", "contactPhone", "contactEmail", "city", "country",
        "businessType", "currencyCode", "appLanguageCode",
        "tagline", "streetAddress", "state", "postalCode",
        "printTaglineEnabled", "printAddressEnabled", "printPhoneEnabled", "printEmailEnabled",
        "printTaxIdEnabled", "printPaymentModeEnabled", "printTotalItemsEnabled", "printCustomerNameEnabled",
        "cashPaymentEnabled", "upiPaymentEnabled", "payLaterEnabled", "autoPrintReceiptEnabled",
        "printerConnectionType", "printerDisplayName", "bluetoothPrinterAddress",
        "productLabelTsplGapMode",
    )

    /** Product field keys. */
    val productFieldKeys: Set<String> = setOf(
        "name", "price", "purchasePrice", "stockQuantity", "sku",
        "barcode", "category", "brand", "measurementUnit", "imagePath", "isActive",
    )

    /**
     * Applies a [payload] of setting changes onto [current] and stamps [updatedAtMillis],
     * returning the new settings entity. Unknown keys or invalid values fail the whole change.
     */
    fun applyChanges(current: SettingsEntity, payload: Map<String, Any?>, updatedAtMillis: Long): SettingsEntity {
        // An empty payload is an error rather than a change that would only bump updatedAt.
        if (payload.isEmpty()) throw InvalidInputException("The change is empty.")
        // Every step reads from updated, so each key builds on the result of the keys before it;
        // current itself is only read, never changed here.
        var updated = current
        for ((key, value) in payload) {
            // staffPin is handled here, before applyAllowedChange, because it is not in
            // remoteSettingKeys and would otherwise be rejected as an unknown key.
            updated = when (key) {
                "staffPin" -> {
                    // The PIN is never settable; only a null value (reset) is accepted.
                    if (value != null) throw InvalidInputException("A staff PIN cannot be set remotely; it can only be reset.")
                    updated.copy(staffPin = null)
                }
                else -> applyAllowedChange(updated, key, value)
            }
        }
        // The timestamp is stamped once, after every key has passed; if any key threw, the loop
        // never reaches this line.
        return updated.copy(updatedAt = updatedAtMillis)
    }

    /**
     * Checks the allowlist before looking at the value, so an unknown key always fails with the
     * same message whatever value it carries. Allowed keys then map to their own field and
     * validator.
     */
    private fun applyAllowedChange(current: SettingsEntity, key: String, value: Any?): SettingsEntity {
        if (key !in remoteSettingKeys) {
            throw InvalidInputException("The setting '$key' cannot be changed remotely.")
        }
        return when (key) {
            "orderMode" -> current.copy(orderMode = requireOneOf(value, key, BILLING_MODES))
            "staffModeEnabled" -> current.copy(staffModeEnabled = requireBoolean(value, key))
            "kioskQrPaymentEnabled" -> current.copy(kioskQrPaymentEnabled = requireBoolean(value, key))
            "qrMenuOrderingEnabled" -> current.copy(qrMenuOrderingEnabled = requireBoolean(value, key))
            "taxEnabled" -> current.copy(taxEnabled = requireBoolean(value, key))
            "taxInclusive" -> current.copy(taxInclusive = requireBoolean(value, key))
            "taxRatePercent" -> current.copy(taxRatePercent = requirePercent(value, key))
            "taxType" -> current.copy(taxType = requireText(value, key))
            "taxId" -> current.copy(taxId = requireText(value, key))
            "globalDiscountEnabled" -> current.copy(globalDiscountEnabled = requireBoolean(value, key))
            "globalDiscountPercent" -> current.copy(globalDiscountPercent = requirePercent(value, key))
            "deliveryChargesEnabled" -> current.copy(deliveryChargesEnabled = requireBoolean(value, key))
            "deliveryChargeAmount" -> current.copy(deliveryChargeAmount = requireNumber(value, key))
            "packingChargesEnabled" -> current.copy(packingChargesEnabled = requireBoolean(value, key))
            "packingChargeAmount" -> current.copy(packingChargeAmount = requireNumber(value, key))
            "invoiceTemplate" -> current.copy(invoiceTemplate = requireOneOf(value, key, INVOICE_TEMPLATES))
            "receiptFooter" -> current.copy(receiptFooter = requireText(value, key))
            "printerPaperWidthMm" -> {
                // Any Number is accepted and truncated toward zero; a missing or non-numeric value
                // gets the "must be a number" error, not the width error.
                val width = (value as? Number)?.toInt() ?: throw InvalidInputException("'$key' must be a number.")
                if (width !in PAPER_WIDTHS) throw InvalidInputException("'$key' must be 58 or 80.")
                current.copy(printerPaperWidthMm = width)
            }
            "printLogoEnabled" -> current.copy(printLogoEnabled = requireBoolean(value, key))
            "printShopNameWithLogo" -> current.copy(printShopNameWithLogo = requireBoolean(value, key))
            "printPaymentQrEnabled" -> current.copy(printPaymentQrEnabled = requireBoolean(value, key))
            "printerActiveShiftEnabled" -> current.copy(printerActiveShiftEnabled = requireBoolean(value, key))
            "paymentSuccessAudioMode" -> current.copy(paymentSuccessAudioMode = requireOneOf(value, key, AUDIO_MODES))
            "shopName" -> {
                // requireText alone would accept an empty string; the extra isBlank check means ""
                // or "   " is refused for the shop name only.
                val name = requireText(value, key)
                if (name.isBlank()) throw InvalidInputException("The shop name cannot be blank.")
                current.copy(shopName = name)
            }
            "ownerName" -> current.copy(ownerName = requireText(value, key))
            "contactPhone" -> current.copy(contactPhone = requireText(value, key))
            "contactEmail" -> current.copy(contactEmail = requireText(value, key))
            "city" -> current.copy(city = requireText(value, key))
            "country" -> current.copy(country = requireText(value, key))
            "businessType" -> current.copy(businessType = requireText(value, key))
            "currencyCode" -> current.copy(currencyCode = requireText(value, key))
            "appLanguageCode" -> current.copy(appLanguageCode = requireText(value, key))
            "tagline" -> current.copy(tagline = requireText(value, key))
            "streetAddress" -> current.copy(streetAddress = requireText(value, key))
            "state" -> current.copy(state = requireText(value, key))
            "postalCode" -> current.copy(postalCode = requireText(value, key))
            "printTaglineEnabled" -> current.copy(printTaglineEnabled = requireBoolean(value, key))
            "printAddressEnabled" -> current.copy(printAddressEnabled = requireBoolean(value, key))
            "printPhoneEnabled" -> current.copy(printPhoneEnabled = requireBoolean(value, key))
            "printEmailEnabled" -> current.copy(printEmailEnabled = requireBoolean(value, key))
            "printTaxIdEnabled" -> current.copy(printTaxIdEnabled = requireBoolean(value, key))
            "printPaymentModeEnabled" -> current.copy(printPaymentModeEnabled = requireBoolean(value, key))
            "printTotalItemsEnabled" -> current.copy(printTotalItemsEnabled = requireBoolean(value, key))
            "printCustomerNameEnabled" -> current.copy(printCustomerNameEnabled = requireBoolean(value, key))
            "cashPaymentEnabled" -> current.copy(cashPaymentEnabled = requireBoolean(value, key))
            "upiPaymentEnabled" -> current.copy(upiPaymentEnabled = requireBoolean(value, key))
            "payLaterEnabled" -> current.copy(payLaterEnabled = requireBoolean(value, key))
            "autoPrintReceiptEnabled" -> current.copy(autoPrintReceiptEnabled = requireBoolean(value, key))
            "printerConnectionType" -> current.copy(
                printerConnectionType = requireOneOf(
                    value, key,
                    setOf("NONE", "BLUETOOTH", "USB", "BUILT_IN", "NETWORK"),
                )
            )
            "printerDisplayName" -> current.copy(printerDisplayName = requireText(value, key))
            "bluetoothPrinterAddress" -> current.copy(
                // A non-string value clears the address; text is stored trimmed.
                bluetoothPrinterAddress = (value as? String)?.trim(),
            )
            "productLabelTsplGapMode" -> {
                // Validated only; the settings entity is left unchanged.
                requireBoolean(value, key)
                // The key passes validation but yields the entity as it came in, so the loop
                // carries on with no change from this key.
                current
            }
            else -> throw InvalidInputException("The setting '$key' cannot be changed remotely.")
        }
    }

    /**
     * Only a real Boolean passes; the string "true", the number 1 or null all fail with the "on or
     * off" message.
     */
    fun requireBoolean(value: Any?, key: String): Boolean =
        value as? Boolean ?: throw InvalidInputException("'$key' must be on or off.")

    /**
     * Converts any Number to Double, then bounds it to 0 through 10,000,000 inclusive: 49.5
     * passes, -1 and NaN fail as out of range, and a string fails as not a number.
     */
    fun requireNumber(value: Any?, key: String): Double {
        val number = (value as? Number)?.toDouble() ?: throw InvalidInputException("'$key' must be a number.")
        // isFinite is checked first because NaN fails every comparison and would otherwise slip
        // past both bound checks.
        if (!number.isFinite() || number < 0.0 || number > 10_000_000.0) {
            throw InvalidInputException("'$key' is out of range.")
        }
        return number
    }

    /**
     * Same conversion as requireNumber, but the bounds are 0 to 100 inclusive: 12.5 and 100 pass,
     * 100.01 fails.
     */
    fun requirePercent(value: Any?, key: String): Double {
        val number = (value as? Number)?.toDouble() ?: throw InvalidInputException("'$key' must be a number.")
        if (!number.isFinite() || number < 0.0 || number > 100.0) {
            throw InvalidInputException("'$key' must be between 0 and 100.")
        }
        return number
    }

    /**
     * Text is stored exactly as sent, with no trimming. The length counts UTF-16 chars, so 200
     * passes and 201 fails, and an empty string is allowed.
     */
    fun requireText(value: Any?, key: String): String {
        val text = value as? String ?: throw InvalidInputException("'$key' must be text.")
        if (text.length > 200) throw InvalidInputException("'$key' is too long.")
        return text
    }

    /**
     * A null or non-string value fails as "must be text" before the set is checked; a string
     * outside allowed is echoed back in the error.
     */
    fun requireOneOf(value: Any?, key: String, allowed: Set<String>): String {
        val text = value as? String ?: throw InvalidInputException("'$key' must be text.")
        if (text !in allowed) throw InvalidInputException("'$text' is not a valid value for '$key'.")
        return text
    }
}
