/*
 * Shows a bottom sheet titled with a product name and lists that product's variants, built from a
 * JSON array passed in the fragment arguments. The sheet closes itself at once when no product_id
 * argument is present. Each array entry becomes a VariantItem whose price falls back to the
 * product's base price. The finished list goes to an ExpenseRowAdapter whose rows act through a
 * ProductActionHandler bound to this sheet and product.
 */
package app.pos.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.BaseBottomSheetFragment
import app.expense.viewmodel.ExpenseRowAdapter
import com.oblelin.pos.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.json.JSONArray

/**
 * Bottom sheet that lists the variants of the product passed in its arguments.
 */
class VariantSelectorSheet : BaseBottomSheetFragment() {

    /**
     * Scoped to the host activity, so this sheet gets the same PosCartViewModel instance as other
     * fragments of that activity.
     */
    val viewModel: PosCartViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.bottom_sheet_variant_selector, container, false)
    }

    /**
     * Runs once the dialog exists, so the Material bottom sheet container can be looked up; the
     * two null checks skip the behaviour setup when no dialog or no container is found.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val bottomSheet = dialog.findViewById<View>(
                com.google.android.material.R.id.design_bottom_sheet
            )
            if (bottomSheet != null) {
                val behavior = BottomSheetBehavior.from(bottomSheet)
                behavior.state = 3
                behavior.skipCollapsed = true
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a product id there is nothing to list, so the sheet closes and no view is bound.
        val productId = arguments?.getString("product_id")
        if (productId == null) {
            dismissSheet()
            return
        }
        val productName = arguments?.getString("product_name") ?: "Select Variant"
        val variantsJson = arguments?.getString("variants_json")
        // Bundle.getDouble already returns 0.0 for a missing key; the elvis default only covers
        // the case where there are no arguments at all.
        val basePrice = arguments?.getDouble("product_price") ?: 0.0

        val tvParentName = view.findViewById<TextView>(R.id.text_parent_name)
        val btnClose = view.findViewById<View>(R.id.btn_close)
        val recyclerVariants = view.findViewById<RecyclerView>(R.id.recycler_variants)

        tvParentName.text = productName
        btnClose.setOnClickListener { dismissSheet() }

        val adapter = ExpenseRowAdapter(ProductActionHandler(this, productId, 0))
        recyclerVariants.layoutManager = LinearLayoutManager(requireContext())
        recyclerVariants.adapter = adapter

        // Parse variants JSON and display
        if (!variantsJson.isNullOrBlank()) {
            try {
                val jArray = JSONArray(variantsJson)
                val variants = mutableListOf<VariantItem>()
                // An empty array gives an empty list, which still replaces the adapter items.
                for (i in 0 until jArray.length()) {
                    val v = jArray.getJSONObject(i)
                    // An entry without a numeric price uses basePrice, and missing id or name
                    // become empty strings; for example {"id":"v1"} with product_price 12.5 gives
                    // price 12.5, id v1 and name "".
                    variants.add(
                        VariantItem(
                            price = v.optDouble("price", basePrice),
                            id = v.optString("id"),
                            name = v.optString("name")
                        )
                    )
                }
                // Assigned only after the whole array has parsed; a malformed entry throws into
                // the catch below before this line, so a partly parsed list is never shown.
                adapter.items = variants
                adapter.notifyDataSetChanged()
            } catch (_: Exception) { }
        }
    }
}
