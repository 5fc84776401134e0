/*
 * Checks query rules of three DAOs on a fresh rules.db with no migrations. These are findDuplicate
 * on products, the ledger sums per customer and per sale, and the sync queue's pending list,
 * cleanup, conditional mark-synced and summary counts. Each test inserts its own rows and reads
 * the results straight back, so every expected value follows from the inserted data alone.
 */
package com.oblelin.datafleepos.data.local.db

import androidx.room.Room
import app.database.LazyEncryptedOpenHelper
import com.oblelin.datafleepos.data.local.entity.CustomerLedgerEntity
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the DAO queries carry: duplicate detection, ledger sums and the sync queue's life cycle. */
@RunWith(RobolectricTestRunner::class)
class DaoRulesTest {
    private lateinit var db: AppDatabase

    @Before
    fun open() {
        db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java, "rules.db")
            .openHelperFactory { config -> LazyEncryptedOpenHelper(config, {}, { ByteArray(32) }) }
            .build()
    }

    @After
    fun close() = db.close()

    /**
     * Every product is in shop1; only the name, codes and active flag vary between calls.
     */
    private fun product(id: String, name: String, barcode: String, sku: String, active: Boolean = true) = ProductEntity(
        id = id, shopId = "shop1", name = name, sku = sku, barcode = barcode, price = 10.0, stockQuantity = 1.0,
        measurementUnit = "UNIT", imagePath = "", isActive = active, createdAt = 1, updatedAt = 1, syncStatus = "PENDING",
    )

    @Test
    fun duplicateProductsClashOnBarcodeSkuOrNameButNotWithThemselves() = runBlocking {
        val dao = db.productDao()
        // p2 is inactive and p3 has an empty barcode and SKU, so neither should ever be reported.
        dao.insertAll(listOf(product("p1", "Tea", "111", "A-1"), product("p2", "Milk", "222", "B-2", active = false),
            product("p3", "Sugar", "", "")))
        assertEquals("p1", dao.findDuplicate("shop1", null, "111", "", "Other")?.id)
        // a-1 matches A-1 here, and TEA matches Tea below, so the SKU and name comparisons ignore
        // case.
        assertEquals("p1", dao.findDuplicate("shop1", null, "", "a-1", "Other")?.id)
        assertEquals("p1", dao.findDuplicate("shop1", null, "", "", "TEA")?.id)
        // The product being edited, inactive products and empty codes never clash.
        assertNull(dao.findDuplicate("shop1", "p1", "111", "A-1", "Tea"))
        assertNull(dao.findDuplicate("shop1", null, "222", "B-2", "Milk"))
        // Empty input codes do not match p3's empty codes, and Salt matches no name.
        assertNull(dao.findDuplicate("shop1", null, "", "", "Salt"))
        // The same barcode and name in shop2 find nothing.
        assertNull(dao.findDuplicate("shop2", null, "111", "", "Tea"))
    }

    @Test
    fun ledgerSumsCreditsLessPayments() = runBlocking {
        val dao = db.customerLedgerDao()
        fun entry(id: String, type: String, amount: Double, saleId: String?) =
            CustomerLedgerEntity(id, "shop1", "c1", saleId, amount, type, "", 1, "PENDING")
        dao.insertAll(listOf(entry("e1", "CREDIT", 100.0, "s1"), entry("e2", "PAYMENT", 30.0, "s1"), entry("e3", "PAYMENT", 20.0, null)))
        // 100 of credit less 30 and 20 of payments leaves 50.
        assertEquals(50.0, dao.getBalance("shop1", "c1"), 0.0)
        assertEquals(30.0, dao.sumPaidToSale("shop1", "s1"), 0.0)
        // For sale s1, the 100 credit less its 30 payment is 70; the 20 payment with no sale is
        // not counted.
        assertEquals(70.0, dao.sumSaleLedger("shop1", "s1"), 0.0)
        // A customer with no entries gets 0.0 rather than null.
        assertEquals(0.0, dao.getBalance("shop1", "nobody"), 0.0)
    }

    @Test
    fun syncQueueSkipsClosedEntriesAndMarksOnlyUnchangedOnesSynced() = runBlocking {
        val dao = db.syncQueueDao()
        fun entry(id: String, status: String, createdAt: Long, syncedAt: Long? = null) = SyncQueueEntity(
            id = id, entityType = "SALE", entityId = "s-$id", operation = "UPSERT", shopId = "shop1", status = status,
            createdAt = createdAt, syncedAt = syncedAt,
        )
        dao.insertSyncQueueEntries(listOf(entry("b", "FAILED", 20), entry("a", "PENDING", 10),
            entry("old", "SYNCED", 5, syncedAt = 100), entry("new", "SYNCED", 6, syncedAt = 500)))
        // Ordered by createdAt, a (10) comes before b (20); the FAILED entry stays pending, and
        // both SYNCED entries are excluded.
        assertEquals(listOf("a", "b"), dao.getPendingSyncEntries("shop1", listOf("SYNCED")).map { it.id })
        assertEquals(2, dao.countByEntityTypes("shop1", listOf("SALE"), listOf("SYNCED")))

        // Only synced entries older than the cut-off go.
        assertEquals(1, dao.deleteSyncedBefore(300))
        assertNull(dao.findSyncQueueEntry("old"))

        // An entry changed since it was read (updatedAt differs) stays as it is.
        assertEquals(0, dao.markSyncedAt("a", syncedAt = 900, expectedUpdatedAt = 9))
        assertEquals(1, dao.markSyncedAt("a", syncedAt = 900, expectedUpdatedAt = 10))
        val synced = dao.findSyncQueueEntry("a")!!
        assertEquals("SYNCED" to 900L, synced.status to synced.syncedAt)
        assertEquals(listOf("b"), dao.getPendingSyncEntries("shop1", listOf("SYNCED")).map { it.id })

        // The forced-update screen's summary: still to send (not FAILED), to retry (FAILED), manual help (LOST).
        dao.insertSyncQueueEntries(listOf(entry("c", "PENDING", 30), entry("gone", "LOST", 40)))
        // After adding c and gone, c alone is still to send (a is now SYNCED), b is to retry, and
        // gone needs manual help.
        assertEquals(Triple(1, 1, 1), dao.observeQueueSummary("shop1", SyncQueueEntity.FINAL_STATUSES).first())
    }
}
