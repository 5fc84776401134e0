/*
 * Streams a shop's entries as UI items. The query is rebuilt whenever the shop, search text or
 * filter changes, and a new shop id restarts both inner subscriptions.
 */
package app.repository

import app.search.SearchNormalizer
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map

@OptIn(ExperimentalCoroutinesApi::class)
fun SyncQueueRepository.observeEntries(
    shopIdFlow: Flow<String>,
    queryFlow: Flow<String>,
    filterFlow: StateFlow<String>
) = shopIdFlow.flatMapLatest { shopId ->
    queryFlow.flatMapLatest { query ->
        filterFlow.flatMapLatest { filter ->
            val trimmedQuery = query.trim()
            // A blank query lists everything for the filter. Otherwise the trimmed text is
            // searched both as typed and in normalized form; for example, "  tea " becomes "tea".
            val entries = if (trimmedQuery.isBlank()) {
                dao.observeAll(shopId, filter)
            } else {
                dao.search(shopId, trimmedQuery, filter, SearchNormalizer.normalize(trimmedQuery))
            }
            entries.map { toUiItems(it) }
        }
    }
}
