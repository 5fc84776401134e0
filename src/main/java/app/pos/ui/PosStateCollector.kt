/*
 * Collects the POS view model's checkoutState and busyState as one combined flow and renders each
 * emission through a single CartRenderJob. That job receives every view, both grid layout
 * managers, the item counter and the two ObjectRef boxes. Because the same job handles every
 * emission, state it writes into them carries over from one emission to the next.
 */
package app.pos.ui

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import app.dashboard.PendingItemsCollector
import app.license.CombinedFlow
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlin.jvm.internal.Ref

/**
 * Combines two of the POS view model's flows and hands each latest value to [CartRenderJob],
 * which updates the given views.
 */
internal class PosStateCollector(
    private val rootView: View,
    private val divider: View,
    private val panel: View,
    private val banner: View,
    private val footerView: View,
    private val primaryButton: android.widget.Button,
    private val secondaryButton: android.widget.Button,
    private val cancelButton: android.widget.Button,
    private val confirmButton: android.widget.Button,
    private val headerText: android.widget.TextView,
    private val subtitleText: android.widget.TextView,
    private val statusText: android.widget.TextView,
    private val countText: android.widget.TextView,
    private val hintText: android.widget.TextView,
    private val priceText: android.widget.TextView,
    private val gridLayoutManager: GridLayoutManager,
    private val gridLayoutManager2: GridLayoutManager,
    private val itemsList: androidx.recyclerview.widget.RecyclerView,
    private val fragment: PosFragment,
    private val card: MaterialCardView,
    private val itemCount: kotlin.jvm.internal.r,
    private val sourceRef: Ref.ObjectRef<Any?>,
    private val targetRef: Ref.ObjectRef<Any?>,
    private val showTips: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val flow1 = fragment.viewModel.checkoutState
        val flow2 = fragment.viewModel.busyState
        val combined = CombinedFlow(flow1, flow2, PendingItemsCollector(3, null, 1))
        // One instance serves all emissions, so the ObjectRef boxes and the counter it holds are
        // shared across renders and with the code that created them.
        var renderJob = CartRenderJob(rootView, divider, panel, banner, footerView, primaryButton, secondaryButton, cancelButton, confirmButton, headerText, subtitleText, statusText, countText, hintText, priceText, gridLayoutManager, gridLayoutManager2, itemsList, fragment, card, itemCount, sourceRef, targetRef, showTips)
        // collectLatest cancels a render that is still running when a newer combined value
        // arrives. It suspends until the flow ends or the coroutine is cancelled.
        combined.collectLatest(renderJob)
    }
}
