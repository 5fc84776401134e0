/*
 * The navigation actions leaving CustomersFragment, as navigation's safe-args would generate them
 * from res/xml/nav_graph.xml: the customer's ledger (detail) screen and the add-account screen.
 */
package com.oblelin.datafleepos.ui.customers

import android.os.Bundle
import androidx.navigation.NavDirections
import com.oblelin.pos.R

class CustomersFragmentDirections private constructor() {
    private data class Action(override val actionId: Int, override val arguments: Bundle) : NavDirections

    companion object {
        fun actionCustomersToCustomerLedger(customerId: String): NavDirections =
            Action(R.id.action_customersFragment_to_customerDetailFragment, Bundle().apply { putString("customer_id", customerId) })

        fun actionCustomersToAddCustomer(type: String = "CUSTOMER"): NavDirections =
            Action(R.id.action_customersFragment_to_customerAddFragment, Bundle().apply { putString("type", type) })
    }
}
