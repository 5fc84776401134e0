/*
 * Acts as a five-argument suspend transform that casts its untyped inputs and builds one of four
 * state objects, chosen by kind. Kinds 0 and 1 only cast and wrap their inputs. Kind 2 takes a
 * PosProductSourceState, the type kind 1 builds, adds the cart and its extras, and derives the
 * totals. Any other kind builds an AuditDraftState. An argument of the wrong type fails at its
 * cast.
 */
package app.dashboard

import app.model.CartItem
import app.model.LicenseEntitlement
import app.pos.ui.AdHocDiscount
import app.pos.ui.CurrencyMath
import app.pos.ui.DiscountType
import app.pos.ui.PosProductSourceState
import app.pos.ui.PosUiState
import app.stock.AuditDraftState
import app.stock.LedgerFilterMode
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity

/**
 * Combines several flow values into one state object; [kind] selects which combination is built.
 */
class SalesSummaryTask(private val kind: Int) : suspend (Any?, Any?, Any?, Any?, Any?) -> Any? {

    /**
     * Generic types are erased at run time, so the List<CartItem> cast checks only for List; an
     * element of the wrong type fails later, where it is used as a CartItem.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(first: Any?, second: Any?, third: Any?, fourth: Any?, fifth: Any?): Any? {
        when (kind) {
            // SettingsEntity may be null here, but kind 1 casts it as non-null, so a null value
            // fails there.
            0 -> return DashboardCoreData(
                first as SettingsEntity?, second as List<ProductEntity>, third as LicenseEntitlement,
                fourth as List<SaleEntity>, fifth as Triple<*, *, *>
            )
            1 -> return PosProductSourceState(
                first as List<*>, second as List<*>, third as List<*>, fourth as SettingsEntity, fifth as List<*>
            )
            2 -> {
                val source = first as PosProductSourceState
                val cartItems = second as List<CartItem>
                val note = third as String
                val customerId = fourth as String?
                val extras = fifth as Triple<*, *, *>
                // The Triple holds the ad-hoc discount, the extra charge and the tip, in that
                // order, and each may be null.
                val adHoc = extras.first as AdHocDiscount?
                val extraCharge = extras.second as Double?
                val tip = extras.third as Double?

                val settings = source.settings
                val currency = settings.currencyCode

                // An empty cart leaves the subtotal at 0.0, so every percentage discount then
                // works out to 0.
                var subtotal = 0.0
                for (item in cartItems) {
                    subtotal = item.totalPrice + subtotal
                }

                // Without an ad-hoc discount the shop's default percentage applies, if enabled
                val discount = when (adHoc?.type) {
                    // For example, a default of 10 percent on a subtotal of 45.50 gives 4.55 after
                    // rounding for the currency; a percentage of zero or less gives 0.0.
                    null -> if (settings.defaultDiscountEnabled) {
                        val percent = settings.defaultDiscountPercent
                        if (percent > 0.0) CurrencyMath.roundAmount(percent * subtotal / 100.0, currency) else 0.0
                    } else {
                        0.0
                    }
                    // A flat amount is used as given, with no rounding.
                    DiscountType.FLAT -> adHoc!!.value
                    // For example, 15 percent of 20.00 gives 3.00.
                    DiscountType.PERCENT -> CurrencyMath.roundAmount(adHoc!!.value * subtotal / 100.0, currency)
                }

                // A supplied amount counts only while its setting is enabled; otherwise 0.0 is
                // used in the totals and stored in the state.
                val extraChargeAmount = if (settings.extraChargeEnabled && extraCharge != null) extraCharge else 0.0
                val tipAmount = if (settings.tipEnabled && tip != null) tip else 0.0

                val summary = CurrencyMath.calculateTotals(
                    subtotal, discount, settings.taxRate, settings.taxInclusive,
                    settings.serviceChargeRate, extraChargeAmount, tipAmount, currency
                )

                // When no customer id matches, or customerId is null and no id is null, the state
                // holds no customer.
                val customer = source.customers.firstOrNull { it.id == customerId }

                // Subtotal, discount, tax and total come from the calculated summary, not from the
                // local values.
                return PosUiState(
                    source.products, source.categories, source.favorites, source.customers, source.settings,
                    customer, cartItems, summary.subtotal, summary.discount, summary.tax, summary.total,
                    note, adHoc, extraChargeAmount, tipAmount
                )
            }
        }
        // Kinds 0, 1 and 2 all return above, so every other kind reaches this point; the Triple
        // carries two sets and a Boolean.
        val flags = fifth as Triple<*, *, *>
        return AuditDraftState(
            first as String?, second as LedgerFilterMode,
            third as Map<*, *>, fourth as Map<*, *>,
            flags.first as Set<*>, flags.second as Set<*>, flags.third as Boolean
        )
    }
}
