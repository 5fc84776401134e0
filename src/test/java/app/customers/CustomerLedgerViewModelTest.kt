/*
 * Checks CustomerLedgerViewModel against a real database under Robolectric. The RepositoryGraph
 * for shop "shop-cust" supplies the DAOs and services that build the CustomerManager, and the view
 * model wraps that manager. The addCustomer helper clears the operation state and then waits on
 * the main looper for the next result, so each call returns the outcome of its own request. The
 * balance test writes a credit sale and a payment through the repositories, then subscribes to
 * uiState so the customer rows are produced. The graph is closed after each test.
 */
package app.customers

import androidx.lifecycle.viewModelScope
import app.model.CartItem
import app.pos.ui.BillTotals
import app.repository.CustomerManager
import app.repository.DuesRecoveryRepository
import app.repository.RepositoryGraph
import app.repository.awaitOnMainLooper
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The customers screen's view model over the app's database: adding a customer and the ledger balance it shows. */
@RunWith(RobolectricTestRunner::class)
class CustomerLedgerViewModelTest {
    /**
     * The shop id "shop-cust" must match the id used below in the phone lookup and on the seeded
     * product.
     */
    private val graph = RepositoryGraph("shop-cust")
    private val manager = CustomerManager(
        graph.database, graph.database.customerDao(), graph.database.customerLedgerDao(), graph.database.saleDao(),
        graph.authRepository, graph.syncScheduler, DuesRecoveryRepository(graph.context, graph.authRepository), graph.settingsManager,
    )
    private val vm = CustomerLedgerViewModel(manager, graph.syncScheduler)

    @After
    fun close() = graph.close()

    private fun addCustomer(name: String, phone: String): LedgerOperationState {
        // Without this reset, the Success or Error left by the previous call would end the wait at
        // once and be returned as this call's result.
        vm.resetOperationState()
        vm.addCustomer(name, phone)
        // The lambda yields null while the state is still Idle, so the wait ends at the first
        // result of this request.
        return awaitOnMainLooper { vm.operationState.value.takeIf { it != LedgerOperationState.Idle } }
    }

    @Test
    fun aCustomerNeedsANameAndAValidPhone() {
        // A whitespace-only name counts as missing. "12-34" holds only 4 digits, below the 7 the
        // message asks for.
        assertEquals(LedgerOperationState.Error("Customer name is required."), addCustomer("  ", "9876543210"))
        assertEquals(LedgerOperationState.Error("Enter a valid phone number (7\u201315 digits)."), addCustomer("Asha", "12-34"))
        assertEquals(LedgerOperationState.Success, addCustomer(" Asha ", "98765 43210"))
        // The collector runs in viewModelScope and keeps a subscriber on uiState, so its value
        // comes to reflect the stored customers.
        vm.viewModelScope.launch { vm.uiState.collect { } }
        val shown = awaitOnMainLooper { vm.uiState.value.customers.singleOrNull() }
        assertEquals("Asha" to "98765 43210", shown.name to shown.phone)
    }

    @Test
    fun theBalanceIsTheCreditSaleLessThePayment() {
        assertEquals(LedgerOperationState.Success, addCustomer("Ravi", "9876500000"))
        // Finds the new customer's id by shop id and phone, because addCustomer does not return
        // it.
        val customerId = runBlocking { graph.database.customerDao().findCustomerByPhone("shop-cust", "9876500000")!!.id }
        runBlocking {
            graph.database.productDao().insertAll(listOf(ProductEntity(
                id = "p1", shopId = "shop-cust", name = "Tea", sku = "T1", barcode = "", price = 20.0, stockQuantity = 10.0,
                measurementUnit = "UNIT", imagePath = "", isActive = true, createdAt = 1, updatedAt = 1, syncStatus = "SYNCED",
            )))
            // Three Tea at 20.0 give a 60.0 bill, recorded as UNPAID against the customer, which
            // puts 60.0 on their ledger.
            graph.salesRepository.createSale(
                listOf(CartItem("p1", "Tea", 20.0, quantity = 3.0)), "CASH", BillTotals(60.0, 0.0, 60.0, 0.0, 60.0, 0.0, 0.0, 60.0),
                customerId = customerId, paymentStatus = "UNPAID",
            ).getOrThrow()
            // A payment of 25.0 leaves a balance of 60.0 − 25.0 = 35.0.
            manager.recordPayment(25.0, customerId, "part", null)
        }
        vm.viewModelScope.launch { vm.uiState.collect { } }
        // The takeIf skips the zero-balance row that can appear before the ledger totals are
        // loaded.
        val ravi = awaitOnMainLooper { vm.uiState.value.customers.singleOrNull { it.customerId == customerId }?.takeIf { it.balance != 0.0 } }
        assertEquals(35.0, ravi.balance, 0.001)
    }
}
