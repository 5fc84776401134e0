/*
 * Both tests sign in with startSignedIn, navigate to the expenses screen and drive the add-expense
 * sheet by its visible texts inside the latest dialog's decor view. A save counts as done once
 * that dialog is no longer showing. One test checks that cash and bank expenses land in separate
 * today's totals. The other recreates the activity while the sheet is open and checks that the
 * restored sheet, owned by the new activity, still saves.
 */
package com.oblelin.datafleepos.ui.expenses

import android.app.Activity
import android.app.Dialog
import android.content.ContextWrapper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.repository.awaitOnMainLooper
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
import app.repository.findView
import app.repository.startSignedIn
import androidx.navigation.fragment.NavHostFragment
import com.oblelin.datafleepos.MainActivity

/** Expenses added through the add-expense sheet, one from cash and one from the bank, land in their own today's totals. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class ExpensesScreenTest {
    @After
    fun release() {
        // Removes the JVM-wide AndroidKeyStore provider so the next test starts without it.
        Security.removeProvider("AndroidKeyStore")
    }

    private fun <T : Any> await(value: () -> T?): T = awaitOnMainLooper(Duration.ofMillis(300), value)

    @Test
    fun aCashAndABankExpenseShowInTheirOwnTotals() {
        val (_, host) = startSignedIn("shop-exp")
        host.navController.navigate(R.id.expensesFragment)
        val screen = await { (host.childFragmentManager.primaryNavigationFragment as? ExpensesFragment)?.view }
        // Opens the sheet, types the amount into the field whose hint starts with "Amount", taps
        // the payment source by its label and taps Save. It then waits for the dialog to close
        // before returning, so the second add opens a new sheet.
        fun add(amount: String, source: String) {
            screen.findViewById<View>(R.id.button_add_expense).performClick()
            val sheet = await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView }
            (findView(sheet) { it is EditText && it.hint.toString().startsWith("Amount") } as EditText).setText(amount)
            // The !! fails the test at once if no shown label equals source.
            findView(sheet) { it is TextView && it.text.toString() == source }!!.performClick()
            findView(sheet) { it is TextView && it.text.toString() == "Save" }!!.performClick()
            await { ShadowDialog.getLatestDialog()?.takeUnless { it.isShowing } }
        }
        add("12.50", "Cash")
        add("7.25", "Bank / Transfer")
        val totals = listOf(R.id.expenses_today_total, R.id.expenses_today_cash, R.id.expenses_today_bank)
        // 12.50 + 7.25 = 19.75. Waiting for the grand total first keeps the three reads below from
        // catching a half-updated screen.
        await { screen.findViewById<TextView>(R.id.expenses_today_total).text.toString().takeIf { it == "$19.75" } }
        assertEquals(listOf("$19.75", "$12.50", "$7.25"), totals.map { screen.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun aSheetRecreatedWithTheActivityStillSavesTheExpense() {
        val (activity, host) = startSignedIn("shop-exp-re")
        host.navController.navigate(R.id.expensesFragment)
        await { (host.childFragmentManager.primaryNavigationFragment as? ExpensesFragment)?.view }
            .findViewById<View>(R.id.button_add_expense).performClick()
        await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        // Follows the ContextWrapper chain from the dialog's context to the first Activity. first
        // throws if the chain holds none.
        fun ownerOf(dialog: Dialog) = generateSequence(dialog.context) { (it as? ContextWrapper)?.baseContext }.first { it is Activity }
        activity.recreate()
        // !== activity requires a dialog owned by the new activity instance, that is the sheet
        // restored after recreate, not the old one.
        val dialog = await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && ownerOf(it) !== activity } }
        val sheet = dialog.window!!.decorView
        (findView(sheet) { it is EditText && it.hint.toString().startsWith("Amount") } as EditText).setText("12.50")
        findView(sheet) { it is TextView && it.text.toString() == "Save" }!!.performClick()
        // The old host belongs to the destroyed activity, so the totals are read through the new
        // activity's nav host.
        val newHost = (ownerOf(dialog) as MainActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // $12.50 appearing here shows the save from the restored sheet reached the recreated
        // expenses screen.
        await { (newHost.childFragmentManager.primaryNavigationFragment as? ExpensesFragment)?.view?.findViewById<TextView>(R.id.expenses_today_total)?.text?.toString()?.takeIf { it == "$12.50" } }
    }
}
