/*
 * Shows the app's notifications in a bottom sheet that opens fully, with category chips,
 * swipe-to-dismiss, a close button and a mark-all-read button. onViewCreated binds views, builds
 * the adapter, attaches the swipe callback and click listeners, then starts
 * NotificationsCoroutine. That coroutine fills notifications and calls applyFilter on every
 * change. applyFilter is the one place where rows and the empty state are set from notifications
 * and activeFilter.
 */
package app.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.auth.CallbackDispatcher
import app.dispatch.DispatchingFunction
import app.expense.viewmodel.ExpenseRowAdapter
import app.model.AlertAction
import app.model.AlertCategory
import app.model.AppNotification
import app.repository.NotificationRepository
import com.oblelin.pos.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.activitytasks.HiltBottomSheetFragment
import com.google.android.material.chip.ChipGroup
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class NotificationsBottomSheet : HiltBottomSheetFragment() {

    /**
     * Filled by Hilt before the view is created. The listeners, the swipe callback and the
     * coroutine all reach the repository through this field.
     */
    @Inject lateinit var notificationRepository: NotificationRepository

    /**
     * Public so the swipe callback can read rows and the coroutine can set the chip text.
     */
    lateinit var adapter: ExpenseRowAdapter
    lateinit var unreadChip: android.widget.TextView
    private lateinit var recyclerNotifications: RecyclerView
    private lateinit var emptyState: View

    /**
     * The latest unfiltered list. Mark-all-read marks every item here, including items hidden by
     * the filter.
     */
    var notifications: List<AppNotification> = emptyList()
    /**
     * A null value shows every category.
     */
    internal var activeFilter: AlertCategory? = null

    /**
     * Set by the screen that opens the sheet: where an alert action with no destination of its own
     * goes, with its payload.
     */
    var secondaryAdapter: ((AlertAction, String?) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.bottom_sheet_notifications, container, false)

    override fun onStart() {
        super.onStart()
        (dialog as? BottomSheetDialog)?.findViewById<View>(R.id.design_bottom_sheet)?.let { sheet ->
            BottomSheetBehavior.from(sheet).apply {
                // Example: on a 2000 px tall screen, the sheet is capped at 1800 px.
                maxHeight = (resources.displayMetrics.heightPixels * 0.90f).toInt()
                state = BottomSheetBehavior.STATE_EXPANDED
                // Dragging down hides the sheet instead of stopping at a collapsed height.
                skipCollapsed = true
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Bind views
        unreadChip = view.findViewById(R.id.text_unread_chip)
        emptyState = view.findViewById(R.id.layout_empty_state)
        recyclerNotifications = view.findViewById(R.id.recycler_notifications)
        val btnClose = view.findViewById<View>(R.id.button_close)
        val btnMarkAllRead = view.findViewById<View>(R.id.button_mark_all_read)
        val chipGroup = view.findViewById<com.google.android.material.chip.ChipGroup>(R.id.chip_group_categories)

        // RecyclerView setup
        adapter = ExpenseRowAdapter(DispatchingFunction(this, 5), 0)
        recyclerNotifications.layoutManager = LinearLayoutManager(requireContext())
        recyclerNotifications.adapter = adapter

        // Swipe to dismiss individual notification
        ItemTouchHelper(NotificationSwipeCallback(this)).attachToRecyclerView(recyclerNotifications)

        // Close button
        btnClose.setOnClickListener(NotificationClickListener(this, 0))

        // Mark all as read
        btnMarkAllRead.setOnClickListener(NotificationClickListener(this, 1))

        // Category Filter chips
        chipGroup.setOnCheckedStateChangeListener(CallbackDispatcher(this, 16))

        // Tied to the view's lifecycle scope, so collection ends when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            NotificationsCoroutine(this@NotificationsBottomSheet, 1).run()
        }
    }

    fun applyFilter() {
        val filtered = if (activeFilter == null) {
            notifications
        } else {
            // Keeps only notifications whose category equals the chosen one.
            notifications.filter { it.category == activeFilter }
        }

        adapter.items = filtered
        // Redraws every row, because the filtered list can differ from the last one in any way.
        adapter.notifyDataSetChanged()

        // Show/hide empty state
        val isEmpty = filtered.isEmpty()
        // Exactly one of the empty state and the list is visible at a time.
        emptyState.visibility = if (isEmpty) View.VISIBLE else View.GONE
        recyclerNotifications.visibility = if (isEmpty) View.GONE else View.VISIBLE
    }
}
