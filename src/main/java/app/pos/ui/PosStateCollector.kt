/*
 * Collects the POS view model's checkoutState and busyState as one combined flow and renders each
 * emission through a single CartRenderJob. That job receives every view, both grid layout
 * managers, the item counter and the two ObjectRef boxes. Because the same job handles every
 * emission, state it writes into them carries over from one emission to the next.
 */
package app.pos.ui

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.device.DeviceCapabilities
import app.model.CartItem
import com.google.android.material.button.MaterialButton
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import androidx.core.view.isVisible
import com.oblelin.datafleepos.MainActivity
import com.oblelin.pos.R
import kotlin.jvm.internal.Ref

/**
 * Combines two of the POS view model's flows and hands each latest value to [CartRenderJob],
 * which updates the given views.
 */
internal class PosStateCollector(
    private val fragment: PosFragment,
    private val sourceRef: Ref.ObjectRef<Any?>,
    private val targetRef: Ref.ObjectRef<Any?>,
    private val countText: TextView,
    private val primaryButton: Button,
    private val secondaryButton: Button,
    private val totalText: TextView,
    private val secondTotalText: TextView?,
    private val emptyText: TextView,
    private val itemsList: RecyclerView,
    private val rootView: View,
    private val checkoutCountText: TextView?,
    private val badgeText: TextView?,
    private val divider: View?,
    private val panel: View?,
    private val banner: View,
    private val card: MaterialCardView?,
    private val expandedFlag: Ref.BooleanRef,
    private val cancelButton: Button,
    private val confirmButton: Button,
    private val footerView: View,
    private val gridLayoutManager: GridLayoutManager,
    private val gridLayoutManager2: GridLayoutManager,
    private val showTips: Boolean,
    // The screen's remaining views (root, capabilities, title, table/scan/lock/card buttons, search)
    // are handed over too; the cart render does not touch them.
    private val screenView: View,
    private val capabilities: DeviceCapabilities,
    private val titleText: TextView,
    private val tablesView: View,
    private val rapidScanView: View?,
    private val scanView: View?,
    private val lockButton: MaterialButton,
    private val cardButton: Button,
    private val searchInput: EditText,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val flow1 = fragment.viewModel.checkoutState
        val flow2 = fragment.viewModel.busyState
        val combined = combine(flow1, flow2) { state, busy -> Pair(state, busy) }
        // One instance serves all emissions, so the ObjectRef boxes and the counter it holds are
        // shared across renders and with the code that created them.
        var renderJob = CartRenderJob(rootView, divider, panel, banner, footerView, primaryButton, secondaryButton, cancelButton, confirmButton, countText, totalText, secondTotalText, emptyText, checkoutCountText, badgeText, gridLayoutManager, gridLayoutManager2, itemsList, fragment, card, expandedFlag, sourceRef as Ref.ObjectRef<List<CartItem>>, targetRef as Ref.ObjectRef<List<ProductEntity>>, showTips)
        // The lock button as UpdateBillingUiLambda sets it: shown with staff mode on or in a kiosk
        // order mode, its icon open while the owner PIN has unlocked the terminal.
        val activity = fragment.activity as? MainActivity
        if (activity != null) scope.launch {
            combine(flow1, activity.staffModeLockedFlow) { state, unlocked -> Triple(state.settings.staffModeEnabled, MainActivity.isKioskMode(state.settings.orderMode), unlocked) }
                .distinctUntilChanged().collect { (staffMode, kiosk, unlocked) ->
                    lockButton.isVisible = staffMode || kiosk
                    lockButton.setIconResource(if (unlocked) R.drawable.ic_lock_open else R.drawable.ic_lock)
                    lockButton.contentDescription = (if (kiosk) "Kiosk Mode " else "Staff Mode ") + if (unlocked) "Unlocked (Tap to lock)" else "Locked (Tap to unlock)"
                }
        }
        // collectLatest cancels a render that is still running when a newer combined value
        // arrives. It suspends until the flow ends or the coroutine is cancelled.
        combined.collectLatest { renderJob(it) }
    }
}
