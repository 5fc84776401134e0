/*
 * Shows the recorded expenses with today's totals split into cash and bank, and lets the user add
 * or delete expenses. Row deletes and bottom-sheet drafts go straight to the view model. The
 * screen never edits the list itself; it re-renders on every emission of the view model's expenses
 * flow. Each emission toggles the empty state and recomputes today's three totals. It then either
 * hands the list to the adapter, or clears the adapter and inserts one tagged spacer above the
 * list.
 */
package com.oblelin.datafleepos.ui.expenses

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import app.activitytasks.HiltFragment
import com.oblelin.datafleepos.data.local.entity.ExpenseEntity
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.oblelin.pos.R

import dagger.hilt.android.AndroidEntryPoint

import app.expense.viewmodel.ExpenseRowAdapter
import app.expense.viewmodel.ExpenseViewModel

import formatting.Formatters

import kotlinx.coroutines.launch

@AndroidEntryPoint
class ExpensesFragment : HiltFragment(R.layout.fragment_expenses) {

    private val vm: ExpenseViewModel by viewModels()

    /** The view model as the screen's helpers (dialogs, collectors) read it. */
    val viewModel: ExpenseViewModel get() = vm

    /**
     * The delete callback reads vm only when a row fires it, so building the adapter during
     * construction does not touch the view model early.
     */
    val expensesAdapter: ExpenseRowAdapter = ExpenseRowAdapter { vm.deleteExpense(it) }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        v.findViewById<View>(R.id.expenses_back_button)?.setOnClickListener {
            findNavController().navigateUp()
        }

        val rv = v.findViewById<RecyclerView>(R.id.expenses_recycler_view)
        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = expensesAdapter

        val emptyState = v.findViewById<View>(R.id.expenses_empty)
        val todayTotalText = v.findViewById<TextView>(R.id.expenses_today_total)
        val todayCashText = v.findViewById<TextView>(R.id.expenses_today_cash)
        val todayBankText = v.findViewById<TextView>(R.id.expenses_today_bank)
        val addButton = v.findViewById<android.view.View>(R.id.button_add_expense)
        val saveDraft: (ExpenseBottomSheet.Draft) -> Unit = { draft ->
            vm.addExpense(
                description = draft.description,
                amount = draft.amount,
                paymentMethod = draft.paymentMethod,
                category = draft.category
            )
        }
        // A sheet restored with the screen (rotation, process recreation) has lost its callback.
        (parentFragmentManager.findFragmentByTag("add_expense") as? ExpenseBottomSheet)?.onSave = saveDraft
        addButton.setOnClickListener { ExpenseBottomSheet.show(parentFragmentManager, saveDraft) }

        // Collecting in the view lifecycle scope stops when the view is destroyed, so the captured
        // views are never written after that.
        viewLifecycleOwner.lifecycleScope.launch {
            vm.expenses.collect { expenses ->
                val safeExpenses = expenses ?: emptyList()
                // A null emission is treated as an empty list, which shows the empty state and
                // hides the list.
                emptyState.visibility = if (safeExpenses.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
                rv.visibility = if (safeExpenses.isEmpty()) android.view.View.GONE else android.view.View.VISIBLE

                // LocalDate's text form is year-month-day, so an expense counts as today's when
                // its timestamp string begins with that prefix.
                val today = java.time.LocalDate.now().toString()
                val todays = safeExpenses.filter { it.timestamp.startsWith(today) }
                val total = todays.sumOf { it.amount }
                todayTotalText.text = Formatters.formatMoney(total)

                // Card, bank and ecocash expenses are left out of cash, and every other method
                // counts toward it. The bank sum takes the same three. For 10.0 paid in cash plus
                // 5.0 by card today, the total shows 15.0, cash 10.0 and bank 5.0.
                val cash = todays.sumOf { expense ->
                    when (expense.paymentMethod.lowercase()) {
                        "card", "bank", "ecocash" -> 0.0
                        else -> expense.amount
                    }
                }
                todayCashText.text = Formatters.formatMoney(cash)

                val bank = todays.sumOf { expense ->
                    when (expense.paymentMethod.lowercase()) {
                        "card", "bank", "ecocash" -> expense.amount
                        else -> 0.0
                    }
                }
                todayBankText.text = Formatters.formatMoney(bank)

                if (expenses.isNullOrEmpty()) {
                    expensesAdapter.updateList(emptyList())
                    // The count check stops repeat emissions from stacking another 8dp bottom gap
                    // under every row.
                    if (rv.itemDecorationCount == 0) {
                        rv.addItemDecoration(object : RecyclerView.ItemDecoration() {
                            override fun getItemOffsets(outRect: Rect, view: android.view.View, parent: RecyclerView, state: RecyclerView.State) {
                                val dp8 = (8 * parent.resources.displayMetrics.density).toInt()
                                outRect.bottom = dp8
                            }
                        })
                    }
                    // If the list's parent is not a ViewGroup, the rest of this emission is
                    // skipped, including the adapter update in the other branch.
                    val container = rv.parent as? android.view.ViewGroup ?: return@collect
                    // Earlier spacers carry the expense_spacer tag and are removed from the end
                    // backwards so indexes stay valid. Only one spacer remains afterwards.
                    for (i in container.childCount - 1 downTo 0) {
                        if (container.getChildAt(i).getTag(R.id.row_root) == "expense_spacer") container.removeViewAt(i)
                    }
                    container.addView(createSpacer(requireContext()).apply { setTag(R.id.row_root, "expense_spacer") }, 0)
                } else {
                    val container = rv.parent as? android.view.ViewGroup ?: return@collect
                    for (i in container.childCount - 1 downTo 0) {
                        if (container.getChildAt(i).getTag(R.id.row_root) == "expense_spacer") container.removeViewAt(i)
                    }
                    expensesAdapter.updateList(safeExpenses)
                }
            }
        }
    }

    /** Deletes the expense (the delete confirmation's action). */
    fun deleteExpense(entity: ExpenseEntity) = vm.deleteExpense(entity)

    companion object {
        /** Full-width spacer with a fixed height of 24 pixels. */
        @JvmStatic
        fun createSpacer(ctx: android.content.Context) = android.view.View(ctx).apply {
            layoutParams = android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 24)
        }
    }
}

// The expense's day (as yyyy-MM-dd, local time) and tender under the names this screen reads.
private val ExpenseEntity.timestamp: String
    get() = java.time.Instant.ofEpochMilli(createdAt).atZone(java.time.ZoneId.systemDefault()).toLocalDate().toString()
private val ExpenseEntity.paymentMethod: String get() = paymentSource
