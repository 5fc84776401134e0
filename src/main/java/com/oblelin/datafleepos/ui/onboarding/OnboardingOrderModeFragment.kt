/*
 * Onboarding screen that shows a grid of order-mode cards and tracks the chosen mode. onCreate
 * reads the business type from the arguments. onViewCreated filters a fixed catalog by that type,
 * picks the initial selection and attaches an adapter whose item clicks update both selectedMode
 * and the adapter's selectedKey. The two back buttons and the continue button share
 * OrderModeClickListener with this fragment, told apart by the codes 0, 1 and 2.
 */
package com.oblelin.datafleepos.ui.onboarding

import app.activitytasks.HiltFragment
import app.businessrules.isOrderModeAllowed
import app.dayend.MultiModeAdapter
import app.dispatch.DispatchingFunction
import app.onboarding.coroutines.OrderMode
import onboarding.OrderModeClickListener
import onboarding.OrderModeSpanLookup
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class OnboardingOrderModeFragment : HiltFragment(R.layout.fragment_onboarding_order_mode) {

    companion object {
        /**
         * A fixed catalog whose keys are all distinct; its first entry is the fallback selection.
         */
        val orderModes = listOf(
            OrderMode(
                key = "staff_billing",
                title = "Staff Billing (Counter POS)",
                description = "Staff takes the order and completes the billing.",
                useCases = listOf("Grocery", "Retail", "Pharmacy"),
                bgColor = "#FFF0E6",
                accentColor = "#EA580C",
                iconRes = R.drawable.mode_staff_billing
            ),
            OrderMode(
                key = "self_order",
                title = "Customer Self-Order",
                description = "Customers place orders themselves using a kiosk or tablet.",
                useCases = listOf("KFC-style", "Quick Serve", "Cafés"),
                bgColor = "#EFF6FF",
                accentColor = "#2563EB",
                iconRes = R.drawable.mode_self_order
            ),
            OrderMode(
                key = "qr_mobile",
                title = "QR / Mobile Ordering",
                description = "Customers order using their own phone by scanning a QR code.",
                useCases = listOf("Restaurants", "Cafés", "Table Ordering"),
                bgColor = "#F0FDF4",
                accentColor = "#16A34A",
                iconRes = R.drawable.mode_qr_mobile
            ),
            OrderMode(
                key = "table_waiter",
                title = "Table / Waiter Ordering",
                description = "Staff takes orders at the table using a tablet or mobile POS.",
                useCases = listOf("Restaurants", "Hotels", "Fine Dining"),
                bgColor = "#FAF5FF",
                accentColor = "#9333EA",
                iconRes = R.drawable.mode_table_waiter
            ),
            OrderMode(
                key = "hybrid",
                title = "Hybrid (Multiple Channels)",
                description = "Use staff billing, self-order, QR ordering and table ordering together.",
                useCases = listOf("Flexible Setup", "For Growing Business", "All Features"),
                bgColor = "#FEFCE8",
                accentColor = "#CA8A04",
                iconRes = R.drawable.mode_hybrid
            )
        )
    }

    /**
     * Nullable because findViewById may find nothing, so listeners are attached with safe calls.
     */
    private var backButton: View? = null
    private var backBottomButton: View? = null
    private var continueButton: MaterialButton? = null
    /**
     * Assigned in onViewCreated; reading it earlier throws.
     */
    private lateinit var recyclerOrderModes: RecyclerView

    /**
     * Used when the arguments carry no business_type.
     */
    var businessType: String = "restaurant"
    /**
     * Starts at the first catalog entry so it always holds a mode, even before the view exists.
     */
    var selectedMode: OrderMode = orderModes.first()
    lateinit var adapter: MultiModeAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        businessType = arguments?.getString("business_type") ?: "restaurant"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        backButton = view.findViewById(R.id.btn_back)
        backBottomButton = view.findViewById(R.id.btn_back_bottom)
        continueButton = view.findViewById(R.id.btn_continue)
        recyclerOrderModes = view.findViewById(R.id.recycler_order_modes)

        // A smallest width of 600dp or more counts as large; the grid has 6 spans, and
        // OrderModeSpanLookup receives this flag when it sizes each item.
        val isLargeScreen = resources.configuration.smallestScreenWidthDp >= 600
        recyclerOrderModes.layoutManager = GridLayoutManager(requireContext(), 6).apply {
            spanSizeLookup = OrderModeSpanLookup(isLargeScreen)
        }

        recyclerOrderModes.setNestedScrollingEnabled(false)

        // Keeps only the modes the business type may use (every mode for food businesses, counter
        // billing for the others).
        val activeModes = orderModes.filter { mode ->
            isOrderModeAllowed(businessType, mode.key)
        }

        // Falls back to the first catalog entry so selectedMode stays valid when the filtered list
        // is empty.
        selectedMode = activeModes.firstOrNull() ?: orderModes.first()

        // Keeps the fragment's selection and the adapter's selectedKey in step, then rebinds every
        // item so each can reflect the new key.
        val modeClickListener = { mode: OrderMode ->
            selectedMode = mode
            adapter.selectedKey = mode.key
            adapter.notifyDataSetChanged()
        }

        // The click lambda reads the lateinit adapter, which is safe only because it is assigned
        // here before the RecyclerView can deliver any click.
        adapter = MultiModeAdapter(ArrayList(activeModes), DispatchingFunction(this, 6))
        // Set before attaching the adapter so the first bind already sees the initial selection.
        adapter.selectedKey = selectedMode.key
        adapter.notifyDataSetChanged()
        recyclerOrderModes.adapter = adapter

        backButton?.setOnClickListener(OrderModeClickListener(this, 0))
        backBottomButton?.setOnClickListener(OrderModeClickListener(this, 1))
        continueButton?.setOnClickListener(OrderModeClickListener(this, 2))
    }

}
