/*
 * Checks that refunding an unpaid credit sale from its detail screen records a cash refund,
 * restocks the item and clears the customer's balance, and that deleting the sale afterwards does
 * not restock again. The screen is first opened with a sale id that matches nothing, only to reach
 * its sales repository. Through that repository a product with 500 in stock is inserted and a
 * one-item PAY_LATER sale is created for customer c1. The refund then goes through a confirm
 * dialog and a tender dialog, and the delete through its own confirm dialog, with each outcome
 * polled from the database.
 */
package com.oblelin.datafleepos.ui.sales

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import app.model.CartItem
import app.pos.ui.BillTotals
import app.repository.awaitOnMainLooper
import app.repository.offMain
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.pos.R
import java.security.Security
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import app.repository.startSignedIn

/** The sale detail screen's Refund on an unpaid credit sale asks how it was refunded, records it and clears what the customer owed for it; a Delete after it restocks nothing twice. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class SaleDetailScreenTest {
    /**
     * The same shop id signs in, owns the product and scopes every DAO query.
     */
    private val shop = "shop-refund"

    @After
    fun release() {
        // Removes the JVM-wide AndroidKeyStore provider so the next class starts without it.
        Security.removeProvider("AndroidKeyStore")
    }

    private fun <T : Any> await(value: () -> T?): T = awaitOnMainLooper(Duration.ofMillis(300), value)

    @Test
    fun refundingAnUnpaidCreditSaleAsksTheTenderThenDeletingItLeavesTheStockAsBeforeTheSale() {
        val (_, host) = startSignedIn(shop)
        // Waits for the fragment whose sale_id matches, so an earlier detail screen still on top
        // is never taken for the new one.
        fun open(saleId: String) = host.navController.navigate(R.id.saleDetailFragment, bundleOf("sale_id" to saleId))
            .let { await { (host.childFragmentManager.primaryNavigationFragment as? SaleDetailFragment)?.takeIf { it.requireArguments().getString("sale_id") == saleId } } }
        // The detail screen for "none" is opened only to reach its sales repository.
        val sales = open("none").viewModel.salesRepository
        // Re-reads p1's stored stock on each call, off the main thread.
        val stock = { offMain { sales.productDao.getProductsByIds(shop, listOf("p1")).single().stockQuantity } }
        val saleId = offMain {
            sales.productDao.insertAll(listOf(ProductEntity(
                id = "p1", shopId = shop, name = "Tea", sku = "T1", barcode = "", price = 20.0, stockQuantity = 500.0,
                measurementUnit = "UNIT", imagePath = "", isActive = true, createdAt = 1, updatedAt = 1, syncStatus = "SYNCED",
            )))
            // One Tea at 20.0 on credit for c1, marked UNPAID; getOrThrow fails the test if the
            // sale is not created.
            sales.createSale(listOf(CartItem("p1", "Tea", 20.0, quantity = 1.0)), "PAY_LATER", BillTotals(20.0, 0.0, 20.0, 0.0, 20.0, 0.0, 0.0, 20.0), customerId = "c1", paymentStatus = "UNPAID").getOrThrow()
        }
        // 500 in stock minus the 1 sold leaves 499.
        assertEquals(499.0, stock(), 0.001)
        val screen = open(saleId)
        // Waits until the sale's detail has loaded before its buttons are used.
        await { screen.viewModel.uiState.value.detail }

        screen.requireView().findViewById<View>(R.id.button_refund_sale).performClick()
        (await { ShadowDialog.getLatestDialog() as? AlertDialog }).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After the confirm, a second dialog (the appcompat kind) asks for the tender; it is
        // awaited until it shows.
        val ask = await { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.takeIf { it.isShowing } }
        // The amount is the sale's 20.0 total, formatted with two decimals.
        assertEquals("How was $20.00 refunded?", ask.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        ask.listView.performItemClick(null, 0, 0) // Cash
        // Polls the stored sale until its payment status turns REFUNDED.
        await { offMain { sales.getSaleById(saleId) }?.takeIf { it.paymentStatus == "REFUNDED" } }
        // Exactly one payment row: the cash refund of the full 20.0.
        assertEquals(listOf("CASH_REFUND" to 20.0), offMain { sales.salePaymentDao.getPaymentsForSale(shop, saleId) }.map { it.method to it.amount })
        // The refund puts the one Tea back: 499 + 1 = 500.
        assertEquals(500.0, stock(), 0.001)
        // The 20.0 the customer owed on credit is cleared to 0.
        assertEquals(0.0, offMain { sales.customerLedgerDao.getBalance(shop, "c1") }, 0.001)

        screen.requireView().findViewById<View>(R.id.button_delete_sale).performClick()
        (await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Polls until the delete has marked the sale CANCELLED.
        await { offMain { sales.getSaleById(saleId) }?.takeIf { it.status == "CANCELLED" } }
        // Still 500, not 501: the refunded item is not restocked a second time.
        assertEquals(500.0, stock(), 0.001)
    }
}
