/*
 * Checks mergeSaleEntities, called on the local copy (or null) with the remote copy and whether
 * the device is offline. Both copies come from sale(), which varies only the status, the total,
 * the payment and sync state and the cash fields, so each assertion isolates one merge rule.
 * assertSame marks the cases where the remote object itself comes back instead of a merged copy.
 */
package app.core

import com.oblelin.datafleepos.data.local.entity.SaleEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

/** How a sale that arrives from the cloud is merged with the copy already on the device. */
class SaleMergeTest {
    /**
     * total fills both amount slots, and its paise slot as total * 100 cut to a Long: 120.0 gives
     * 12000, the value the pending-totals test reads back.
     */
    private fun sale(
        status: String = "ACCEPTED",
        total: Double = 100.0,
        paymentStatus: String = "PAID",
        syncStatus: String = "SYNCED",
        cash: Double? = null,
        change: Double? = null,
    ) = SaleEntity(
        "s1", "c1", "shop", "R-1", total, null, 0.0, null, 0.0, null, 0.0, null, 0.0, null,
        total, (total * 100).toLong(), "CASH", null, paymentStatus, "staff", 1L, syncStatus, null,
        "DINE_IN", null, null, "POS", status, cash, change, null,
    )

    @Test
    fun remoteWinsWithoutALocalCopyOrWithAnUnknownStatus() {
        val remote = sale(total = 90.0)
        // A null receiver is how a sale with no local copy is merged.
        assertSame(remote, null.mergeSaleEntities(remote, isOffline = false))
        assertSame(remote, sale(status = "DRAFT").mergeSaleEntities(remote, isOffline = false))
    }

    @Test
    fun pendingLocalTotalsSurviveAnOnlineUpdateOfTheSameStatus() {
        val local = sale(total = 120.0, syncStatus = "PENDING")
        // Both copies are ACCEPTED, so only the totals differ, and the local PENDING copy keeps
        // 120.0 over the remote 90.0.
        val merged = local.mergeSaleEntities(sale(total = 90.0), isOffline = false)
        assertEquals(120.0, merged.totalAmount, 0.0)
        assertEquals(12000L, merged.totalAmountPaise)
        assertEquals("PENDING", merged.syncStatus)
        // Offline the same update is taken as it comes.
        assertEquals(90.0, local.mergeSaleEntities(sale(total = 90.0), isOffline = true).totalAmount, 0.0)
    }

    @Test
    fun aFurtherLocalStatusIsNotTakenBack() {
        val local = sale(status = " completed ", paymentStatus = "PAID", syncStatus = "PENDING")
        // The padded lower-case local status still ranks past IN_PROGRESS, and it is kept exactly
        // as written, blanks included.
        val merged = local.mergeSaleEntities(sale(status = "IN_PROGRESS", paymentStatus = "UNPAID"), isOffline = false)
        assertEquals(" completed ", merged.status)
        assertEquals("PAID", merged.paymentStatus)
        assertEquals("PENDING", merged.syncStatus)
        // A remote status that has moved further wins.
        assertEquals("COMPLETED", sale(status = "ACCEPTED").mergeSaleEntities(sale(status = "COMPLETED"), false).status)
    }

    @Test
    fun anUnpaidOfflineSaleTakesTheRemoteCopyUnlessRejectedHere() {
        val remote = sale(status = "IN_PROGRESS")
        assertSame(remote, sale(status = "COMPLETED", paymentStatus = "UNPAID").mergeSaleEntities(remote, isOffline = true))
        assertEquals("REJECTED", sale(status = "REJECTED", paymentStatus = "UNPAID").mergeSaleEntities(remote, isOffline = true).status)
    }

    @Test
    fun localCashFillsAMergedCopyThatHasNone() {
        // The cash of 200 comes from the local copy, yet change comes out null rather than the
        // remote's 5.0.
        val merged = sale(cash = 200.0, change = null).mergeSaleEntities(sale(cash = null, change = 5.0), isOffline = false)
        assertEquals(200.0, merged.cashReceivedAmount!!, 0.0)
        assertNull(merged.changeReturnedAmount)
        // When the remote copy has its own cash, 150, that value is kept over the local 200.
        assertEquals(150.0, sale(cash = 200.0).mergeSaleEntities(sale(cash = 150.0), false).cashReceivedAmount!!, 0.0)
    }
}
