/*
 * Loads a 30-day sales summary once, when the ViewModel is created, and exposes it as
 * TopProductsUiState through stateFlow. There is no refresh, so the window is fixed at
 * construction time.
 */
package reports

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.repository.SalesRepository2
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.util.Calendar

class ThirtyDayViewModel(

    private val reportsRepository: SalesRepository2

) : ViewModel(){

    /**
     * Shown until the load finishes; the label then becomes "Last 30 Days".
     */
    private val state =
        MutableStateFlow(

            TopProductsUiState(
                dateLabel = "30 Days",
                items = emptyList(),
                totalItemsSold = 0.0,
                totalRevenue = 0.0
            )
        )

    val stateFlow: StateFlow<TopProductsUiState> =
        state.asStateFlow()


    init{

        val calendar =
            Calendar.getInstance()

        calendar.apply{

            // Goes back 30 days from the current time of day, not from midnight.
            add(
                Calendar.DAY_OF_YEAR,
                -30
            )

        }

        val start =
            calendar.timeInMillis

        val end =
            System.currentTimeMillis()


        // Launched in viewModelScope, so the load is cancelled if the ViewModel is cleared first.
        viewModelScope.launch {

            val summary =
                reportsRepository
                    .loadSummary(

                        start,
                        end,
                        100

                    )


            // Replaces the whole state, using dateRangeTotal as the revenue.
            state.value =

                TopProductsUiState(

                    dateLabel = "Last 30 Days",
                    items = summary.topSellingItems,
                    totalItemsSold = summary.itemsSold,
                    totalRevenue = summary.dateRangeTotal

                )

        }

    }

}
