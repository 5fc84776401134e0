/*
 * A Hilt-injected bottom sheet that lists pending QR orders and updates them live. onViewCreated
 * starts an endless alpha pulse on the live dot and gives the list a lazily built adapter whose
 * taps go to the view model. It then runs OrdersSheetCollector only while the view is started.
 * onStart expands the sheet and fixes its height at 85% of the screen. The rest is Hilt wiring: a
 * component context wrapper built once, a component manager created once under a lock, a single
 * injection on attach, and a view-model factory that lets viewModels() build OrdersViewModel.
 */
package app.orders

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dispatch.DispatchCallable
import app.ui.BaseBottomSheetFragment
import com.google.android.material.bottomsheet.BottomSheetDialog as SelectionDialog
import com.oblelin.pos.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import dagger.hilt.internal.Preconditions
import dagger.hilt.internal.UnsafeCasts
import kotlinx.coroutines.launch

@AndroidEntryPoint
class QrOrdersBottomSheet : BaseBottomSheetFragment(), GeneratedComponentManagerHolder {

    /**
     * Resolved through defaultViewModelProviderFactory below, so the view model is built by Hilt's
     * factory.
     */
    val viewModel: OrdersViewModel by viewModels<OrdersViewModel>()
    @Volatile
    private var cachedComponentManager: FragmentComponentManager? = null
    private val componentManagerLock = Any()
    private var cachedComponentContext: ContextWrapper? = null
    private var disableGetContextFix: Boolean = false
    private var injected: Boolean = false
    private var pulseAnimator: ObjectAnimator? = null
    var orderAdapter: ((PendingOrder) -> Unit)? = null
    /**
     * Built on first access in onViewCreated and then reused; a tap passes the order and its
     * isDemo flag to viewModel.handleOrderTap.
     */
    val adapter: OrderListAdapter by lazy { DispatchCallable(this, 8).invoke() as OrderListAdapter }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.bottom_sheet_qr_orders, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The pulse repeats forever and holds the dot view, so it is cancelled here with the view
        // rather than left running.
        pulseAnimator?.cancel()
        pulseAnimator = null
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        // Views inflated from this sheet get the Hilt component context instead of the plain one.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this))
    }

    override fun onStart() {
        super.onStart()
        // Without a SelectionDialog or its bottom sheet view, the sheet keeps its default size and
        // behaviour.
        val sheet = dialog as? SelectionDialog ?: return
        val bottomSheet = sheet.findViewById<View>(R.id.design_bottom_sheet) ?: return
        BottomSheetBehavior.from(bottomSheet).apply {
            state = BottomSheetBehavior.STATE_EXPANDED
            skipCollapsed = true
        }
        // Sheet takes 85% of the screen height.
        val maxH = (resources.displayMetrics.heightPixels * 0.85).toInt()
        // The height is fixed, not capped: a 2000-pixel-tall screen gives 1700 pixels even when
        // few orders are listed.
        bottomSheet.layoutParams.height = maxH
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val ordersList = view.findViewById<RecyclerView>(R.id.orders_list)
        val newBadge = view.findViewById<TextView>(R.id.orders_new_badge)
        val waitingCount = view.findViewById<TextView>(R.id.orders_waiting_count)
        val dot = view.findViewById<View>(R.id.orders_live_dot)
        val caughtUpContainer = view.findViewById<View>(R.id.orders_caught_up_container)
        val closeBtn = view.findViewById<View>(R.id.btn_close_orders)
        closeBtn?.setOnClickListener { dismiss() }

        // Steady 1.8s breathing pulse on the live dot, opacity only.
        if (dot != null) {
            // Alpha runs 1.0 to 0.35 and back over 1800 ms, repeating until onDestroyView cancels
            // it.
            val anim = ObjectAnimator.ofFloat(dot, "alpha", 1.0f, 0.35f, 1.0f).apply {
                duration = 1800
                repeatCount = ValueAnimator.INFINITE
            }
            anim.start()
            // Kept so onDestroyView can cancel it.
            pulseAnimator = anim
        }
        ordersList.layoutManager = LinearLayoutManager(requireContext())
        ordersList.adapter = adapter

        // Tied to the view lifecycle, so the collector starts on each STARTED, is cancelled on
        // STOP, and never outlives the view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                OrdersSheetCollector(
                    this@QrOrdersBottomSheet,
                    newBadge,
                    waitingCount,
                    caughtUpContainer,
                    ordersList,
                ).collect()
            }
        }
    }

    override fun getContext(): Context? {
        // When detached this returns null, unless the flag read from the base context disables
        // that, in which case the cached wrapper is still returned.
        if (super.getContext() == null && !disableGetContextFix) {
            return null
        }
        initContextWrapper()
        return cachedComponentContext
    }

    /**
     * The wrapper and the flag are set only on the first call; later calls keep the first wrapper
     * even if the base context changes.
     */
    fun initContextWrapper() {
        val value1 = cachedComponentContext
        if (value1 == null) {
            val value2 = FragmentComponentManager.createContextWrapper(super.getContext(), this)
            cachedComponentContext = value2
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        initContextWrapper()
        // The injected flag keeps this from injecting a second time when the Activity overload
        // also runs.
        inject()
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        val wrapper = cachedComponentContext
        // A cached wrapper from an earlier attach must belong to this same activity, otherwise the
        // check fails.
        Preconditions.checkState(
            wrapper == null || FragmentComponentManager.findActivity(wrapper) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained.",
        )

        initContextWrapper()

        inject()
    }

    /**
     * Wraps the default factory with Hilt's, so view models with injected constructors can be
     * created.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    override fun generatedComponent(): Any {
        val value2 = componentManager()
        val value = value2.generatedComponent()
        return value
    }

    override fun componentManager(): FragmentComponentManager {
        val value = cachedComponentManager
        // Double-checked locking: the volatile field is read without the lock, then checked again
        // inside it, so only one manager is ever created.
        if (value == null) {
            synchronized(componentManagerLock) {
                val value1 = cachedComponentManager
                if (value1 == null) {
                    val value2 = FragmentComponentManager(this)
                    cachedComponentManager = value2
                }
            }
        }
        // Never null here, because the field is set inside the lock above and never cleared.
        return cachedComponentManager!!
    }

    // Runs the Hilt injector once per fragment instance.
    private fun inject() {
        // The flag is set before injecting, so a call from the second onAttach overload does
        // nothing.
        if (!injected) {
            injected = true
            (generatedComponent() as OrdersListEntryPoint)
                .injectQrOrdersBottomSheet(UnsafeCasts.unsafeCast(this))
        }
    }
}
