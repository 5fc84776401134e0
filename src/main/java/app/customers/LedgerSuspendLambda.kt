/*
 * Turns stored data into screen state for the customer detail and stock-audit screens, and
 * rebuilds preference data from shared preferences. loadPreferences writes typed stored values
 * into a copy of the column definitions. buildStockAuditState walks every product once to build
 * rows, totals, progress and the filtered, searched list.
 */
package app.customers

import app.model.CustomerBalance
import app.content.ColumnKey
import app.content.MutablePreferencesData
import app.content.PreferencesData
import app.keys.booleanKey
import app.keys.longKey
import app.keys.stringKey
import app.keys.stringSetKey
import app.license.SortComparator
import app.model.CountryInfo
import app.prefs.PrefsStore
import app.stock.AuditDraftState
import app.stock.LedgerFilterMode
import app.stock.StockAuditItemUiModel
import app.stock.StockAuditUiState
import com.oblelin.datafleepos.data.local.entity.ProductEntity

// Copies the stored shared preferences into the data, leaving keys it already has untouched.
internal fun loadPreferences(prefs: PrefsStore, data: PreferencesData): MutablePreferencesData {
    // Stored entries whose key equals a column title are dropped below, so they never overwrite
    // column definitions.
    val columnNames = data.columnDefs.keys.map { it.title }
    // A null key set on the store accepts every stored entry; Set values are copied into new sets.
    val stored = prefs.sharedPreferences.all
        .filter { (key, _) -> prefs.keys?.contains(key) ?: true }
        .mapValues { (_, value) -> if (value is Set<*>) value.toSet() else value }
        .filterKeys { it !in columnNames }
    val mutable = MutablePreferencesData(data.columnDefs.toMutableMap(), false)
    for ((key, value) in stored) {
        // Float and Int both go through ColumnKey; values of any other type are skipped.
        when (value) {
            is Boolean -> mutable.set(booleanKey(key), value)
            is Float -> mutable.set(ColumnKey(key), value)
            is Int -> mutable.set(ColumnKey(key), value)
            is Long -> mutable.set(longKey(key), value)
            is String -> mutable.set(stringKey(key), value)
            is Set<*> -> mutable.set(stringSetKey(key), value)
        }
    }
    // The result wraps a fresh copy of the merged map, built with the opposite flag from the
    // working instance.
    return MutablePreferencesData(mutable.columnDefs.toMutableMap(), true)
}

internal fun pairCountries(countries: List<String>, selected: CountryInfo?): Pair<List<String>, CountryInfo?> {
    return Pair(countries, selected)
}

internal fun buildStockAuditState(items: List<ProductEntity>, draft: AuditDraftState): StockAuditUiState {
    val baseline = items.size
    var netVariance = 0.0
    var totalValueDelta = 0.0
    val discrepancies = mutableListOf<StockAuditItemUiModel>()
    val rows = items.map { product ->
        val wasCounted = product.id in draft.countedIds
        // A counted product with no recorded count or no stock snapshot falls back to its current
        // stock.
        val count = if (wasCounted) {
            draft.counts[product.id] ?: product.stockQuantity
        } else {
            product.stockQuantity
        }
        val snapshotStock = if (wasCounted) {
            draft.stockAtCount[product.id] ?: product.stockQuantity
        } else {
            product.stockQuantity
        }
        // Variance is measured against stock at counting time: snapshot 10 and count 8 give -2,
        // and at price 5 add -10 to totalValueDelta; differences within 0.0001 count as none.
        val variance = if (wasCounted) count - snapshotStock else 0.0
        val hasVariance = wasCounted && kotlin.math.abs(variance) > 0.0001
        val isNew = product.id in draft.newIds
        if (hasVariance) netVariance += variance
        if (hasVariance) totalValueDelta += variance * product.price
        val row = StockAuditItemUiModel(
            product = product,
            count = count,
            variance = variance,
            isCounted = wasCounted,
            isNew = isNew,
        )
        if (hasVariance) discrepancies += row
        row
    }
    val counted = rows.count { it.isCounted }
    val remaining = kotlin.math.max(baseline - counted, 0)
    // Integer division truncates, so 3 of 8 gives 37; an empty list gives 0 rather than dividing
    // by zero.
    val progress = if (baseline > 0) (counted * 100 / baseline).coerceIn(0, 100) else 0
    val filtered = when (draft.filter) {
        LedgerFilterMode.ALL -> rows
        LedgerFilterMode.UNCOUNTED -> rows.filterNot { it.isCounted }
        LedgerFilterMode.VARIANCE -> rows.filter { it.isCounted && kotlin.math.abs(it.variance) > 0.0001 }
        LedgerFilterMode.COUNTED -> rows.filter { it.isCounted }
    }
    // The search ignores case and surrounding spaces; when the query is non-blank, a row is kept
    // only if its name, SKU or barcode contains it.
    val normalized = draft.query.trim().lowercase()
    // Totals, discrepancies and canFinalize use all rows, ignoring filter and query; canFinalize
    // is true only when a discrepancy exists.
    return StockAuditUiState(
        rows = if (normalized.isEmpty()) filtered else filtered.filter { row ->
            val p = row.product
            p.name.lowercase().contains(normalized) || p.sku.lowercase().contains(normalized) || p.barcode.lowercase().contains(normalized)
        },
        totalItems = baseline,
        countedItems = counted,
        remainingItems = remaining,
        discrepancies = discrepancies.size,
        newCount = draft.newIds.size,
        progress = progress,
        filter = draft.filter,
        query = draft.query,
        netVariance = netVariance,
        totalValueDelta = totalValueDelta,
        discrepancyRows = discrepancies,
        canFinalize = discrepancies.isNotEmpty(),
        isStale = draft.isStale,
    )
}
