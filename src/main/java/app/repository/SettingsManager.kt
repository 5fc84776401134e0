/*
 * Reads and writes per-seller settings, normalizing country, currency, tax type, invoice template
 * and the UPI flag on every path into or out of the local store. observeSettings follows the
 * seller key from the license status. saveSettings and refreshSettings run the same normalization
 * before upserting, using a fallback country taken from the selected language tag. The enrollment
 * and pending-sync calls forward to remote sources on the IO dispatcher and never touch the DAO.
 */
package app.repository

import android.content.Context
import app.currency.CurrencyFormatter
import app.license.PurchaseSyncStore
import app.language.LanguageManager
import app.remote.MerchantRepository
import app.remote.ShopRepository
import app.sync.SyncScheduler
import com.oblelin.datafleepos.data.local.db.AppDatabase
import com.oblelin.datafleepos.data.local.db.dao.SettingsDao
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.withContext

public class SettingsManager(
    public val database: AppDatabase,
    internal val settingsDao: SettingsDao,
    internal val authRepository: app.repository.AuthRepository,
    internal val syncScheduler: SyncScheduler,
    internal val appLanguageManager: LanguageManager,
    internal val merchantRegistryRemoteDataSource: ShopRepository,
    internal val merchantRequestRemoteDataSource: MerchantRepository,
    internal val context: Context,
    internal val syncTrigger: PurchaseSyncStore,
) {
    companion object {
        /**
         * Derives country, currency, tax type, invoice template and the UPI flag from the detected country;
         * returns [settings] itself when nothing changes.
         */
        @JvmStatic
        fun normalizeSettings(
            settings: SettingsEntity,
            fallbackCountry: String,
        ): SettingsEntity {
            // Originals are kept so the final comparison can tell whether any derived field
            // differs.
            val originalCountry = settings.country
            val originalCurrency = settings.currencyCode
            val originalTaxType = settings.taxType
            val originalInvoiceTemplate = settings.invoiceTemplate
            val originalUpiEnabled = settings.upiPaymentEnabled
            val originalUpiQr = settings.merchantPaymentQrContent
            // The result is treated as a country code, since it is compared with "IN" and passed
            // to countryName.
            val detectedFallbackCountry =
                CurrencyFormatter.detectCountryCode(
                    country = originalCountry,
                    phone = settings.contactPhone,
                    city = settings.city,
                    deviceCountry = fallbackCountry,
                )
            // The stored country is kept when detection is blank. It is also kept when it is set
            // and either detection says IN or the stored name does not map to IN. Otherwise a
            // blank or IN-mapping name is replaced by the detected country's name.
            val countryName =
                if (detectedFallbackCountry.isBlank() ||
                    originalCountry.isNotBlank() &&
                    (detectedFallbackCountry == "IN" ||
                        CurrencyFormatter.countryCode(originalCountry) != "IN")
                ) {
                    originalCountry
                } else {
                    CurrencyFormatter.countryName(detectedFallbackCountry)
                }
            val trimmedUpiQr = originalUpiQr.trim()
            // A bare UPI id (has "@", no whitespace, not a URL) or an explicit upi:// link
            val isUpiQr =
                trimmedUpiQr.contains("@") &&
                    trimmedUpiQr.none { it.isWhitespace() } &&
                    !trimmedUpiQr.contains("://") ||
                    originalUpiQr.startsWith("upi://", ignoreCase = true)
            // Foreign means a detected non-IN code, or a non-blank country name outside the Indian
            // context.
            val foreignLocale =
                detectedFallbackCountry.isNotBlank() && detectedFallbackCountry != "IN" ||
                    countryName.isNotBlank() && !CurrencyFormatter.isIndianContext(countryName, "")

            // In a foreign locale, a blank currency is re-derived from the country, and INR is
            // re-derived only when no UPI QR is set. For example, a foreign locale with INR and QR
            // "shop@bank" keeps INR through the second branch. A set currency is otherwise always
            // kept, and INR is the last resort.
            val currencyCode =
                when {
                    foreignLocale &&
                        (originalCurrency.isBlank() ||
                            originalCurrency.equals("INR", ignoreCase = true) &&
                            !isUpiQr) ->
                        CurrencyFormatter.currencyForCountry(
                            countryName.ifBlank { detectedFallbackCountry },
                        )

                    originalCurrency.isNotBlank() ->
                        originalCurrency

                    !CurrencyFormatter.isIndianContext(countryName, "") &&
                        (countryName.isNotBlank() || !isUpiQr) ->
                        CurrencyFormatter.currencyForCountry(countryName)

                    else ->
                        "INR"
                }
            // The stored tax type wins unless the locale is foreign, the stored value is GST in
            // any case, and detection gives a label other than GST. A blank stored value stays
            // blank only when there is no country information at all. Otherwise it takes the
            // detected label.
            val taxType =
                CurrencyFormatter.taxLabel(countryName.ifBlank { detectedFallbackCountry }, currencyCode)
                    .let { detectedTaxType ->
                        when {
                            originalTaxType.isNotBlank() &&
                                (!foreignLocale ||
                                    !originalTaxType.equals("GST", ignoreCase = true) ||
                                    detectedTaxType == "GST") ->
                                originalTaxType

                            originalTaxType.isBlank() &&
                                countryName.isBlank() &&
                                detectedFallbackCountry.isBlank() ->
                                originalTaxType

                            else ->
                                detectedTaxType
                        }
                    }
            // This follows the tax-type pattern, but "DEFAULT" is compared case-sensitively, and a
            // blank stored template is always replaced by the detected one.
            val invoiceTemplate =
                CurrencyFormatter.taxRegion(countryName.ifBlank { detectedFallbackCountry }, currencyCode)
                    .let { detectedTemplate ->
                        if (originalInvoiceTemplate.isNotBlank() &&
                            (!foreignLocale ||
                                !originalInvoiceTemplate.equals("DEFAULT") ||
                                detectedTemplate == "DEFAULT")
                        ) {
                            originalInvoiceTemplate
                        } else {
                            detectedTemplate
                        }
                    }
            // The UPI flag is only ever forced off, never on. That happens for a foreign locale
            // with updatedAt zero and no UPI-style QR.
            val upiPaymentEnabled =
                if (foreignLocale && settings.updatedAt == 0L && !isUpiQr) {
                    false
                } else {
                    originalUpiEnabled
                }

            // When all five derived fields match, the same instance comes back without a copy.
            // Fields other than these five are never altered.
            return if (originalCountry == countryName &&
                originalCurrency == currencyCode &&
                originalTaxType == taxType &&
                originalInvoiceTemplate == invoiceTemplate &&
                originalUpiEnabled == upiPaymentEnabled
            ) {
                settings
            } else {
                settings.copy(
                    country = countryName,
                    currencyCode = currencyCode,
                    taxType = taxType,
                    invoiceTemplate = invoiceTemplate,
                    upiPaymentEnabled = upiPaymentEnabled,
                )
            }
        }
    }

    /**
     * transformLatest cancels the row being followed when a new seller key arrives; each write to
     * the row is emitted again.
     */
    fun observeSettings(): Flow<SettingsEntity?> =
        authRepository.licensePreferences
            .map { shop -> shop?.shopId }
            .transformLatest { sellerKey ->
                if (sellerKey == null) return@transformLatest emit(null)
                settingsDao.observeSettings(sellerKey).collect { row ->
                    // With no stored row, a row of defaults for the shop is used.
                    val settings = row ?: SettingsEntity(shopId = sellerKey)
                    // The region part of the tag becomes the fallback, e.g. "en-in" gives "IN". A
                    // tag without '-' gives "", leaving detection to the entity's own fields.
                    val fallbackCountry =
                        appLanguageManager.getSelectedLanguageTag()
                            .substringAfter('-', "")
                            .uppercase()

                    emit(normalizeSettings(settings, fallbackCountry))
                }
            }

    /** How many products, sales and customers the signed-in shop holds (shown before a reset). */
    suspend fun getResetRecordCounts(): StoreRecordCounts = StockCountsLoader(this)()

    /** observeSettings as a property, for the callers that collect it directly. */
    val settings: Flow<SettingsEntity?> get() = observeSettings()

    /** The current settings once; with no signed-in shop or no row yet, the defaults. */
    suspend fun getSettings(): SettingsEntity = observeSettings().first() ?: SettingsEntity(shopId = "")

    /**
     * Normalization runs before the write as well, so stored rows already hold the derived values
     * that observeSettings would compute.
     */
    suspend fun saveSettings(
        settings: SettingsEntity,
    ) = withContext(Dispatchers.IO) {
        settingsDao.insert(
            normalizeSettings(
                settings = settings,
                fallbackCountry =
                    appLanguageManager.getSelectedLanguageTag()
                        .substringAfter('-', "")
                        .uppercase(),
            ),
        )
    }

    /**
     * runCatching turns any exception from the remote update into a failed Result instead of
     * throwing to the caller.
     */
    @JvmName("updateSettings") // ProfileSaveContinuation (Java) calls it under this name.
    suspend fun updateSettings(
        name:                  String,
        enrolledAsShop:        Boolean,
        enrolledAsMerchant:    Boolean,
        enrolledAsSupplier:    Boolean,
        enrolledAsDistributor: Boolean,
        enrolledForSupport:    Boolean,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            merchantRegistryRemoteDataSource.updateEnrollment(
                name                  = name,
                enrolledAsShop        = enrolledAsShop,
                enrolledAsMerchant    = enrolledAsMerchant,
                enrolledAsSupplier    = enrolledAsSupplier,
                enrolledAsDistributor = enrolledAsDistributor,
                enrolledForSupport    = enrolledForSupport,
            )
        }
    }

    /**
     * The remote pull hands back a Result. A failure yields null and is skipped without writing
     * anything locally. Returns the settings as they stand after the pull.
     */
    suspend fun refreshSettings(): SettingsEntity {
        pullSettings()
        return getSettings()
    }

    private suspend fun pullSettings() = withContext(Dispatchers.IO) {
        merchantRegistryRemoteDataSource.pullToLocalIfEnabled { result ->
            result.getOrNull()?.let {
                settingsDao.insert(
                    normalizeSettings(
                        settings = it,
                        fallbackCountry =
                            appLanguageManager.getSelectedLanguageTag().substringAfter('-', "")
                                .uppercase(),
                    ),
                )
            }
        }
    }

    /**
     * This only pushes pending data to the remote side on the IO dispatcher. Local settings are
     * not read or normalized.
     */
    suspend fun syncPendingOrgSettings() {
        withContext(Dispatchers.IO) {
            merchantRequestRemoteDataSource.syncPendingToRemote()
        }
    }
}
