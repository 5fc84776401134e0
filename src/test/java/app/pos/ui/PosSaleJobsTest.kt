/*
 * Drives PosCartViewModel, wired with real repositories over one RepositoryGraph database, through
 * cart and checkout jobs. Events and UI messages are recorded by collectors on an unconfined
 * scope. Each test then spins the main looper until the stored rows and view model state reach the
 * expected end point. The covered paths are a cash sale with tender and change, an ad hoc discount
 * with tax and packing charge, a split tender, a held table ticket paid later, and refusals for
 * Pay Later and over-stock lines. One test also drives PaymentSpeechTask through a shadowed
 * text-to-speech engine.
 */
package app.pos.ui

import android.os.Looper
import android.speech.tts.TextToSpeech
import androidx.lifecycle.SavedStateHandle
import app.model.TenderEntry
import app.printer.PrinterManager
import app.printer.PrinterSessionManager
import androidx.room.Room
import app.remote.GlobalProductCatalog
import app.remote.TableOrdersRemote
import app.repository.CategoryRepository
import app.repository.CustomerManager
import app.repository.DuesRecoveryRepository
import app.repository.GlobalCatalogSyncer
import app.repository.ProductRepository
import app.repository.RepositoryGraph
import app.repository.SystemLogRepository
import app.scan.BarcodeScanner
import app.speech2.PaymentSpeechTask
import app.speech2.SpeechAnnouncer
import app.update.UpdateStatusHolder
import com.oblelin.datafleepos.data.local.db.MasterCatalogDatabase
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The POS screen's sale jobs through PosCartViewModel as the app's graph builds it: add to cart, cash and split checkout. */
@RunWith(RobolectricTestRunner::class)
class PosSaleJobsTest {
    private val shop = "shop-pos"
    /**
     * Every repository and DAO below comes from this one graph, so the view model and the asserts
     * share a database.
     */
    private val g = RepositoryGraph(shop)
    private val db = g.database
    private val printers = PrinterManager(g.context, g.settingsManager, g.logger, g.purchaseSyncStore)
    private val logs = SystemLogRepository(g.authRepository, g.saleSyncRepository, db.printerHealthDao()!!, g.settingsManager, db.systemLogDao()!!, g.featureDetector)
    /**
     * The view model is built by hand with the same kinds of dependencies the app graph uses.
     */
    private val vm = PosCartViewModel(
        ProductRepository(g.context, db, db.productDao(), g.authRepository, g.syncScheduler, g.logger, dagger.Lazy { error("not used") }, g.scope),
        CategoryRepository(db, db.categoryDao(), db.productDao(), g.authRepository, g.syncScheduler),
        g.salesRepository,
        CustomerManager(db, db.customerDao(), db.customerLedgerDao(), db.saleDao(), g.authRepository, g.syncScheduler, DuesRecoveryRepository(g.context, g.authRepository), g.settingsManager),
        g.settingsManager,
        BarcodeScanner(),
        GlobalCatalogSyncer(Room.inMemoryDatabaseBuilder(g.context, MasterCatalogDatabase::class.java).allowMainThreadQueries().build().masterProductDao(), GlobalProductCatalog(null)),
        g.syncScheduler,
        PrinterSessionManager(g.context, g.authRepository, g.settingsManager, db.printJobDao(), db.printerHealthDao()!!, printers, logs),
        SavedStateHandle(),
        UpdateStatusHolder(),
        TableOrdersRemote(g.context),
    )
    /**
     * Unconfined runs each collector up to its first suspension inside launch, so collection has
     * started before a test acts.
     */
    private val collectors = CoroutineScope(Dispatchers.Unconfined)
    private val events = mutableListOf<CompletedSaleEvent>()
    private val messages = mutableListOf<UiMessage>()

    /**
     * The stock of 10 at price 20 is what the stock and total asserts work from.
     */
    private val tea = ProductEntity(
        id = "p1", shopId = shop, name = "Tea", sku = "T1", barcode = "890", price = 20.0, stockQuantity = 10.0,
        measurementUnit = "UNIT", imagePath = "", isActive = true, createdAt = 1, updatedAt = 1, syncStatus = "SYNCED",
    )

    init {
        // The product row must exist before any test adds it, or checkout would find no stock to
        // reduce.
        runBlocking { db.productDao().insertAll(listOf(tea)) }
        collectors.launch { vm.saleEvents.collect { events += it } }
        collectors.launch { vm.messageFlow.collect { messages += it } }
    }

    @After
    fun close() {
        // Collectors are stopped before the graph and its database are closed.
        collectors.cancel()
        g.close()
    }

    /** Runs the main looper (the view model's jobs start there and come back from IO) until [done] holds. */
    private fun awaitMain(done: () -> Boolean) {
        // The loop gives up after ten seconds instead of hanging the run.
        val until = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < until) { "condition not reached" }
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep lets IO-thread work finish between idles of the looper.
            Thread.sleep(10)
        }
    }

    private fun sales() = runBlocking { db.saleDao().getSalesForShop(shop) }

    @Test
    fun aCashSaleIsStoredWithTenderAndChangeThenTheCartClearsAndTheSaleIsAnnounced() {
        vm.addItem(tea)
        // The delta call adds one to the existing line, making 2, instead of adding a second line.
        vm.addItem(tea, 1.0, isDelta = true)
        assertEquals(listOf(2.0), vm.cartFlow.value.map { it.quantity })
        val total = vm.billTotals(vm.cartFlow.value).totalAmount

        // The change is worked out from the on-screen total, so the stored change must match 100
        // minus that total.
        vm.completeSale("CASH", tenderedAmount = 100.0, changeDueAmount = 100.0 - total)
        // Waits for all four conditions, since the row, the cleared cart, the event and the busy
        // flag can settle in any order.
        awaitMain { sales().isNotEmpty() && vm.cartFlow.value.isEmpty() && events.isNotEmpty() && !vm.busyState.value }

        val sale = sales().single()
        assertEquals("CASH", sale.paymentMode)
        assertEquals("PAID", sale.paymentStatus)
        assertEquals(total, sale.totalAmount, 0.001)
        assertEquals(100.0, sale.cashReceivedAmount!!, 0.001)
        assertEquals(100.0 - total, sale.changeReturnedAmount!!, 0.001)
        // The stock of 10 drops by the 2 sold to 8.
        assertEquals(8.0, runBlocking { db.productDao().getProductsByIds(shop, listOf("p1")) }.single().stockQuantity, 0.001)
        assertEquals(sale.id, events.single().saleId)
        assertEquals("CASH", events.single().paymentMode)
    }

    @Test
    fun theFirstPaymentAnnouncementIsSpokenOnceTheNewEngineIsReady() {
        val announcer = SpeechAnnouncer(g.context)
        // The task runs until it awaits the engine, which is what lets the init below reach a
        // waiting speaker.
        collectors.launch { PaymentSpeechTask(12.0, "USD", "CASH", "TTS_ONLY", announcer).run() }
        // The engine reports its init after run() created it, as a device's engine does.
        shadowOf(announcer.tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals("Payment received. Twelve dollars.", shadowOf(announcer.tts).lastSpokenText)
    }

    @Test
    fun theBillOnScreenTakesTheAdHocDiscountTaxAndPackingChargeAndTheSaleStoresIt() {
        // Tax at 5% and packing charges are switched on before the cart is filled.
        runBlocking { db.settingsDao().insert(SettingsEntity(shop, taxEnabled = true, taxRatePercent = 5.0, packingChargesEnabled = true)) }
        // The empty collector keeps checkoutState subscribed while the test reads its value.
        collectors.launch { vm.checkoutState.collect {} }
        // 3 teas at 20 make a subtotal of 60.
        vm.addItem(tea, 3.0)
        // Stored as the discount and packing-charge dialogs store them.
        vm.savedStateHandle["adhoc_discount_type"] = "FLAT"
        vm.savedStateHandle["adhoc_discount_value"] = 500.0
        // A flat discount is capped at the subtotal, 60.
        awaitMain { vm.checkoutState.value.settings.taxEnabled && vm.checkoutState.value.discountAmount == 60.0 }
        vm.savedStateHandle["adhoc_discount_type"] = "PERCENT"
        vm.savedStateHandle["adhoc_discount_value"] = 10.0
        vm.savedStateHandle["adhoc_packing_charge"] = 15.0
        // 60 less 10% is 54, 5% tax on it 2.70, plus the packing charge.
        awaitMain { abs(vm.checkoutState.value.totalAmount - 71.7) < 1e-9 }
        // 5% of 54 is 2.70.
        assertEquals(2.7, vm.checkoutState.value.taxAmount, 1e-9)

        vm.completeSale("CASH")
        awaitMain { sales().isNotEmpty() && !vm.busyState.value }
        val sale = sales().single()
        // 10% of 60 is 6; the earlier flat 500 was replaced.
        assertEquals(6.0, sale.discountAmount, 0.001)
        assertEquals(15.0, sale.packingChargeAmount, 0.001)
        assertEquals(71.7, sale.totalAmount, 0.001)
    }

    @Test
    fun aSplitSaleKeepsEachTenderAndEmptiesTheCart() {
        vm.addItem(tea, 3.0)
        vm.busyFlow.value = false
        runBlocking { vm.completeSale(payments = listOf(TenderEntry(40.0, "CASH"), TenderEntry(20.0, "UPI"))) }
        awaitMain { sales().isNotEmpty() && events.isNotEmpty() }

        val sale = sales().single()
        assertEquals("SPLIT", sale.paymentMode)
        val payments = runBlocking { db.salePaymentDao().getPaymentsForSale(shop, sale.id) }
        // 40 and 20 together cover 3 teas at 20.
        assertEquals(setOf("CASH" to 40.0, "UPI" to 20.0), payments.map { it.method to it.amount }.toSet())
        assertTrue(vm.cartFlow.value.isEmpty())
        assertEquals("SPLIT", events.single().paymentMode)
    }

    @Test
    fun aTableTicketIsHeldThenPaidAsTheSameSale() {
        vm.addItem(tea, 2.0)
        // The customer name is set as a table label before the ticket is held.
        vm.customerNameFlow.value = "T1"
        // Finalizing without a payment stores the sale as an open, unpaid ticket.
        vm.finalizeSale()
        awaitMain { sales().isNotEmpty() && !vm.busyState.value }
        val ticket = sales().single()
        assertEquals("OPEN", ticket.status)
        assertEquals("UNPAID", ticket.paymentStatus)

        // Reopening the ticket loads its lines and marks it as the sale being paid.
        runBlocking { SaleLookupCoroutine(vm, ticket.id, 0).invoke(this) }
        // The id under paying_sale_id marks the ticket as the sale that the next payment
        // completes.
        awaitMain { vm.savedStateHandle.get<String>("paying_sale_id") == ticket.id }
        vm.completeSale("CASH")
        awaitMain { events.isNotEmpty() && !vm.busyState.value }

        val paid = sales().single()
        // Paying the ticket updates the same row and does not add a second sale.
        assertEquals(ticket.id, paid.id)
        assertEquals("COMPLETED", paid.status)
        assertEquals("PAID", paid.paymentStatus)
        assertEquals(ticket.id, events.single().saleId)
        assertTrue(vm.cartFlow.value.isEmpty())
        // Completing the sale also clears the table label.
        assertEquals(null, vm.customerNameFlow.value)
    }

    @Test
    fun checkoutRefusesPayLaterWithoutACustomerAndAddsNoMoreThanTheStock() {
        // 11 is above the stock of 10, so the whole line is refused, not cut down to 10.
        vm.addItem(tea, 11.0)
        assertTrue("a line above the stock is refused", vm.cartFlow.value.isEmpty())
        vm.addItem(tea, 2.0)

        vm.completeSale("PAY_LATER")
        awaitMain { messages.any { it == RawTextLine("Customer selection required for Pay Later!") } }
        // No sale is stored, and the line of 2 stays in the cart.
        assertTrue(sales().isEmpty())
        assertEquals(listOf(2.0), vm.cartFlow.value.map { it.quantity })
    }
}
