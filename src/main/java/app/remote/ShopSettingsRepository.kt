/*
 * Converts one shop's Firestore settings document at shops/{shopId}/settings/main to and from a
 * SettingsEntity. fetchShopSettings reads the document and fills absent or blank keys with fixed
 * defaults. It also copies the label gap-mode flag into the local app_prefs preferences and
 * reports which charge flags were really stored. saveShopSettings goes the other way: it resolves
 * the logo to a cloud URL, reads the gap-mode flag back from the same preferences, attaches the
 * paired Bluetooth devices, and writes the full document directly or into a caller's WriteBatch.
 * Every read and write first calls getFirestore, so each one throws when no FirebaseApp has been
 * initialised.
 */
package app.remote

import android.content.Context
import app.util2.BluetoothClassMatcher
import app.printer.defaultProductLabelTsplGapMode
import app.util.getBoolean
import app.util.getDouble
import app.util.getInt
import app.util.getInteger
import app.util.getString
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.WriteBatch
import kotlinx.coroutines.tasks.await

/**
 * Reads and writes shop-level configuration from Firestore at:
 *  shops/{shopId}/settings/main
 */
class ShopSettingsRepository(
    val context: Context,
) {
    /**
     * Every read and write goes through here, so an app with no initialised FirebaseApp fails with
     * this IllegalStateException before any document reference is built.
     */
    fun getFirestore(): FirebaseFirestore {
        if (FirebaseApp.getApps(context).isEmpty()) {
            throw IllegalStateException("Firebase is not configured.")
        }
        return FirebaseFirestore.getInstance()
    }

    /**
     * Keeps only the entity and drops the explicit-key flags. It is null when the document is
     * missing. saveShopSettings also uses it to look up the logo already in the cloud, so a call
     * here also runs the preference side effect in fetchShopSettings.
     */
    suspend fun getShopSettings(shopId: String): SettingsEntity? {
        return fetchShopSettings(shopId)?.settings
    }

    /**
     * Suspends on the Firestore get through await, so a failed read is rethrown to the caller
     * instead of returning null. Null means only that the document had no data.
     */
    suspend fun fetchShopSettings(shopId: String): RemoteSettingsSnapshot? {
        val snapshot = getFirestore()
            .collection("shops")
            .document(shopId)
            .collection("settings")
            .document("main")
            .get()
            .await()
        // A missing document gives null data, so a shop that has never saved settings yields null
        // rather than an entity made entirely of defaults.
        val data = snapshot.data ?: return null
        // Keys checked with containsKey default to true when absent; useSeparateKitchenPrinter
        // defaults to false. Blank connection types become "NONE", a blank audio mode becomes
        // "CHIME_ONLY" and a blank template becomes "DEFAULT". A blank taxId falls back to the
        // gstin key. Paper widths of zero or less become 58, so a stored 0 gives 58 and a stored
        // 80 stays 80. A missing kitchen port gives 9100. updatedAt accepts any Number and
        // truncates it with toLong, so 1.9E3 gives 1900. Fields read with as? String become null when the stored value is not a string.
        val settings = SettingsEntity(
            shopId = shopId,
            id = "main",
            shopName = getString("shopName", data),
            ownerName = getString("ownerName", data),
            contactPhone = getString("contactPhone", data),
            contactEmail = getString("contactEmail", data),
            city = getString("city", data),
            country = getString("country", data),
            streetAddress = getString("streetAddress", data),
            state = getString("state", data),
            postalCode = getString("postalCode", data),
            tagline = getString("tagline", data),
            businessLicenseNumber = getString("businessLicenseNumber", data),
            printBusinessLicenseEnabled = if (data.containsKey("printBusinessLicenseEnabled")) getBoolean("printBusinessLicenseEnabled", data) else true,
            printPhoneEnabled = if (data.containsKey("printPhoneEnabled")) getBoolean("printPhoneEnabled", data) else true,
            printEmailEnabled = if (data.containsKey("printEmailEnabled")) getBoolean("printEmailEnabled", data) else true,
            printAddressEnabled = if (data.containsKey("printAddressEnabled")) getBoolean("printAddressEnabled", data) else true,
            printTaxIdEnabled = if (data.containsKey("printTaxIdEnabled")) getBoolean("printTaxIdEnabled", data) else true,
            printTaglineEnabled = if (data.containsKey("printTaglineEnabled")) getBoolean("printTaglineEnabled", data) else true,
            printPaymentModeEnabled = if (data.containsKey("printPaymentModeEnabled")) getBoolean("printPaymentModeEnabled", data) else true,
            printTotalItemsEnabled = if (data.containsKey("printTotalItemsEnabled")) getBoolean("printTotalItemsEnabled", data) else true,
            printCustomerNameEnabled = if (data.containsKey("printCustomerNameEnabled")) getBoolean("printCustomerNameEnabled", data) else true,
            printBilledByEnabled = if (data.containsKey("printBilledByEnabled")) getBoolean("printBilledByEnabled", data) else true,
            printShopNameWithLogo = if (data.containsKey("printShopNameWithLogo")) getBoolean("printShopNameWithLogo", data) else true,
            defaultStaffName = getString("defaultStaffName", data),
            taxId = getString("taxId", data).let { if (it.isBlank()) getString("gstin", data) else it },
            taxType = getString("taxType", data),
            appLanguageCode = getString("appLanguageCode", data),
            currencyCode = getString("currencyCode", data),
            taxEnabled = getBoolean("taxEnabled", data),
            taxRatePercent = getDouble("taxRatePercent", data),
            globalDiscountEnabled = getBoolean("globalDiscountEnabled", data),
            globalDiscountPercent = getDouble("globalDiscountPercent", data),
            receiptFooter = getString("receiptFooter", data),
            logoImagePath = getString("logoImagePath", data),
            printLogoEnabled = getBoolean("printLogoEnabled", data),
            merchantPaymentDisplayName = getString("merchantPaymentDisplayName", data),
            merchantPaymentQrContent = getString("merchantPaymentQrContent", data),
            printerConnectionType = getString("printerConnectionType", data).let { if (it.isBlank()) "NONE" else it },
            printerPaperWidthMm = getInt("printerPaperWidthMm", data).takeIf { it > 0 } ?: 58,
            printerDisplayName = getString("printerDisplayName", data),
            bluetoothPrinterAddress = data["bluetoothPrinterAddress"] as? String,
            usbVendorId = getInteger("usbVendorId", data),
            usbProductId = getInteger("usbProductId", data),
            paymentSuccessAudioMode = getString("paymentSuccessAudioMode", data).let { if (it.isBlank()) "CHIME_ONLY" else it },
            printerActiveShiftEnabled = getBoolean("printerActiveShiftEnabled", data),
            autoBackupEnabled = if (data.containsKey("autoBackupEnabled")) getBoolean("autoBackupEnabled", data) else true,
            telemetryConsentGiven = if (data.containsKey("telemetryConsentGiven")) getBoolean("telemetryConsentGiven", data) else true,
            invoiceTemplate = getString("invoiceTemplate", data).let { if (it.isBlank()) "DEFAULT" else it },
            printPaymentQrEnabled = if (data.containsKey("printPaymentQrEnabled")) getBoolean("printPaymentQrEnabled", data) else true,
            taxInclusive = getBoolean("taxInclusive", data),
            staffModeEnabled = getBoolean("staffModeEnabled", data),
            staffPin = data["staffPin"] as? String,
            hasCompletedSetup = if (data.containsKey("hasCompletedSetup")) getBoolean("hasCompletedSetup", data) else true,
            businessType = getString("businessType", data),
            orderMode = getString("orderMode", data),
            kioskQrPaymentEnabled = getBoolean("kioskQrPaymentEnabled", data),
            qrMenuOrderingEnabled = getBoolean("qrMenuOrderingEnabled", data),
            deliveryChargesEnabled = getBoolean("deliveryChargesEnabled", data),
            deliveryChargeAmount = getDouble("deliveryChargeAmount", data),
            packingChargesEnabled = getBoolean("packingChargesEnabled", data),
            packingChargeAmount = getDouble("packingChargeAmount", data),
            cashPaymentEnabled = if (data.containsKey("cashPaymentEnabled")) getBoolean("cashPaymentEnabled", data) else true,
            upiPaymentEnabled = if (data.containsKey("upiPaymentEnabled")) getBoolean("upiPaymentEnabled", data) else true,
            payLaterEnabled = if (data.containsKey("payLaterEnabled")) getBoolean("payLaterEnabled", data) else true,
            autoPrintReceiptEnabled = if (data.containsKey("autoPrintReceiptEnabled")) getBoolean("autoPrintReceiptEnabled", data) else true,
            useSeparateKitchenPrinter = if (data.containsKey("useSeparateKitchenPrinter")) getBoolean("useSeparateKitchenPrinter", data) else false,
            kitchenPrinterConnectionType = getString("kitchenPrinterConnectionType", data).let { if (it.isBlank()) "NONE" else it },
            kitchenPrinterDisplayName = getString("kitchenPrinterDisplayName", data),
            kitchenBluetoothPrinterAddress = data["kitchenBluetoothPrinterAddress"] as? String,
            kitchenUsbVendorId = getInteger("kitchenUsbVendorId", data),
            kitchenUsbProductId = getInteger("kitchenUsbProductId", data),
            kitchenNetworkIp = data["kitchenNetworkIp"] as? String,
            kitchenNetworkPort = if (data.containsKey("kitchenNetworkPort")) getInt("kitchenNetworkPort", data) else 9100,
            kitchenPaperWidthMm = if (data.containsKey("kitchenPaperWidthMm")) getInt("kitchenPaperWidthMm", data).takeIf { it > 0 } ?: 58 else 58,
            staffMembersJson = getString("staffMembersJson", data),
            updatedAt = (data["updatedAt"] as? Number)?.toLong() ?: 0L,
        )
        // The gap-mode flag is not part of SettingsEntity and lives only in app_prefs. It is
        // overwritten only when the document actually contains the key, so a value chosen locally
        // survives a document that never stored it. apply updates the in-memory preferences at
        // once and writes them to disk later.
        if (data.containsKey("productLabelTsplGapMode")) {
            val tsplGapMode = getBoolean("productLabelTsplGapMode", data)
            context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("product_label_tspl_gap_mode", tsplGapMode).apply()
        }
        // These flags tell the caller whether the two charge toggles were really stored or only
        // defaulted by getBoolean. The entity alone cannot show this difference.
        return RemoteSettingsSnapshot(
            settings = settings,
            hasDeliveryCharge = data.containsKey("deliveryChargesEnabled"),
            hasPackingCharge = data.containsKey("packingChargesEnabled"),
        )
    }

    /**
     * Sends the whole payload with set and no merge option, so any cloud field missing from the
     * payload is removed from the document. With a non-null batch the write is only queued, and
     * the caller must commit the batch. With a null batch the method suspends until the write
     * completes. It throws before anything is queued or sent when Firebase is not set up or when
     * the logo step cannot read the cloud settings.
     */
    suspend fun saveShopSettings(shopId: String, settings: SettingsEntity, batch: WriteBatch?) {
        val ref = getFirestore()
            .collection("shops")
            .document(shopId)
            .collection("settings")
            .document("main")

        // This is the same preferences file and key that fetchShopSettings writes.
        val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        // When the key has never been written, the flag is derived from the printer display name.
        // That derived value is sent to the cloud but is not stored locally.
        val tsplGapMode = if (prefs.contains("product_label_tspl_gap_mode")) {
            prefs.getBoolean("product_label_tspl_gap_mode", false)
        } else {
            defaultProductLabelTsplGapMode(settings.printerDisplayName)
        }

        // Only an http(s) URL is written as the logo. For a local path, the logo URL already in the cloud is kept;
        // if the cloud settings cannot be read, the upload is aborted.
        val localLogoPath = settings.logoImagePath
        val logoPathForCloud =
            when {
                !localLogoPath.isNullOrBlank() &&
                    (localLogoPath.startsWith("http://") || localLogoPath.startsWith("https://")) -> localLogoPath

                localLogoPath.isNullOrBlank() -> ""
                else -> {
                    // runCatching turns both a failed read and a missing document into null, and
                    // either one aborts the whole save here. This read goes through
                    // fetchShopSettings, so when the cloud has the gap-mode key it rewrites the
                    // local preference; the value read above, which is the one uploaded, is put back.
                    val existingCloud = runCatching { getShopSettings(shopId) }.getOrNull()
                        ?: throw IllegalStateException("Cannot read existing cloud settings to preserve store logo for missing local file; aborting upload this cycle to retry later.")
                    if (prefs.getBoolean("product_label_tspl_gap_mode", tsplGapMode) != tsplGapMode) {
                        prefs.edit().putBoolean("product_label_tspl_gap_mode", tsplGapMode).apply()
                    }
                    val cloudLogo = existingCloud.logoImagePath
                    // This uses the same http/https prefix test as the first case, so a cloud
                    // value that is not a URL is cleared to "" instead of being copied back.
                    if (!cloudLogo.isNullOrBlank() &&
                        (cloudLogo.startsWith("http://") || cloudLogo.startsWith("https://"))
                    ) {
                        cloudLogo
                    } else {
                        ""
                    }
                }
            }

        val normalizedPrinterDisplayName = settings.printerDisplayName
        val normalizedStaffPin = settings.staffPin
        
        // Paired Bluetooth devices, published as available printers
        val currentPrinters = try {
            // When the system has no Bluetooth service or no adapter, adapter is null and the
            // printer list is empty.
            val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? android.bluetooth.BluetoothManager)?.adapter
            // From API level S onward, reading bonded devices needs the BLUETOOTH_CONNECT runtime
            // grant. Without it the list is empty. Below S no runtime check is made.
            if (adapter != null && (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S || 
                androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.BLUETOOTH_CONNECT) == android.content.pm.PackageManager.PERMISSION_GRANTED)) {
                // orEmpty covers a null set of bonded devices. After mapping, entries are sorted
                // with likely printers first, because negating the flag makes printers sort as
                // false, and then by display name. For example, a likely "Printer A" comes before
                // a non-printer "Headset".
                adapter.bondedDevices.orEmpty().map { device ->
                    val deviceName = device.name ?: "Bluetooth Device"
                    // The name match ignores case. A matching device is published under a fixed
                    // display name instead of its own name.
                    val isInnerPrinter = deviceName.contains("InnerPrinter", ignoreCase = true)
                    // A device counts as a printer either by that name match or by the
                    // BluetoothClassMatcher test on its major device class, which may be null, and its
                    // device type.
                    val isPrinter = isInnerPrinter ||
                                    BluetoothClassMatcher.matches(device.bluetoothClass?.majorDeviceClass, device.type)
                    // Each device is a plain map, so Firestore stores availablePrinters as an
                    // array of maps. Each map holds the name, the address, the connection type and
                    // the printer flag.
                    mapOf(
                        "displayName" to (if (isInnerPrinter) "Built-in Handheld Printer (InnerPrinter)" else deviceName),
                        "bluetoothAddress" to device.address,
                        "connectionType" to "BLUETOOTH",
                        "likelyPrinter" to isPrinter,
                    )
                }.sortedWith(compareBy<Map<String, Any?>>({ !(it["likelyPrinter"] as Boolean) }, { it["displayName"].toString() }))
            } else emptyList()
        } catch (_: Throwable) {
            // Any failure, including a permission SecurityException, yields an empty list, so the
            // settings save still goes ahead with no available printers.
            emptyList()
        }

        // The keys match those read by fetchShopSettings, plus productLabelTsplGapMode,
        // availablePrinters and lastSyncAt. gstin is not written, but its fallback value is
        // carried in taxId. Null values such as a missing staffPin are written as null fields, not
        // left out. updatedAt is copied from the entity, while lastSyncAt is this device's clock
        // at save time.
        val payload = mapOf(
            "shopName" to settings.shopName,
            "ownerName" to settings.ownerName,
            "contactPhone" to settings.contactPhone,
            "contactEmail" to settings.contactEmail,
            "city" to settings.city,
            "country" to settings.country,
            "streetAddress" to settings.streetAddress,
            "state" to settings.state,
            "postalCode" to settings.postalCode,
            "tagline" to settings.tagline,
            "businessLicenseNumber" to settings.businessLicenseNumber,
            "printBusinessLicenseEnabled" to settings.printBusinessLicenseEnabled,
            "printPhoneEnabled" to settings.printPhoneEnabled,
            "printEmailEnabled" to settings.printEmailEnabled,
            "printAddressEnabled" to settings.printAddressEnabled,
            "printTaxIdEnabled" to settings.printTaxIdEnabled,
            "printTaglineEnabled" to settings.printTaglineEnabled,
            "printPaymentModeEnabled" to settings.printPaymentModeEnabled,
            "printTotalItemsEnabled" to settings.printTotalItemsEnabled,
            "printCustomerNameEnabled" to settings.printCustomerNameEnabled,
            "taxId" to settings.taxId,
            "taxType" to settings.taxType,
            "appLanguageCode" to settings.appLanguageCode,
            "currencyCode" to settings.currencyCode,
            "taxEnabled" to settings.taxEnabled,
            "taxInclusive" to settings.taxInclusive,
            "taxRatePercent" to settings.taxRatePercent,
            "globalDiscountEnabled" to settings.globalDiscountEnabled,
            "globalDiscountPercent" to settings.globalDiscountPercent,
            "receiptFooter" to settings.receiptFooter,
            "logoImagePath" to logoPathForCloud,
            "printLogoEnabled" to settings.printLogoEnabled,
            "printShopNameWithLogo" to settings.printShopNameWithLogo,
            "merchantPaymentDisplayName" to settings.merchantPaymentDisplayName,
            "merchantPaymentQrContent" to settings.merchantPaymentQrContent,
            "printerConnectionType" to settings.printerConnectionType,
            "printerPaperWidthMm" to settings.printerPaperWidthMm,
            "printerDisplayName" to normalizedPrinterDisplayName,
            "bluetoothPrinterAddress" to settings.bluetoothPrinterAddress,
            "usbVendorId" to settings.usbVendorId,
            "usbProductId" to settings.usbProductId,
            "paymentSuccessAudioMode" to settings.paymentSuccessAudioMode,
            "printerActiveShiftEnabled" to settings.printerActiveShiftEnabled,
            "autoBackupEnabled" to settings.autoBackupEnabled,
            "telemetryConsentGiven" to settings.telemetryConsentGiven,
            "invoiceTemplate" to settings.invoiceTemplate,
            "printPaymentQrEnabled" to settings.printPaymentQrEnabled,
            "staffModeEnabled" to settings.staffModeEnabled,
            "staffPin" to normalizedStaffPin,
            "hasCompletedSetup" to settings.hasCompletedSetup,
            "businessType" to settings.businessType,
            "orderMode" to settings.orderMode,
            "kioskQrPaymentEnabled" to settings.kioskQrPaymentEnabled,
            "qrMenuOrderingEnabled" to settings.qrMenuOrderingEnabled,
            "deliveryChargesEnabled" to settings.deliveryChargesEnabled,
            "deliveryChargeAmount" to settings.deliveryChargeAmount,
            "packingChargesEnabled" to settings.packingChargesEnabled,
            "packingChargeAmount" to settings.packingChargeAmount,
            "cashPaymentEnabled" to settings.cashPaymentEnabled,
            "upiPaymentEnabled" to settings.upiPaymentEnabled,
            "payLaterEnabled" to settings.payLaterEnabled,
            "autoPrintReceiptEnabled" to settings.autoPrintReceiptEnabled,
            "useSeparateKitchenPrinter" to settings.useSeparateKitchenPrinter,
            "kitchenPrinterConnectionType" to settings.kitchenPrinterConnectionType,
            "kitchenPrinterDisplayName" to settings.kitchenPrinterDisplayName,
            "kitchenBluetoothPrinterAddress" to settings.kitchenBluetoothPrinterAddress,
            "kitchenUsbVendorId" to settings.kitchenUsbVendorId,
            "kitchenUsbProductId" to settings.kitchenUsbProductId,
            "kitchenNetworkIp" to settings.kitchenNetworkIp,
            "kitchenNetworkPort" to settings.kitchenNetworkPort,
            "kitchenPaperWidthMm" to settings.kitchenPaperWidthMm,
            "staffMembersJson" to settings.staffMembersJson,
            "printBilledByEnabled" to settings.printBilledByEnabled,
            "defaultStaffName" to settings.defaultStaffName,
            "productLabelTsplGapMode" to tsplGapMode,
            "availablePrinters" to currentPrinters,
            "updatedAt" to settings.updatedAt,
            "lastSyncAt" to System.currentTimeMillis(),
        )

        if (batch != null) {
            // This only adds the set to the batch. Nothing reaches Firestore until the caller
            // commits the batch, and any failure shows up on that commit.
            batch.set(ref, payload)
        } else {
            // await suspends until the set task completes and rethrows its failure to the caller.
            ref.set(payload).await()
        }
    }
}
