/*
 * Builds retail_pos.db through Room with LazyEncryptedOpenHelper, the schema migrations and
 * AppDatabase.CALLBACK. It then writes and reads products, a sale with its item and payment, and a
 * sync-queue entry through the DAOs. The key lambda counts its calls, so the test can also check
 * that many DAO calls resolve the key only once. Each test gets a fresh build in open and a close
 * in close, so the helper is created and released per test.
 */
package com.oblelin.datafleepos.data.local.db

import androidx.room.Room
import app.database.LazyEncryptedOpenHelper
import app.database.SchemaMigrations
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SaleItemEntity
import com.oblelin.datafleepos.data.local.entity.SalePaymentEntity
import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Opens retail_pos.db the way the app does: Room's builder, the lazy SQLCipher helper, the migrations. */
@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    private lateinit var db: AppDatabase
    /**
     * Incremented by the key supplier given to the helper in open and read at the end of the test.
     */
    private var keyRequests = 0

    @Before
    fun open() {
        // The helper factory gets an empty lambda and a key supplier returning a fixed 32-byte
        // array; each call to the supplier bumps keyRequests.
        db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java, "retail_pos.db")
            .openHelperFactory { config -> LazyEncryptedOpenHelper(config, {}, { keyRequests++; ByteArray(32) { 7 } }) }
            .addMigrations(*SchemaMigrations.MIGRATIONS)
            .addCallback(AppDatabase.CALLBACK)
            .build()
    }

    @After
    fun close() = db.close()

    /**
     * Builds a shop1 product whose decimal price and paise field agree: 12.5 × 100 = 1250, the
     * value the barcode lookup returns.
     */
    private fun product(id: String, name: String) = ProductEntity(
        id = id, shopId = "shop1", name = name, sku = "SKU-$id", barcode = "890$id", price = 12.5, pricePaise = 1250,
        stockQuantity = 4.0, measurementUnit = "UNIT", imagePath = "", isActive = true,
        createdAt = 1_000, updatedAt = 1_000, syncStatus = "PENDING",
    )

    @Test
    fun writesAndReadsProductsSalesAndTheSyncQueue() = runBlocking {
        db.productDao().insertProduct(product("p1", "Tea"))
        db.productDao().insertAll(listOf(product("p2", "Biscuits")))
        // The full-text index follows the products table through its triggers.
        assertEquals(listOf("Biscuits", "Tea"), db.productDao().getAllProducts("shop1").map { it.name })
        assertEquals(1250L, db.productDao().getProductsByBarcode("shop1", "890p1")?.pricePaise)

        // The totals are consistent: the one item is 2 × 12.5 = 25.0 (2500 paise), and 30.0
        // received less 25.0 gives the 5.0 change.
        val sale = SaleEntity(
            id = "s1", clientSaleId = "c1", shopId = "shop1", receiptNumber = "R-1", subtotal = 25.0, subtotalPaise = 2500,
            taxAmount = 0.0, taxAmountPaise = 0, discountAmount = 0.0, discountAmountPaise = 0, deliveryChargeAmount = 0.0,
            deliveryChargeAmountPaise = 0, packingChargeAmount = 0.0, packingChargeAmountPaise = 0, totalAmount = 25.0,
            totalAmountPaise = 2500, paymentMode = "CASH", customerId = null, paymentStatus = "PAID", cashierId = "owner",
            createdAt = 2_000, syncStatus = "PENDING", note = null, orderType = "COUNTER", tableId = null,
            kitchenTicketId = null, terminalType = "POS", status = "COMPLETED", cashReceivedAmount = 30.0,
            changeReturnedAmount = 5.0, billedByStaffName = null,
        )
        db.saleDao().insertSale(sale)
        db.saleItemDao().insertAll(listOf(
            SaleItemEntity(id = "i1", shopId = "shop1", saleId = "s1", productId = "p1", productName = "Tea", quantity = 2.0,
                measurementUnit = "UNIT", unitPrice = 12.5, unitPricePaise = 1250, lineTotal = 25.0, lineTotalPaise = 2500,
                unitCost = 8.0, unitCostPaise = 800),
        ))
        db.salePaymentDao().insertAll(listOf(
            SalePaymentEntity(id = "pay1", shopId = "shop1", saleId = "s1", method = "CASH", amount = 25.0, amountPaise = 2500,
                createdAt = 2_000, syncStatus = "PENDING"),
        ))
        // Whole-entity equality, so every column round-trips unchanged.
        assertEquals(sale, db.saleDao().getSale("shop1", "s1"))
        assertEquals(listOf("Tea"), db.saleItemDao().getItemsForSale("s1").map { it.productName })
        assertEquals(2500L, db.salePaymentDao().getPaymentsForSale("shop1", "s1").single().amountPaise)
        // The same sale id under another shop finds nothing: the lookup is scoped by shop as well
        // as by id.
        assertNull(db.saleDao().getSale("shop2", "s1"))

        val entry = SyncQueueEntity(id = "q1", entityType = "SALE", entityId = "s1", operation = "UPSERT", shopId = "shop1", createdAt = 3_000)
        db.syncQueueDao().insertSyncQueueEntry(entry)
        assertEquals(entry, db.syncQueueDao().findSyncQueueEntry("q1"))
        // The new entry's status is not in the excluded list, so it counts as pending.
        assertEquals(listOf("q1"), db.syncQueueDao().getPendingSyncEntries("shop1", listOf("SYNCED")).map { it.id })
        // The key is resolved once, when the helper first opens the file.
        assertEquals(1, keyRequests)
    }
}
