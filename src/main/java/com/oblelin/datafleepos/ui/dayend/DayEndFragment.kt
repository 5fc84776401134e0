/*
 * Runs the shift open/close screen. Button taps pass the raw text of the opening-float or
 * counted-cash field to the view model. A collector on the view model's UI state switches between
 * the no-shift and open-shift groups, fills the report lines and feeds the recent-shifts list.
 * Separately from that state stream, a text watcher asks the view model for a variance on every
 * edit of the counted-cash field. Tapping a recent shift hands that shift to the view model's
 * printX.
 */
package com.oblelin.datafleepos.ui.dayend

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import app.activitytasks.HiltFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oblelin.pos.R
import app.currency.CurrencyFormatter
import dagger.hilt.android.AndroidEntryPoint
import app.dayend.DayEndViewModel
import app.dayend.DayEndCollector
import app.dayend.DayEndFlowStarter
import app.dayend.MultiModeAdapter
import com.oblelin.datafleepos.data.local.entity.CashShiftEntity
import kotlinx.coroutines.launch
import app.model.ZReportData

@AndroidEntryPoint
class DayEndFragment : HiltFragment(R.layout.fragment_day_end) {

    /**
     * viewModels() scopes the view model to this fragment, so its state outlives view recreation
     * and configuration changes for as long as the fragment exists.
     */
    val viewModel: DayEndViewModel by viewModels()

    var lastReport: ZReportData? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.day_end_back_button).setOnClickListener {
            findNavController().popBackStack()
        }
        val groupNoShift = view.findViewById<View>(R.id.group_no_shift)
        val groupOpenShift = view.findViewById<View>(R.id.group_open_shift)
        val inputOpeningFloat = view.findViewById<EditText>(R.id.input_opening_float)
        val inputCountedCash = view.findViewById<EditText>(R.id.input_counted_cash)
        val textVariance = view.findViewById<TextView>(R.id.day_end_variance)

        // One currency source so the prompts can never disagree with what's formatted on screen.
        val currency = CurrencyFormatter.currencySymbol().trim()
        inputOpeningFloat.hint = "Opening cash float ($currency)"
        inputCountedCash.hint = "Counted drawer cash ($currency)"

        val recentShiftsGroup = view.findViewById<View>(R.id.group_recent_shifts)
        val textShiftCount = view.findViewById<TextView>(R.id.text_shift_count)
        val recyclerRecentShifts = view.findViewById<RecyclerView>(R.id.recycler_recent_shifts)
        // The adapter is built once per view and only forwards clicks, so the tapped shift object
        // goes straight to the view model untouched.
        val recentShiftsAdapter = MultiModeAdapter(
            { shift: CashShiftEntity -> viewModel.printX(shift) },
        )
        recyclerRecentShifts.layoutManager = LinearLayoutManager(requireContext())
        recyclerRecentShifts.adapter = recentShiftsAdapter

        view.findViewById<View>(R.id.button_open_shift).setOnClickListener {
            // The unparsed field text is passed as is; the fragment does no number parsing or
            // validation for opening or closing.
            viewModel.openShift(inputOpeningFloat.text.toString())
        }
        view.findViewById<View>(R.id.button_close_shift).setOnClickListener {
            viewModel.closeShift(inputCountedCash.text.toString())
        }

        // Live variance between the counted drawer cash and what the shift expects.
        inputCountedCash.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                // Empty or non-numeric text gives null and blanks the variance rather than leaving
                // a stale figure, e.g. "-" or "" gives null while "12.5" gives 12.5 and shows that
                // amount's variance.
                val counted = s?.toString()?.toDoubleOrNull()
                textVariance.text = if (counted == null) "" else formatMoney(viewModel.variance(counted))
            }
        })

        // Messages show as toasts and a closed shift's Z-report opens in a dialog to share.
        viewLifecycleOwner.lifecycleScope.launch { DayEndFlowStarter(0, this@DayEndFragment).run() }
        viewLifecycleOwner.lifecycleScope.launch { DayEndFlowStarter(1, this@DayEndFragment).run() }
        // The open shift's full Z-report lines (sales by payment, float, cash in, credit collected,
        // refunds, expenses, expected cash) are drawn into the open-shift group while started.
        viewLifecycleOwner.lifecycleScope.launch {
            DayEndCollector(
                1, this@DayEndFragment, inputOpeningFloat, inputCountedCash, groupNoShift, groupOpenShift,
                recentShiftsGroup, textShiftCount, recentShiftsAdapter, groupOpenShift,
            ).run()
        }

        // Collection is tied to the view lifecycle, so it stops when the view is destroyed and
        // never writes into detached views.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { state ->
                val shift = state.report
                groupNoShift.isVisible = shift == null
                groupOpenShift.isVisible = shift != null
                if (shift == null) {
                    // Clearing the counted-cash field also fires the text watcher with empty text,
                    // which blanks the variance line, so no count or variance carries over to the
                    // next shift.
                    inputCountedCash.text?.clear()
                } else {
                    // The opening-float field is emptied once a shift is open, so it starts blank
                    // the next time the no-shift group shows.
                    inputOpeningFloat.text?.clear()
                    bindLine(view, R.id.row_opening_float, "Opening float", formatMoney(shift.openingFloat))
                    bindLine(view, R.id.row_expected, "Expected cash", formatMoney(shift.expectedCash))
                }
                // The count text and list are updated even when the group is hidden, so they are
                // already current when shifts appear.
                recentShiftsGroup.isVisible = state.recentShifts.isNotEmpty()
                textShiftCount.text = state.recentShifts.size.toString()
                recentShiftsAdapter.secondary = state.recentShifts
                recentShiftsAdapter.selectedKey = state.currencyCode
                recentShiftsAdapter.notifyDataSetChanged()
            }
        }
    }

    companion object {
        @JvmStatic
        fun formatMoney(amount: Double): String = CurrencyFormatter.formatMoney(amount)

        /** Fills the label and value of the report line included under [rowId]. */
        @JvmStatic
        fun bindLine(root: View, rowId: Int, label: String, value: String) {
            // The lookup goes through the row rather than root because every included row reuses
            // the same label and value ids, and a lookup from root would always find the first
            // row.
            val row = root.findViewById<View>(rowId)
            row.findViewById<TextView>(R.id.day_end_line_label).text = label
            row.findViewById<TextView>(R.id.day_end_line_value).text = value
        }
    }
}
