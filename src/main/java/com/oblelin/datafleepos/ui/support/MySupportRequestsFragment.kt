/*
 * Shows the user's support requests with status tabs, navigation to the create and chat screens,
 * and a call-support toast. Tab taps and row taps become SupportRequestsEvent calls on
 * SupportRequestsViewModel, and onResume asks the view model to refresh. A single collector,
 * active only while the view is at least STARTED, redraws the progress bar, the tab styles and
 * either the list or an empty-state panel from each uiState. The tabs are never restyled on click;
 * their look always comes from the activeFilter in the state.
 */
package com.oblelin.datafleepos.ui.support

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import app.activitytasks.HiltFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oblelin.pos.R
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import app.dispatch.DispatchCallable
import app.support.SupportRequestAdapter
import app.support.SupportRequestDetailFragment
import app.support.SupportRequestsViewModel

@AndroidEntryPoint
class MySupportRequestsFragment : HiltFragment(R.layout.fragment_my_support_requests) {

    /**
     * The fragment-scoped view model keeps the filter and list across view recreation.
     */
    val viewModel: SupportRequestsViewModel by viewModels()

    /**
     * Runs on every resume, including the first, so coming back from the create or chat screens
     * reloads the requests.
     */
    override fun onResume() {
        super.onResume()
        viewModel.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val btnBack = view.findViewById<View>(R.id.button_back)
        val btnNewRequest = view.findViewById<View>(R.id.button_new_request)
        val btnEmptyCreate = view.findViewById<View>(R.id.button_empty_create)

        btnBack.setOnClickListener {
            findNavController().popBackStack()
        }

        btnNewRequest.setOnClickListener {
            findNavController().navigate(R.id.actionRequestsToCreate)
        }

        // The ?. skips this listener if the layout has no such button; the empty-state button
        // opens the same create screen as the header button.
        btnEmptyCreate?.setOnClickListener {
            findNavController().navigate(R.id.actionRequestsToCreate)
        }

        // Tab bindings
        val tabAll = view.findViewById<TextView>(R.id.filter_all)
        val tabOpen = view.findViewById<TextView>(R.id.filter_open)
        val tabInProgress = view.findViewById<TextView>(R.id.filter_in_progress)
        val tabResolved = view.findViewById<TextView>(R.id.filter_resolved)

        // Each tab sends only a filter event; the highlighting follows later from the activeFilter
        // in uiState.
        tabAll.setOnClickListener { viewModel.onEvent(SupportRequestsEvent.FilterAll) }
        tabOpen.setOnClickListener { viewModel.onEvent(SupportRequestsEvent.FilterOpen) }
        tabInProgress.setOnClickListener { viewModel.onEvent(SupportRequestsEvent.FilterInProgress) }
        tabResolved.setOnClickListener { viewModel.onEvent(SupportRequestsEvent.FilterResolved) }

        // Footer bindings
        val btnLiveChat = view.findViewById<View>(R.id.button_live_chat)
        val btnCallSupport = view.findViewById<View>(R.id.button_call_support)

        btnLiveChat.setOnClickListener {
            findNavController().navigate(R.id.actionRequestsToChat)
        }

        btnCallSupport.setOnClickListener {
            Toast.makeText(requireContext(), "Calling support...", Toast.LENGTH_SHORT).show()
        }

        // List setup
        val recyclerRequests = view.findViewById<RecyclerView>(R.id.recycler_requests)
        // A tap selects a request by ID and opens its detail sheet; a long press opens it by ID
        // in the view model only.
        val adapter = SupportRequestAdapter(
            { request, ticketId, date ->
                viewModel.onEvent(SupportRequestsEvent.SelectRequest(request["id"] as? String ?: ticketId))
                openRequestDetail(request, ticketId, date)
            },
            { request, ticketId ->
                viewModel.onEvent(SupportRequestsEvent.OpenRequest(request["id"] as? String ?: ticketId))
            }
        )
        recyclerRequests.layoutManager = LinearLayoutManager(requireContext())
        recyclerRequests.adapter = adapter

        // Layout states
        val layoutEmptyState = view.findViewById<View>(R.id.layout_empty_state)
        val progressBar = view.findViewById<View>(R.id.progress_bar)

        // Collect state
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts on return, so the
            // next state received redraws the whole screen.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { uiState ->
                    // 1. Update Loading status
                    progressBar.isVisible = uiState.isLoading

                    // 2. Update Tab Styles
                    setFilterChipStyle(tabAll, uiState.activeFilter == SupportFilter.ALL)
                    // All four tabs are restyled against the same activeFilter, so at most one tab
                    // shows the active style.
                    setFilterChipStyle(tabOpen, uiState.activeFilter == SupportFilter.OPEN)
                    setFilterChipStyle(tabInProgress, uiState.activeFilter == SupportFilter.IN_PROGRESS)
                    setFilterChipStyle(tabResolved, uiState.activeFilter == SupportFilter.RESOLVED)

                    // 3. Render lists or empty states
                    if (uiState.filteredRequests.isEmpty()) {
                        layoutEmptyState.isVisible = true
                        recyclerRequests.isVisible = false
                        
                        // Dynamic update of specific text elements if present
                        val tvEmptyTitle = layoutEmptyState.findViewById<TextView>(R.id.tv_empty_title)
                        val tvEmptyDescription = layoutEmptyState.findViewById<TextView>(R.id.tv_empty_description)
                        when (uiState.activeFilter) {
                            SupportFilter.ALL -> {
                                tvEmptyTitle?.text = "No support requests yet"
                                tvEmptyDescription?.text = "You haven't raised any support requests yet."
                            }
                            SupportFilter.OPEN -> {
                                tvEmptyTitle?.text = "No open requests"
                                tvEmptyDescription?.text = "You don't have any open requests currently."
                            }
                            SupportFilter.IN_PROGRESS -> {
                                tvEmptyTitle?.text = "No in-progress requests"
                                tvEmptyDescription?.text = "You don't have any in-progress requests currently."
                            }
                            SupportFilter.RESOLVED -> {
                                tvEmptyTitle?.text = "No resolved requests"
                                tvEmptyDescription?.text = "You don't have any resolved requests yet."
                            }
                        }
                    } else {
                        layoutEmptyState.isVisible = false
                        recyclerRequests.isVisible = true
                        // The list is submitted only when it is non-empty; in the empty case the
                        // adapter keeps its previous items but is hidden.
                        adapter.submitList(uiState.filteredRequests)
                    }
                }
            }
        }
    }

    /** Opens the detail sheet of a request row, built from its data map, ticket id and date text. */
    fun openRequestDetail(data: Map<*, *>, ticketId: String, date: String) {
        // Missing or wrongly typed map entries fall back to defaults: an empty id and
        // message, status "NEW", and null for the optional text fields.
        val docId = data["id"] as? String ?: ""
        val status = data["status"] as? String ?: "NEW"
        val category = data["category"] as? String
        val msg = data["message"] as? String ?: ""
        val attachmentUrl = data["attachmentUrl"] as? String
        // The admin reply is read from adminReply first, and from replyMessage only when
        // adminReply is absent or not a String.
        val adminReply = (data["adminReply"] as? String) ?: (data["replyMessage"] as? String)
        val merchantReply = data["merchantReply"] as? String
        // The WhatsApp number comes from the view model's current state.
        val phone = viewModel.uiState.value.whatsappNumber
        // A missing or non-Long createdAt is stored as 0.
        val createdAt = data["createdAt"] as? Long ?: 0L
        SupportRequestDetailFragment().apply {
            arguments = Bundle().apply {
                putString("arg_document_id", docId)
                putString("arg_ticket_id", ticketId)
                putString("arg_status", status)
                putString("arg_date", date)
                putString("arg_category", category)
                putString("arg_message", msg)
                putString("arg_attachment_url", attachmentUrl)
                putString("arg_admin_reply", adminReply)
                putString("arg_merchant_reply", merchantReply)
                putString("arg_whatsapp_number", phone)
                putLong("arg_created_at", createdAt)
            }
            callback = DispatchCallable(this@MySupportRequestsFragment, 22)
        }.show(childFragmentManager, "SupportRequestDetailBottomSheet")
    }

    /**
     * Sets both the background tint and the text colour, so switching between the two states fully
     * replaces the tab's previous look.
     */
    internal fun setFilterChipStyle(view: TextView, isActive: Boolean) {
        if (isActive) {
            view.backgroundTintList = android.content.res.ColorStateList.valueOf(Color.parseColor("#2563EB"))
            view.setTextColor(Color.WHITE)
        } else {
            view.backgroundTintList = android.content.res.ColorStateList.valueOf(Color.parseColor("#F1F5F9"))
            view.setTextColor(Color.parseColor("#334155"))
        }
    }

    companion object {
        /** The tab style for another screen part that draws this screen's tabs. */
        @JvmStatic
        fun applyChipStyle(fragment: MySupportRequestsFragment, view: TextView, active: Boolean) = fragment.setFilterChipStyle(view, active)
    }
}
