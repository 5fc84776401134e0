/*
 * Provides suspend helpers for the dashboard fragment and the sales and settings view models, each
 * working only on state owned by its receiver. The helpers do four things: navigate once a
 * lifecycle is started (now in DashboardCoroutine.kt), merge several flows into one channel with each value tagged by its index,
 * send a sale update that always releases its pending id, and auto-configure a receipt printer.
 * The printer helper picks a device in a fixed priority order, derives the paper width and display
 * name, saves the settings, reports progress and then prints a test receipt.
 */
package app.dashboard

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.update
import app.orders.OrdersViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Forwards the values of one of [flows] into [channel]; the last flow to finish closes it.
 */
suspend fun forwardIndexed(
    flows: Array<out Flow<Any?>>,
    index: Int,
    remaining: AtomicInteger,
    channel: SendChannel<IndexedValue<Any?>>,
) {
    try {
        // Tagging each value with its flow's index lets the single receiver tell the sources
        // apart; send suspends while the channel is full.
        flows[index].collect { value -> channel.send(IndexedValue(index, value)) }
    } finally {
        // remaining must start at flows.size and be shared by one call per index. finally runs on
        // completion, failure or cancellation, so only the last collector closes the channel: with
        // 3 flows the counter goes 3→2→1→0, and only the third call closes it.
        if (remaining.decrementAndGet() == 0) {
            channel.close()
        }
    }
}

/**
 * Sends an update for [id], reports [position] on success and always clears [id]
 * from the pending set.
 */
suspend fun OrdersViewModel.submitUpdate(id: String, value: String, position: Int) {
    try {
        salesRepository.completePayingSale(id, value, null, null).onSuccess {
            // Only a successful update emits its position; a failure result emits nothing here.
            _updateEvents.tryEmit(position)
        }
    } finally {
        // Running in finally removes the id even when the update fails or the coroutine is
        // cancelled, and MutableStateFlow.update applies the removal atomically.
        _processingIds.update { it - id }
    }
}

/**
 * The orders screen's advance task (OrdersViewModel.advanceOrder launches it): moves the sale to
 * [nextStatus], reports [messageRes] on success and releases the sale from the processing set.
 */
class PrinterSetupCollector(
    private val viewModel: OrdersViewModel,
    private val saleId: String,
    private val nextStatus: String,
    private val messageRes: Int,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.submitUpdate(saleId, nextStatus, messageRes)
}
