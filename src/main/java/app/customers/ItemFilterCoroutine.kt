/*
 * Narrows customer balances by a trimmed, case-insensitive substring match on name or phone, then
 * by a balance bucket from the filter type, and returns them with the categories set passed
 * through unchanged.
 */
package app.customers

import app.model.CustomerBalance

/**
 * Filters customer balances by search text (name or phone) and by balance bucket.
 */
internal class ItemFilterCoroutine(
    private val items: List<CustomerBalance>,
    private val query: String,
    private val filter: ItemFilterType,
    private val categories: Set<String>,
) {
    fun run(): ItemFilterResult {
    val searched = query.trim().lowercase().let { needle ->
        if (needle.isBlank()) {
            items
        } else {
            items.filter { balance ->
                balance.name.contains(needle, ignoreCase = true) || balance.phone.contains(needle, ignoreCase = true)
            }
        }
    }

    val filtered = searched.filter { balance ->
                when (filter) {
                    ItemFilterType.ALL -> true
                    ItemFilterType.DEBTORS -> balance.balance > 0
                    // Buckets overlap: a balance of 6000 passes both DEBTORS and HIGH_DEBT, while
                    // exactly 5000 is only a debtor.
                    ItemFilterType.HIGH_DEBT -> balance.balance > 5000
                    ItemFilterType.CLEARED -> balance.balance <= 0
                }
            }
    return ItemFilterResult(
        filtered = filtered,
        categories = categories,
    )
    }
}
