/*
 * Shows the live orders screen: an order list, header counts, a pulsing live indicator and an
 * optional onboarding spotlight tour. When the view is created, it attaches a lazily built adapter
 * to the list and starts an endless alpha animation on the live dot. It also passes the header,
 * badge, count and empty-state views to OrderStateCollector, which runs in the view lifecycle
 * scope. Tapping an open order goes to the POS screen with resume arguments, and each resume asks
 * the view model to start its periodic check. onDestroyView tears down the tour overlay and the
 * animator, both of which hold views that are going away.
 */
package com.oblelin.datafleepos.ui.orders

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.activitytasks.HiltFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oblelin.pos.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.orders.OrderListAdapter
import app.orders.OrdersFragmentAction
import app.orders.OrderStateCollector
import app.orders.OrdersViewModel
import app.spotlight.SpotlightStep
import app.spotlight.SpotlightTourView
import app.storage.OnboardingTourPrefs
import app.storage.SetupStatus

@AndroidEntryPoint
class OrdersFragment : HiltFragment(R.layout.fragment_orders) {

    val viewModel: OrdersViewModel by viewModels()
    /**
     * The adapter is built once per fragment instance and reused when the view is recreated. Only
     * orders whose status is "open", in any letter case, navigate; taps on orders with any other
     * status do nothing.
     */
    internal val ordersAdapter by lazy {
        OrdersFragmentAction(this, 0).invoke() as OrderListAdapter
    }

    /** The view model under the name the orders helpers (OrderActionHandler, DialogClickHandler) call. */
    @JvmName("ordersViewModel")
    fun getViewModel(): OrdersViewModel = viewModel

    /**
     * This is held so onDestroyView can detach and end the tour. It stays null when no tour was
     * started.
     */
    var overlayView: SpotlightTourView? = null

    @Inject
    lateinit var onboardingPreferences: OnboardingTourPrefs
    /**
     * The animator repeats INFINITE times, so it never finishes by itself and must be cancelled
     * when the view is destroyed.
     */
    private var liveDotAnimator: ObjectAnimator? = null

    private var tourRunnable: Runnable? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val ordersList = view.findViewById<RecyclerView>(R.id.orders_list)
        val ordersHeader = view.findViewById<TextView>(R.id.orders_header)
        val ordersNewBadge = view.findViewById<TextView>(R.id.orders_new_badge)
        val ordersWaitingCount = view.findViewById<TextView>(R.id.orders_waiting_count)
        val ordersLiveDot = view.findViewById<View>(R.id.orders_live_dot)
        val caughtUpContainer = view.findViewById<View>(R.id.orders_caught_up_container)
        val emptyTitle = view.findViewById<TextView>(R.id.orders_empty_title)
        val emptyText = view.findViewById<TextView>(R.id.orders_empty)

        // Header icon opens the drawer
        view.findViewById<View>(R.id.btn_header_icon)?.setOnClickListener {
            (activity as? androidx.drawerlayout.widget.DrawerLayout)?.openDrawer(R.id.sidebar_drawer)
        }

        // Live dot pulse
        liveDotAnimator = ObjectAnimator.ofFloat(ordersLiveDot, "alpha", 1f, 0.35f, 1f).apply {
            // One cycle fades from full opacity down to 0.35 and back up over 1.8 seconds.
            duration = 1800L
            repeatCount = ValueAnimator.INFINITE
            start()
        }

        ordersList.layoutManager = LinearLayoutManager(requireContext())
        ordersList.adapter = ordersAdapter

        // The collector runs in the view lifecycle scope, so it stops when the view is destroyed,
        // not when the fragment is.
        viewLifecycleOwner.lifecycleScope.launch(
            block = OrderStateCollector(
                fragment = this,
                ordersNewBadge = ordersNewBadge,
                ordersWaitingCount = ordersWaitingCount,
                emptyTitle = emptyTitle,
                emptyText = emptyText,
                caughtUpContainer = caughtUpContainer,
                ordersHeader = ordersHeader
            )
        )

        // The tour appears only while the walkthrough is active and its current phase is
        // VIEW_ORDERS. It does not show in other phases or after the walkthrough has ended.
        if (onboardingPreferences.isWalkthroughActive() && onboardingPreferences.getCurrentPhase() == SetupStatus.VIEW_ORDERS) {
            // Show the orders walkthrough overlay after a short delay
            val showTour = Runnable {
                // The spotlight target is the nav_orders item looked up in the activity, not in
                // this fragment's layout. The first step points at it and the second step has no
                // target.
                overlayView = SpotlightTourView(requireContext()).apply {
                    requireActivity().findViewById<ViewGroup>(android.R.id.content).addView(this, FrameLayout.LayoutParams(-1, -1))
                    val steps = listOf(
                        SpotlightStep(
                            targetViewId = R.id.nav_orders, stepNumber = 1, totalSteps = 2,
                            title = "Your Orders",
                            description = "Every order appears here live, the moment your customer places it.\n\nTap any order to open it in the POS and resume from where you left off.",
                            nextButtonText = "Next", targetCornerRadiusDp = 12f, targetPaddingDp = 8f,
                        ),
                        SpotlightStep(
                            targetViewId = View.NO_ID, stepNumber = 2, totalSteps = 2,
                            title = "You're Done! 🎉",
                            description = "Your POS is fully set up — menu categorized, printers configured, payments live.\n\nStart taking orders and enjoy running your business!",
                            nextButtonText = "Finish Setup", targetCornerRadiusDp = 12f, targetPaddingDp = 8f,
                        )
                    )
                    // When the tour is dismissed, this marks the VIEW_ORDERS phase complete and
                    // advances, ends the walkthrough, and hides the tour overlay.
                    val onDismiss = {
                        onboardingPreferences.completePhaseAndAdvance(SetupStatus.VIEW_ORDERS)
                        onboardingPreferences.endWalkthrough()
                        visibility = View.GONE
                    }
                    onTourCompletedListener = onDismiss
                    onTourSkippedListener = onDismiss
                    startTour(steps)
                }
            }
            tourRunnable = showTour
            view.postDelayed(showTour, 600L)
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, including a return from the POS screen, so the view model is
        // asked to start its check each time.
        viewModel.startPeriodicCheck()
    }

    override fun onDestroyView() {
        tourRunnable?.let { view?.removeCallbacks(it) }
        tourRunnable = null
        // The overlay is removed from its parent first, and then endTour(false) is called on it.
        overlayView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.endTour(false)
        }
        overlayView = null

        super.onDestroyView()
        // The animator still references the dot view, so cancelling and clearing it stops the
        // endless pulse and lets the old view go.
        liveDotAnimator?.cancel()
        liveDotAnimator = null
    }
}
