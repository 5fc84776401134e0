/*
 * Reads one shop's sales from Firestore and turns each document into a local sale record with its
 * line items and payments, all marked as synced. fetchSales queries the shop's sales subcollection
 * ordered by createdAt, optionally starting after a timestamp cursor, and maps every returned
 * document. saleExists checks a single sale id directly against the server. Both go through
 * firestore(), which must succeed before any query is built.
 */
package app.remote

import android.content.Context
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SaleItemEntity
import com.oblelin.datafleepos.data.local.entity.SalePaymentEntity
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Source
import app.core.getDouble as getDoubleValue
import app.core.getMapList
import app.core.getString as getTextOrNull
import app.core.getStringOrEmpty as getTextOrEmpty
import app.sync.UploadSale
import com.google.android.gms.tasks.Task
import kotlin.math.roundToLong
import kotlinx.coroutines.tasks.await

class FirestoreSaleSource(val context: Context) {
    fun firestore(): FirebaseFirestore {
        // Every query in this class starts here, so a context with no registered FirebaseApp fails
        // at once with this readable IllegalStateException before any Firestore call is made.
        if (FirebaseApp.getApps(context).isEmpty()) throw IllegalStateException("Firebase is not configured.")
        return FirebaseFirestore.getInstance()
    }

    // Paise fields fall back to the rounded rupee amount when they are not stored.
    suspend fun fetchSales(shopId: String, after: Long): List<SaleSyncItem> {
        // Sales live under shops/{shopId}/sales, and ordering by createdAt lets the caller treat
        // the timestamp as an incremental cursor.
        var query = firestore().collection("shops").document(shopId)
            .collection("sales")
            .orderBy("createdAt")
        // An after of zero or less fetches every sale. A positive value is an exclusive bound:
        // with after = 1000, a sale created at 1000 is not returned again and one at 1001 is.
        if (after > 0) query = query.whereGreaterThan("createdAt", after)
        // All matching documents are read in one request, with no limit or paging.
        val docs = awaitTask(query.get()).documents
        return docs.mapNotNull { doc -> 
            val data = doc.data ?: return@mapNotNull null
            // Documents whose status is DELETED are skipped, so they never appear in the returned
            // list.
            if (getTextOrEmpty("status", data) == "DELETED") return@mapNotNull null
            // When the stored id is blank, the document id is used instead. This same id is also
            // the clientSaleId fallback and the saleId of every item and payment built below.
            val id = getTextOrEmpty("id", data).ifBlank { doc.id }
                // Each rupee amount is read once so that the stored value and its paise fallback
                // agree. For example, subtotal 12.5 with no subtotalPaise gives 1250.
                // kotlin.math.round sends exact halves to the even integer.
                val subtotal = getDoubleValue("subtotal", data)
                val taxAmount = getDoubleValue("taxAmount", data)
                val discountAmount = getDoubleValue("discountAmount", data)
                val deliveryChargeAmount = getDoubleValue("deliveryChargeAmount", data)
                val packingChargeAmount = getDoubleValue("packingChargeAmount", data)
                val totalAmount = getDoubleValue("totalAmount", data)
                // Every sale built here gets syncStatus SYNCED. Blank text fields take defaults:
                // PAID, STANDARD, POS and COMPLETED. A missing or non-numeric createdAt becomes 0.
                // A payment with a blank id gets one built from the sale id and its list position,
                // so the second payment of sale s1 becomes s1_payment_1. Item ids have no such
                // fallback. unitCostPaise stays null when neither unitCostPaise nor a numeric
                // unitCost is stored.
                SaleSyncItem(
                    sale = SaleEntity(
                        id = id,
                        clientSaleId = getTextOrEmpty("clientSaleId", data).ifBlank { id },
                        shopId = shopId,
                        receiptNumber = getTextOrEmpty("receiptNumber", data),
                        subtotal = subtotal,
                        subtotalPaise = (data["subtotalPaise"] as? Number)?.toLong() ?: kotlin.math.round(subtotal * 100).toLong(),
                        taxAmount = taxAmount,
                        taxAmountPaise = (data["taxAmountPaise"] as? Number)?.toLong() ?: kotlin.math.round(taxAmount * 100).toLong(),
                        discountAmount = discountAmount,
                        discountAmountPaise = (data["discountAmountPaise"] as? Number)?.toLong() ?: kotlin.math.round(discountAmount * 100).toLong(),
                        deliveryChargeAmount = deliveryChargeAmount,
                        deliveryChargeAmountPaise = (data["deliveryChargeAmountPaise"] as? Number)?.toLong() ?: kotlin.math.round(deliveryChargeAmount * 100).toLong(),
                        packingChargeAmount = packingChargeAmount,
                        packingChargeAmountPaise = (data["packingChargeAmountPaise"] as? Number)?.toLong() ?: kotlin.math.round(packingChargeAmount * 100).toLong(),
                        totalAmount = totalAmount,
                        totalAmountPaise = (data["totalAmountPaise"] as? Number)?.toLong() ?: kotlin.math.round(totalAmount * 100).toLong(),
                        paymentMode = getTextOrEmpty("paymentMode", data),
                        customerId = getTextOrNull("customerId", data),
                        paymentStatus = getTextOrEmpty("paymentStatus", data).ifBlank { "PAID" },
                        cashierId = getTextOrEmpty("cashierId", data),
                        createdAt = (data["createdAt"] as? Number)?.toLong() ?: 0L,
                        syncStatus = "SYNCED",
                        note = getTextOrNull("note", data),
                        orderType = getTextOrEmpty("orderType", data).ifBlank { "STANDARD" },
                        tableId = getTextOrNull("tableId", data),
                        kitchenTicketId = getTextOrNull("kitchenTicketId", data),
                        terminalType = getTextOrEmpty("terminalType", data).ifBlank { "POS" },
                        status = getTextOrEmpty("status", data).ifBlank { "COMPLETED" },
                        cashReceivedAmount = (data["cashReceivedAmount"] as? Number)?.toDouble(),
                        changeReturnedAmount = (data["changeReturnedAmount"] as? Number)?.toDouble(),
                        billedByStaffName = getTextOrNull("billedByStaffName", data)
                    ),
                    items = getMapList("items", data).map { m ->
                        SaleItemEntity(
                            id = getTextOrEmpty("id", m),
                            shopId = shopId,
                            saleId = id,
                            productId = getTextOrEmpty("productId", m),
                            productName = getTextOrEmpty("productName", m),
                            quantity = getDoubleValue("quantity", m),
                            measurementUnit = getTextOrEmpty("measurementUnit", m).ifBlank { "UNIT" },
                            unitPrice = getDoubleValue("unitPrice", m),
                            unitPricePaise = getLongValue("unitPricePaise", m) ?: roundToLong(getDoubleValue("unitPrice", m) * 100),
                            lineTotal = getDoubleValue("lineTotal", m),
                            lineTotalPaise = getLongValue("lineTotalPaise", m) ?: roundToLong(getDoubleValue("lineTotal", m) * 100),
                            unitCost = getDoubleValue("unitCost", m),
                            unitCostPaise = getLongValue("unitCostPaise", m) ?: (m["unitCost"] as? Number)?.toDouble()?.let { roundToLong(it * 100) }
                            )
                    },
                    payments = getMapList("payments", data).mapIndexed { index, m ->
                        SalePaymentEntity(
                            id = getTextOrEmpty("id", m).ifBlank { "${id}_payment_$index" },
                            shopId = shopId,
                            saleId = id,
                            method = getTextOrEmpty("method", m).ifBlank { "CASH" },
                            amount = getDoubleValue("amount", m),
                            amountPaise = getLongValue("amountPaise", m) ?: roundToLong(getDoubleValue("amount", m) * 100),
                            createdAt = (m["createdAt"] as? Number)?.toLong() ?: 0L,
                            syncStatus = "SYNCED"
                        )
                    }
                )
            }
    }

    /**
     * Source.SERVER skips the local cache, so the answer reflects the server and the call fails
     * rather than answering from the cache when the server cannot be reached.
     */
    suspend fun saleExists(shopId: String, saleId: String): Boolean {
        val snapshot = awaitTask(
            firestore().collection("shops").document(shopId).collection("sales").document(saleId).get(Source.SERVER)
        )
        // A missing document gives false. Its contents, including a DELETED status, are not
        // inspected.
        return snapshot.exists()
    }
}

/** A downloaded sale with its lines and payments: the same shape as a sale upload. */
typealias SaleSyncItem = UploadSale

private suspend fun <T> awaitTask(task: Task<T>): T = task.await()

/** A stored whole number, or null when the field is missing or not a number. */
private fun getLongValue(key: String, map: Map<String, Any?>): Long? = (map[key] as? Number)?.toLong()

private fun roundToLong(value: Double): Long = value.roundToLong()
