/*
 * Applies one sale change through the view model's sales repository and reports the outcome to the
 * callback as a success flag plus a message for the user.
 */
package app.saledetail

class SaleActionCoroutine(
    private val customerId: String,
    private val saleId: String,
    private val convertToCredit: Boolean,
    private val callback: (Boolean, String) -> Unit
) {
    suspend operator fun invoke(viewModel: SalesHistoryViewModel): Unit {
        val result = viewModel.salesRepository.convertToCredit(customerId, saleId, convertToCredit)
        if (result.isSuccess) {
            val message = if (convertToCredit) "Converted to credit sale." else "Customer attached to sale."
            // search only launches the reload, so the callback may run before the sales list has
            // refreshed.
            viewModel.search(customerId)
            callback(true, message)
        } else {
            callback(false, result.exceptionOrNull()?.message ?: "Failed to update sale.")
        }
    }
}
