/*
 * Checks ExpenseService on the Room database. recordExpense rejects a zero amount and maps an
 * unknown source to CASH and an unknown category to OTHER. observeExpenseTotals emits the
 * session's expenses together with today's total and its cash and bank shares.
 */
package app.repository

import com.oblelin.datafleepos.data.local.entity.ExpenseEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The expenses screen's figures: today's total split into cash and bank, and what recording refuses or corrects. */
@RunWith(RobolectricTestRunner::class)
class ExpenseServiceTest {
    private val shop = "shop-expense"
    private val graph = RepositoryGraph(shop)
    private val service = ExpenseService(graph.database.expenseDao(), graph.authRepository)

    @After
    fun close() = graph.close()

    @Test
    fun todaysTotalsSplitCashFromBankAndLeaveEarlierDaysOut() = runBlocking {
        // A zero amount comes back as a failed Result.
        assertTrue(service.recordExpense(0.0, "RENT", "CASH", "").isFailure)
        service.recordExpense(100.0, "RENT", "CASH", "").getOrThrow()
        service.recordExpense(40.0, "SUPPLIER", "BANK", "").getOrThrow()
        // An unknown source counts as cash, an unknown category as OTHER.
        val upi = service.recordExpense(10.0, "PARTY", "UPI", " tip ").getOrThrow()
        assertEquals("CASH", upi.paymentSource)
        assertEquals("OTHER", upi.category)
        // The note " tip " is stored trimmed.
        assertEquals("tip", upi.note)
        // Its last argument dates it three days back, so it counts among the four listed expenses
        // but not in today's figures.
        graph.database.expenseDao().insert(ExpenseEntity(
            "old", shop, 500.0, 50000, "RENT", "BANK", "", System.currentTimeMillis() - 3 * 86_400_000L,
        ))

        // The session key "user-$shop" sees this shop's expenses; a different key sees none, as
        // checked below.
        val (expenses, today, cash, bank) = service.observeExpenseTotals("user-$shop").first()
        assertEquals(4, expenses.size)
        // Today's total is 100 + 40 + 10 = 150. Cash is 100 + 10 = 110, because the UPI entry was
        // stored as CASH. Bank is 40.
        assertEquals(150.0, today, 0.001)
        assertEquals(110.0, cash, 0.001)
        assertEquals(40.0, bank, 0.001)
        // Another user's session sees nothing.
        assertTrue(service.observeExpenseTotals("someone-else").first().expenses.isEmpty())
    }

}
