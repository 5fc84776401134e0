/*
 * Drives UI updates for three screens from one suspend function object. Each public constructor
 * packs its screen's views, fragment and adapter into the same ten positional fields, and a case
 * index tells invoke how to read them back. Outside the support case, a field's name says nothing
 * about what it holds, so each run method casts the fields back to the types its constructor
 * stored. The single argument to invoke also depends on the case: a coroutine scope, a shift
 * filter mode or a support-requests UI state.
 */
package app.dayend

import app.saledetail.SaleFilter as ShiftFilterMode
import app.support.MySupportRequestsUiState
import app.support.RequestFilter
import app.support.SupportRequestAdapter
import com.oblelin.datafleepos.ui.dayend.DayEndFragment
import com.oblelin.datafleepos.ui.sales.SalesHistoryFragment
import com.oblelin.datafleepos.ui.support.MySupportRequestsFragment
import com.oblelin.pos.R
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.Locale

// caseIndex picks the screen: 0 day end, 1 sales history chips, 2 support requests.
class UiUpdateCoroutine private constructor(
    private val caseIndex: Int,
    private val allChip: TextView,
    private val dataHolder: Any,
    private val inProgressChip: TextView,
    private val resolvedChip: TextView,
    private val toggleView: View,
    private val emptyStateView: View,
    private val fragmentRef: Any,
    private val listView: View,
    private val viewModelRef: Any
) : suspend (Any?) -> Unit {

    /**
     * Support case: openChip goes into dataHolder, loadingView into toggleView, the fragment into
     * fragmentRef, the recycler view into listView and the adapter into viewModelRef.
     */
    constructor(
        loadingView: View,
        allChip: TextView,
        openChip: TextView,
        inProgressChip: TextView,
        resolvedChip: TextView,
        fragment: MySupportRequestsFragment,
        emptyStateView: View,
        recyclerView: RecyclerView,
        adapter: SupportRequestAdapter
    ) : this(2, allChip, openChip, inProgressChip, resolvedChip, loadingView, emptyStateView, fragment, recyclerView, adapter)

    /**
     * Sales-history case: the seven chips fill the positional fields in mode order, so firstChip
     * to seventhChip match filter ordinals 0 to 6. The full chip list goes into dataHolder and the
     * fragment into viewModelRef.
     */
    constructor(
        firstChip: TextView,
        secondChip: TextView,
        thirdChip: TextView,
        fourthChip: TextView,
        fifthChip: TextView,
        sixthChip: TextView,
        seventhChip: TextView,
        fragment: SalesHistoryFragment,
        chips: List<TextView>
    ) : this(1, firstChip, chips, secondChip, thirdChip, fourthChip, fifthChip, sixthChip, seventhChip, fragment)

    /**
     * Day-end case: the fragment goes into dataHolder, the two inputs into inProgressChip and
     * resolvedChip, the header into allChip and the adapter into viewModelRef. The remaining views
     * fill toggleView, emptyStateView, fragmentRef and listView in argument order.
     */
    constructor(
        fragment: DayEndFragment,
        firstInput: EditText,
        secondInput: EditText,
        reportCard: View,
        alertBanner: View,
        emptyView: View,
        shiftsHeader: TextView,
        adapter: MultiModeAdapter,
        shiftsList: View
    ) : this(0, shiftsHeader, fragment, firstInput, secondInput, reportCard, alertBanner, emptyView, shiftsList, adapter)

    /**
     * Launches four coroutines in the given scope: a background task, a collector that binds the
     * day-end views, and two flow starters with indices 0 and 1. Each launch returns at once, so
     * they run concurrently.
     */
    private fun runDayEndCase(scope: CoroutineScope) {
        val fragment = dataHolder as DayEndFragment
        scope.launch { fragment.viewModel.load() }
        val progressText = inProgressChip as EditText
        val resolvedText = resolvedChip as EditText
        val emptyView = fragmentRef as View
        val recyclerView = viewModelRef as MultiModeAdapter
        val reportCard = toggleView
        val alertBanner = emptyStateView
        val shiftsHeader = allChip
        val shiftsList = listView
        scope.launch {
            DayEndCollector(
                1,
                fragment,
                progressText,
                resolvedText,
                reportCard,
                alertBanner,
                emptyView,
                shiftsHeader,
                recyclerView,
                shiftsList,
            ).run()
        }
        scope.launch { DayEndFlowStarter(0, fragment).run() }
        scope.launch { DayEndFlowStarter(1, fragment).run() }
    }

    private fun runShiftCase(mode: ShiftFilterMode) {
        val chips = dataHolder as List<*>
        val fragment = viewModelRef as SalesHistoryFragment
        // Every chip in the list is reset to the unselected style first, so only the chip
        // highlighted below looks selected afterwards.
        chips.forEach { chip ->
            (chip as TextView).apply {
                setBackgroundResource(R.drawable.bg_chip)
                setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.color_on_surface))
            }
        }
        // Ordinal maps to chip position; for example, ordinal 3 selects the fourth chip, stored in
        // toggleView. Any ordinal above 6 throws.
        val selectedChip = when (mode.ordinal) {
            0 -> allChip
            1 -> inProgressChip
            2 -> resolvedChip
            3 -> toggleView as TextView
            4 -> emptyStateView as TextView
            5 -> fragmentRef as TextView
            6 -> listView as TextView
            else -> throw NoWhenBranchMatchedException()
        }
        selectedChip.apply {
            setBackgroundResource(R.drawable.bg_chip_selected)
            setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.color_on_primary))
        }
    }

    private fun runSupportCase(uiState: MySupportRequestsUiState) {
        val listView = listView as RecyclerView
        val openChip = dataHolder as TextView
        val fragment = fragmentRef as MySupportRequestsFragment
        val isLoading = uiState.isLoading
        val filter = uiState.currentFilter
        val requests = uiState.allRequests
        // The loading view follows isLoading on every call, while the empty view and the list
        // change only once loading has ended.
        toggleView.visibility = if (isLoading) View.VISIBLE else View.GONE
        allChip.text = "All (${requests.size})"
        // Statuses are compared without regard to case. A missing or non-string status falls in no
        // group but still counts toward All. For statuses open, New, closed and null, the chips
        // read All (4), Open (2), In Progress (0), Resolved (1).
        val openCount = requests.count { request ->
            ((request as? Map<*, *>)?.get("status") as? String)?.uppercase(Locale.ROOT) in listOf("NEW", "OPEN")
        }
        openChip.text = "Open ($openCount)"
        val progressCount = requests.count { request ->
            ((request as? Map<*, *>)?.get("status") as? String)?.uppercase(Locale.ROOT) in listOf("IN_PROGRESS", "CONTACTED")
        }
        inProgressChip.text = "In Progress ($progressCount)"
        val resolvedCount = requests.count { request ->
            ((request as? Map<*, *>)?.get("status") as? String)?.uppercase(Locale.ROOT) in listOf("RESOLVED", "CLOSED")
        }
        resolvedChip.text = "Resolved ($resolvedCount)"
        MySupportRequestsFragment.applyChipStyle(fragment, allChip, filter == RequestFilter.ALL)
        MySupportRequestsFragment.applyChipStyle(fragment, openChip, filter == RequestFilter.OPEN)
        MySupportRequestsFragment.applyChipStyle(fragment, inProgressChip, filter == RequestFilter.IN_PROGRESS)
        MySupportRequestsFragment.applyChipStyle(fragment, resolvedChip, filter == RequestFilter.RESOLVED)
        // Filtering uses the same status groups as the counts, so the list length equals the
        // number on the selected chip.
        val filteredRequests = when (filter) {
            RequestFilter.ALL -> requests
            RequestFilter.OPEN -> requests.filter { request ->
                ((request as? Map<*, *>)?.get("status") as? String)?.uppercase(Locale.ROOT) in listOf("NEW", "OPEN")
            }
            RequestFilter.IN_PROGRESS -> requests.filter { request ->
                ((request as? Map<*, *>)?.get("status") as? String)?.uppercase(Locale.ROOT) in listOf("IN_PROGRESS", "CONTACTED")
            }
            RequestFilter.RESOLVED -> requests.filter { request ->
                ((request as? Map<*, *>)?.get("status") as? String)?.uppercase(Locale.ROOT) in listOf("RESOLVED", "CLOSED")
            }
        }
        if (!isLoading) {
            // When nothing is left to show, the adapter's items are not touched and only
            // visibility changes.
            if (filteredRequests.isEmpty()) {
                emptyStateView.visibility = View.VISIBLE
                listView.visibility = View.GONE
            } else {
                emptyStateView.visibility = View.GONE
                listView.visibility = View.VISIBLE
                val adapter = viewModelRef as SupportRequestAdapter
                val items = adapter.items
                // The adapter's list is replaced in place and a full rebind is requested.
                items.clear()
                items.addAll(filteredRequests)
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Dispatches on the constructor's case index. The argument must have the matching type or the
     * cast throws, and any index other than 0 or 1 takes the support path.
     */
    override suspend fun invoke(value: Any?) {
        when (caseIndex) {
            0 -> runDayEndCase(value as CoroutineScope)
            1 -> runShiftCase(value as ShiftFilterMode)
            else -> runSupportCase(value as MySupportRequestsUiState)
        }
    }
}
