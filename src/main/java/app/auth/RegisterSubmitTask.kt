/*
 * The sign-up submission that FormClickListener2 launches in the view model's scope once the form
 * passed its checks: registers the merchant with the shop's address and country.
 */
package app.auth

import kotlinx.coroutines.CoroutineScope

class RegisterSubmitTask(
    val viewModel: RegisterViewModel,
    val email: String,
    val password: String,
    val shopName: String,
    val ownerName: String,
    val phone: String,
    val address: String,
    val country: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.runMerchantRegistration(email, password, shopName, ownerName, phone, address, country)
    }
}
