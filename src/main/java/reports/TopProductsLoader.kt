/*
 * Renders the top products screen: each TopProductsUiState from the view model's stateFlow sets
 * the date label and totals, then rebuilds the list of rows through the fragment's createRow.
 * start() limits collection to the view's STARTED lifecycle and restarts load() each time the view
 * is started again.
 */
package reports

import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.oblelin.datafleepos.ui.reports.TopProductsFragment
import kotlinx.coroutines.flow.collectLatest

class TopProductsLoader(
    private val fragment: TopProductsFragment,
    private val dateLabelView: TextView,
    private val totalItemsView: TextView,
    private val totalRevenueView: TextView,


    private val listContainer: LinearLayout
)
{

    // Runs load() each time the view lifecycle reaches STARTED
    suspend fun start()
    {

        fragment.viewLifecycleOwner
            .repeatOnLifecycle(Lifecycle.State.STARTED) {

                load()

            }

    }

    suspend fun load()
    {

        fragment.viewModel
            .stateFlow
            .collectLatest {
                state ->

                dateLabelView.text =
                        state.dateLabel


                // toInt() truncates, so 12.7 items shows as "12".
                totalItemsView.text =
                        state.totalItemsSold
                            .toInt()
                            .toString()


                totalRevenueView.text =
                        "LKR ${"%.2f".format(
                            state.totalRevenue
                        )}"


                // Cleared on every emission so rows from the previous state don't remain.
                listContainer
                    .removeAllViews()


                // The largest itemsSold is passed to every row. maxOfOrNull returns null for an
                // empty list, hence the 1.0 fallback, though in that case no row is built.
                val maxItemSold =
                        state.items.maxOfOrNull {
                            it.totalQuantity
                        } ?: 1.0


                state.items.forEachIndexed { index, item ->

                    fragment.createRow(
                        index,
                        item,
                        maxItemSold
                    )

                }

            }

    }

}
