/*
 * Applies or prepares a stock audit held in the view model's count, stock-at-count and counted-id
 * states. Applying sends counted entries to the repository and then resets the session. Verifying
 * matches records every listed product as counted at its current stock and saves the draft.
 */
package app.stock

suspend fun StockAuditViewModel.applyStockAudit() {
    // Values are read once, so changes made during the suspending calls below do not affect this
    // run.
    val countsSnapshot = scannedCounts.value
    val lastStocksSnapshot = stockAtCount.value
    val countedIdsSnapshot = countedIds.value
    if (countedIdsSnapshot.isEmpty()) {
        messageEvents.emit("No stock counts verified.")
        return
    }
    // A counted id with no entry in the counts map is dropped.
    val updates = countedIdsSnapshot.mapNotNull { id ->
        countsSnapshot[id]?.let { id to it }
    }
    if (updates.isEmpty()) {
        messageEvents.emit("No stock discrepancies to update.")
        return
    }
    val updatedCount = productRepository.applyStockUpdates(updates, lastStocksSnapshot)
    // Runs only after the repository call returns, so a failure there leaves the session intact.
    resetSession()
    messageEvents.emit("Successfully updated stock for $updatedCount products.")
}

suspend fun StockAuditViewModel.notifyDraftReset() {
    messageEvents.emit("Stock audit draft reset.")
}

suspend fun StockAuditViewModel.verifyMatches() {
    val state = uiState.value
    val updatedCounts = scannedCounts.value.toMutableMap()
    val updatedStocks = stockAtCount.value.toMutableMap()
    val updatedCountedIds = countedIds.value.toMutableSet()
    state.items.forEach { item ->
        val productId = item.product.id
        // Count and stock-at-count both take the current stock, so each item is recorded as
        // matching.
        updatedCounts[productId] = item.product.stockQuantity
        updatedStocks[productId] = item.product.stockQuantity
        updatedCountedIds.add(productId)
    }
    scannedCounts.value = updatedCounts
    stockAtCount.value = updatedStocks
    countedIds.value = updatedCountedIds
    persistDraft(updatedCounts, updatedStocks, updatedCountedIds, newIds.value)
    messageEvents.emit("Marked ${state.items.size} products as verified match.")
}
