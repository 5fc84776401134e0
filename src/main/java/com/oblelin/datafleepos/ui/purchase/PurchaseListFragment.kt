/*
 * Shows the purchase history as a searchable list, with buttons to go back or start a new
 * purchase. Each edit of the search box is passed to the view model as a query string. A coroutine
 * tied to the view's lifecycle collects the view model's list of bills with suppliers and hands it
 * to the adapter. When that list is empty, an empty-state layout with its own new-purchase button
 * replaces the list.
 */
package com.oblelin.datafleepos.ui.purchase

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import app.activitytasks.HiltFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.pos.ui.ItemDiffCallback
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import purchase.PurchaseHistoryAdapter
import purchase.PurchaseListViewModel

@AndroidEntryPoint
class PurchaseListFragment : HiltFragment() {

    /**
     * Scoped to this fragment, so the same view model and its search state outlive view
     * recreation.
     */
    internal val viewModel by viewModels<PurchaseListViewModel>()

    /**
     * Built with the fragment rather than the view, so the same adapter instance is reattached to
     * each new RecyclerView when the view is recreated.
     */
    internal val adapter = PurchaseHistoryAdapter(ItemDiffCallback(5))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_purchase_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val backButton = view.findViewById<ImageButton>(R.id.button_back_purchase_list)
        val newPurchaseButton = view.findViewById<MaterialButton>(R.id.button_new_purchase)
        val emptyNewPurchaseButton = view.findViewById<MaterialButton>(R.id.button_empty_new_purchase)
        val searchInput = view.findViewById<TextInputEditText>(R.id.input_search_purchases)
        val emptyLayout = view.findViewById<View>(R.id.layout_empty_purchases)
        val recycler = view.findViewById<RecyclerView>(R.id.recycler_purchase_history)

        backButton.setOnClickListener { findNavController().navigateUp() }
        newPurchaseButton.setOnClickListener { findNavController().navigate(R.id.action_purchaseList_to_orderPad) }
        // The empty-state button uses the same navigation action as the main new-purchase button,
        // so both open the same screen.
        emptyNewPurchaseButton.setOnClickListener { findNavController().navigate(R.id.action_purchaseList_to_orderPad) }

        recycler.layoutManager = LinearLayoutManager(requireContext())
        recycler.adapter = adapter

        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                // A null Editable becomes an empty string, and every change, even clearing the
                // box, sends a fresh query.
                viewModel.searchQuery.value = s?.toString().orEmpty()
            }
        })

        // Collection runs only while the view is at least STARTED and restarts on return, so no
        // updates touch views that are stopped or destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // collectLatest cancels an unfinished handler when a newer list arrives; this
                // handler does not suspend, so each list is applied in full.
                viewModel.results.collectLatest { bills ->
                    adapter.submitList(bills)
                    // Exactly one of the empty layout and the list is visible at a time.
                    emptyLayout.visibility = if (bills.isEmpty()) View.VISIBLE else View.GONE
                    recycler.visibility = if (bills.isEmpty()) View.GONE else View.VISIBLE
                }
            }
        }
    }
}
