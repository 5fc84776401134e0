/*
 * Coroutine body for watching expense state, chosen by mode. Mode 0 collects viewModel.uiState
 * into an ExpensesStateCollector and suspends until it is cancelled. Any other mode passes
 * its own mode 0 to repeatOnLifecycle, which runs it each time the fragment's view reaches STARTED
 * and cancels it below that state.
 */
package app.expense.viewmodel

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import com.oblelin.datafleepos.ui.expenses.ExpensesFragment
import kotlinx.coroutines.CoroutineScope

class ExpensesObserverCoroutine(
    val fragment: ExpensesFragment,
    val emptyView: View,
    val recyclerView: RecyclerView,
    val totalView: TextView,
    val cashView: TextView,
    val bankView: TextView,
    val mode: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (mode) {
            0 -> {
                val flowableLiveData = fragment.viewModel.uiState
                val taxSummary = ExpensesStateCollector(fragment, emptyView, recyclerView, totalView, cashView, bankView)
                flowableLiveData.collect(taxSummary)
            }
            else -> {
                val viewLifecycleOwner = fragment.viewLifecycleOwner
                val priority = Lifecycle.State.STARTED
                val dispatcher = ExpensesObserverCoroutine(fragment, emptyView, recyclerView, totalView, cashView, bankView, 0)
                // This suspends until the view lifecycle is destroyed.
                viewLifecycleOwner.repeatOnLifecycle(priority, dispatcher)
            }
        }
    }
}
