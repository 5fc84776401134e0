/*
 * The navigation action leaving CustomerDetailFragment, as navigation's safe-args would generate it
 * from res/xml/nav_graph.xml: the add/edit screen, prefilled with the account's values.
 */
package com.oblelin.datafleepos.ui.customers

import android.os.Bundle
import androidx.navigation.NavDirections
import com.oblelin.pos.R

class CustomerDetailFragmentDirections private constructor() {
    private data class Action(override val actionId: Int, override val arguments: Bundle) : NavDirections

    companion object {
        fun actionCustomerDetailToAddCustomer(
            customerId: String?,
            name: String?,
            phone: String?,
            type: String?,
            paymentTerms: String?,
        ): NavDirections = Action(
            R.id.action_customerDetailFragment_to_customerAddFragment,
            Bundle().apply {
                putString("customer_id", customerId)
                putString("customer_name", name)
                putString("customer_phone", phone)
                putString("type", type)
                putString("payment_terms", paymentTerms)
            },
        )
    }
}
