/*
 * Snapshot of the top products screen: label, ranked items and totals.
 */
package reports

import app.model.TopSellingItem

data class TopProductsUiState(

    val dateLabel:String,
    val items:List<TopSellingItem>,
    val totalItemsSold:Double,
    val totalRevenue:Double

)
