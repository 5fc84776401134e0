/*
 * Runs one of many unrelated suspend tasks behind a single function object, with the integer kind
 * choosing which private block invoke runs. The constructors put their arguments into the generic
 * slots subject, target, value, extra and label, and the positions differ by kind. Each block
 * casts those slots back to the types it expects, so a job built with the wrong constructor for
 * its kind fails with ClassCastException only when invoked. Kinds 11 to 15 build documents under
 * shops/{shopId}/… in Firestore and either queue them on the caller's WriteBatch or write them at
 * once and await. The other kinds load sale details, mark sales paid, print over TCP, fill
 * settings screens, prefetch product images or call into WorkManager workers.
 */
package app.saledetail

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.work.ListenableWorker
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.workers.ConstraintTrackingWorker
import app.model.SaleDetail
import app.printer.ConnectionState
import app.printer.PrintResult
import app.printer.PrinterManager
import app.sync.DeletedSale
import app.sync.SaleBundle
import app.sync.SyncManager
import coil.imageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.datafleepos.data.local.entity.CustomerLedgerEntity
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity
import com.oblelin.datafleepos.sync.ImagePrefetchWorker
import com.oblelin.pos.R
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.WriteBatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeoutOrNull
import java.net.InetSocketAddress
import java.net.Socket
import java.text.NumberFormat
import java.util.Timer
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.round as rint

/**
 * Suspend block selected by [kind]. The receiver passed to [invoke] is a [SaleDetail]
 * for kind 0, a Firestore [WriteBatch] (or null) for kinds 11 to 15 and a coroutine
 * scope otherwise.
 */
class SyncJob(
    /** Which block this job runs. */
    val kind: Int,
    /** Printer port for kind 5. */
    var label: Int,
    var subject: Any?,
    var target: Any?,
    var value: Any?,
    val extra: Any?,
) : suspend (Any?) -> Any? {

    /**
     * Fills only subject and extra, leaving target and value null and label 0; this fits kinds
     * that read just those slots, such as 0 (view model in subject) and 6 (queue manager in
     * subject, job id in extra).
     */
    constructor(kind: Int, subject: Any?, extra: Any?) : this(kind, 0, subject, null, null, extra)

    /**
     * Always builds kind 9, with the worker in extra, where prefetchImages reads it.
     */
    constructor(worker: ImagePrefetchWorker) : this(9, 0, null, null, null, worker)

    /**
     * Three-slot form for blocks that read target, subject and extra, such as 3, 10 and 11 to 13.
     */
    constructor(target: Any?, subject: Any?, extra: Any?, kind: Int) :
        this(kind, 0, subject, target, null, extra)

    /**
     * Five-slot form for blocks that also read value, such as 2, 4, 7 and 8.
     */
    constructor(target: Any?, value: Any?, subject: Any?, extra: Any?, kind: Int) :
        this(kind, 0, subject, target, value, extra)

    /**
     * Kind 5: the port goes into label, the host into target and the raw bytes into extra.
     */
    constructor(host: String?, printerManager: PrinterManager, port: Int, data: ByteArray) :
        this(5, port, printerManager, host, null, data)

    /**
     * Kind 1: the view model, sale, payment mode and result callback go into subject, target,
     * value and extra.
     */
    constructor(
        viewModel: SalesHistoryViewModel,
        sale: SaleEntity,
        paymentMode: String,
        callback: (Boolean, String) -> Unit,
    ) : this(1, 0, viewModel, sale, paymentMode, callback)

    /**
     * Kind 14 puts the SyncManager in subject and the queue row in extra. Kinds 12, 13 and 15
     * instead expect the manager in target and the queue row in subject.
     */
    constructor(syncManager: SyncManager, job: SyncQueueEntity, customer: CustomerEntity) :
        this(14, 0, syncManager, customer, null, job)

    /**
     * Kinds 1 and 11 to 14 run their own blocks; any other kind writes a ledger entry (15). The
     * blocks of the kinds no file builds stand in SyncJobUnbuilt.
     */
    override suspend fun invoke(receiver: Any?): Any? = when (kind) {
        1 -> markAsPaid()
        // The sale id comes from the DeletedSale in extra, and the queue row (which supplies the
        // shop id) comes from subject.
        11 -> updateDeletedState(
            receiver as WriteBatch?,
            subject as SyncQueueEntity,
            (extra as DeletedSale).saleId,
        )
        12 -> writeSaleDoc(receiver as WriteBatch?)
        13 -> writeSettings(receiver as WriteBatch?)
        14 -> writeCustomer(receiver as WriteBatch?, extra as SyncQueueEntity, target as CustomerEntity)
        else -> writeLedgerEntry(receiver as WriteBatch?)
    }

    private suspend fun markAsPaid(): Any {
        val viewModel = subject as SalesHistoryViewModel
        val sale = target as SaleEntity
        val paymentMode = value as String
        @Suppress("UNCHECKED_CAST")
        val callback = extra as (Boolean, String) -> Unit
        // The outcome goes to the callback, not the return value. Success passes true with a fixed
        // text, and failure passes false with the error's message, or a fixed text when the
        // message is null.
        viewModel.salesRepository.markAsPaid(sale.id, paymentMode)
            .onSuccess { callback(true, "Marked as Paid successfully.") }
            .onFailure { callback(false, it.message ?: "Failed to mark as paid.") }
        return Unit
    }

    private suspend fun updateDeletedState(batch: WriteBatch?, job: SyncQueueEntity, uuid: String): Any {
        val ref = (target as SyncManager).saleSource.firestore()
            .collection("shops").document(job.shopId)
            .collection("sales").document(uuid)
        // The document is kept and marked, with deletedAt taken from the device clock in epoch
        // milliseconds.
        val data = mutableMapOf(
            "status" to "DELETED",
            "paymentStatus" to "CANCELLED",
            "deletedAt" to System.currentTimeMillis(),
        )
        // With a batch, the update is only queued and the caller's commit sends it. Without one,
        // it is sent now and awaited. Firestore's update fails when the document does not exist.
        if (batch != null) {
            batch.update(ref, data)
        } else {
            ref.update(data).await()
        }
        return Unit
    }

    /** Merges `shops/{shopId}/sales/{saleId}` with the sale, its items and its payments. */
    private suspend fun writeSaleDoc(batch: WriteBatch?): Any {
        val syncManager = target as SyncManager
        val shopId = (subject as SyncQueueEntity).shopId
        val bundle = extra as SaleBundle
        val sale = bundle.sale
        val saleId = sale.id
        val ref = syncManager.saleSource.firestore()
            .collection("shops").document(shopId)
            .collection("sales").document(saleId)
        // Items and payments are embedded in the sale document as arrays of maps, not written as
        // subcollections.
        val items = bundle.items.map { item ->
            mapOf(
                "id" to item.id,
                "productId" to item.productId,
                "productName" to item.productName,
                "quantity" to item.quantity,
                "measurementUnit" to item.measurementUnit,
                "unitPrice" to item.unitPrice,
                "unitCost" to item.unitCost,
                "lineTotal" to item.lineTotal,
                "itemStatus" to item.itemStatus,
                "variantId" to item.variantId,
                "variantName" to item.variantName,
                "modifiersJson" to item.modifiersJson,
            )
        }
        // The payment method is written under both "method" and "paymentMode".
        val payments = bundle.payments.map { payment ->
            mapOf(
                "id" to payment.id,
                "method" to payment.method,
                "paymentMode" to payment.method,
                "amount" to payment.amount,
                "amountPaise" to payment.amountPaise,
                "createdAt" to payment.createdAt,
            )
        }
        // A missing paise value is derived by multiplying the amount by 100 and rounding to the
        // nearest whole number with halves to even. For example, 25.5 gives 2550, and 0.125 gives
        // 12.5, which rounds to 12.
        val data = mutableMapOf(
            "id" to saleId,
            "clientSaleId" to sale.clientSaleId,
            "shopId" to shopId,
            "receiptNumber" to sale.receiptNumber,
            "subtotal" to sale.subtotal,
            "taxAmount" to sale.taxAmount,
            "discountAmount" to sale.discountAmount,
            "deliveryChargeAmount" to sale.deliveryChargeAmount,
            "deliveryChargeAmountPaise" to
                (sale.deliveryChargeAmountPaise ?: rint(sale.deliveryChargeAmount * 100.0).toLong()),
            "packingChargeAmount" to sale.packingChargeAmount,
            "packingChargeAmountPaise" to
                (sale.packingChargeAmountPaise ?: rint(sale.packingChargeAmount * 100.0).toLong()),
            "totalAmount" to sale.totalAmount,
            "paymentMode" to sale.paymentMode,
            "customerId" to sale.customerId,
            "paymentStatus" to sale.paymentStatus,
            "cashierId" to sale.cashierId,
            "createdAt" to sale.createdAt,
            "note" to sale.note,
            "orderType" to sale.orderType,
            "tableId" to sale.tableId,
            "status" to sale.status,
            "terminalType" to sale.terminalType,
            "cashReceivedAmount" to sale.cashReceivedAmount,
            "changeReturnedAmount" to sale.changeReturnedAmount,
            "billedByStaffName" to sale.billedByStaffName,
            "items" to items,
            "payments" to payments,
        )
        // A merge keeps server fields that are absent from this map. Array fields such as items
        // and payments are replaced whole, not merged element by element.
        if (batch != null) {
            batch.set(ref, data, SetOptions.merge())
        } else {
            ref.set(data, SetOptions.merge()).await()
        }
        return Unit
    }

    private suspend fun writeSettings(batch: WriteBatch?): Any {
        val syncManager = target as SyncManager
        val shopId = (subject as SyncQueueEntity).shopId
        val settings = extra as SettingsEntity
        // The batch is passed through unchanged, null included, so uploadSettings decides whether
        // to queue or write directly.
        syncManager.shopSettingsRepository.saveShopSettings(shopId, settings, batch)
        return Unit
    }

    /** Merges `shops/{shopId}/customers/{customerId}`. */
    private suspend fun writeCustomer(batch: WriteBatch?, job: SyncQueueEntity, customer: CustomerEntity): Any {
        val shopId = job.shopId
        val uuid = customer.id
        val ref = (subject as SyncManager).customerSource.firestore()
            .collection("shops").document(shopId)
            .collection("customers").document(uuid)
        // Only these six fields are written. Under merge, any other fields on the server document
        // stay as they are.
        val data = mapOf(
            "id" to uuid,
            "name" to customer.name,
            "phone" to customer.phone,
            "isActive" to customer.isActive,
            "createdAt" to customer.createdAt,
            "updatedAt" to customer.updatedAt
        )

        // With a batch the write is only queued; without one it is sent and awaited before
        // returning.
        if (batch != null) batch.set(ref, data, SetOptions.merge())
        else ref.set(data, SetOptions.merge()).await()
        return Unit
    }

    /** Merges `shops/{shopId}/customerLedger/{entryId}`. */
    private suspend fun writeLedgerEntry(batch: WriteBatch?): Any {
        val syncManager = target as SyncManager
        val shopId = (subject as SyncQueueEntity).shopId
        val entry = extra as CustomerLedgerEntity
        val entryId = entry.id
        val ref = syncManager.ledgerSource.firestore()
            .collection("shops").document(shopId)
            .collection("customerLedger").document(entryId)
        // The entry type is written under both "entryType" and "type".
        val data = mutableMapOf(
            "id" to entryId,
            "shopId" to shopId,
            "customerId" to entry.customerId,
            "saleId" to entry.saleId,
            "amount" to entry.amount,
            "entryType" to entry.entryType,
            "type" to entry.entryType,
            "note" to entry.note,
            "createdAt" to entry.createdAt,
        )
        // As with the other writers, a batch only queues the merge and a null batch writes at once
        // and awaits it.
        if (batch != null) {
            batch.set(ref, data, SetOptions.merge())
        } else {
            ref.set(data, SetOptions.merge()).await()
        }
        return Unit
    }
}
