/*
 * Starts the POS screen's long-running UI work as eight sibling coroutines in the scope it is
 * given, handing each task the views, layout managers and holders it updates. Each launch returns
 * at once, so invoke finishes without waiting for any task, and all of them stop together when
 * that scope is cancelled. Several tasks receive the same views, such as the cart sheet container,
 * header title and confirm button. Those views are therefore written from more than one coroutine,
 * all on the scope's dispatcher.
 */
package app.pos.ui

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cart.PosCartSummary
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import input.AmountFieldTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Starts the screen's observer coroutines in the given scope
internal class PosScreenSetupCoroutine(
    private val fragment: PosFragment,
    private val quantityHolder: kotlin.jvm.internal.Ref.ObjectRef<Any?>,
    private val skuCounter: kotlin.jvm.internal.Ref.ObjectRef<Any?>,
    private val cartToolbarProgress: TextView,
    private val cartHeaderTitle: Button,
    private val cartHeaderSubtitle: Button,
    private val cartStockWarningBanner: TextView,
    private val cartTotalPrimary: TextView,
    private val cartTotalSecondary: TextView,
    private val cartItemsRecycler: RecyclerView,
    private val cartPackingChargeBar: View,
    private val confirmationStatus: TextView,
    private val cartTotalInline: TextView,
    private val cartTotalBar: View,
    private val checkoutConfirmationPanel: View,
    private val cartPanelContainer: View,
    private val cartTotalBarPanel: MaterialCardView,
    private val confirmButtonEnabled: kotlin.jvm.internal.Ref.BooleanRef,
    private val confirmButton: Button,
    private val adHocButton: Button,
    private val cartSheetContainer: View,
    private val layoutManager: GridLayoutManager,
    private val compactLayoutManager: GridLayoutManager,
    private val useCompactLayout: Boolean,
    private val cartBadgeProgress: View,
    private val cartSummary: PosCartSummary,
    private val cartBadge: TextView,
    private val cartSheetDragHandle: View,
    private val cartSheetHint: View,
    private val cartSheetOverlay: View,
    private val cartToggleButton: MaterialButton,
    private val cartPillButton: Button,
    private val skuInput: EditText
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The main cart task gets most of the cart views, both grid layout managers and
        // useCompactLayout. It also receives quantityHolder, skuCounter and confirmButtonEnabled,
        // so it works on the same holder objects the caller passed in.
        scope.launch(
            block = PosScreenSetupTask(
                cartPackingChargeBar,
                cartTotalBar,
                checkoutConfirmationPanel,
                cartPanelContainer,
                cartSheetContainer,
                cartHeaderTitle,
                cartHeaderSubtitle,
                confirmButton,
                adHocButton,
                cartToolbarProgress,
                cartStockWarningBanner,
                cartTotalPrimary,
                cartTotalSecondary,
                confirmationStatus,
                cartTotalInline,
                layoutManager,
                compactLayoutManager,
                cartItemsRecycler,
                fragment,
                cartTotalBarPanel,
                null,
                confirmButtonEnabled,
                quantityHolder,
                skuCounter,
                useCompactLayout
            )
        )
        scope.launch(
            block = DelayedPosTask(fragment, cartBadgeProgress, null, 1)
        )
        // The same PosSetupStepTask class runs three separate coroutines, told apart only by the
        // kinds 4, 5 and 6.
        scope.launch(
            block = PosSetupStepTask(fragment, null, 4)
        )
        scope.launch(
            block = PosSetupStepTask(fragment, null, 5)
        )
        // The checkout status task gets the cart sheet views, the header and action buttons, the
        // badge and the toggle, plus the cart summary object.
        scope.launch(
            block = CheckoutStatusTask(
                cartSheetDragHandle,
                cartSheetHint,
                cartSheetOverlay,
                cartSheetContainer,
                cartHeaderTitle,
                confirmButton,
                cartPillButton,
                adHocButton,
                cartBadge,
                fragment,
                cartToggleButton,
                null,
                cartSummary
            )
        )
        scope.launch(
            block = PosSetupStepTask(fragment, null, 6)
        )
        // Both AmountFieldTask coroutines use the same task class with kinds 16 and 17, and only
        // the second is given the SKU input field.
        scope.launch(
            block = AmountFieldTask(fragment, cartPanelContainer, cartTotalBarPanel, checkoutConfirmationPanel, null, 16)
        )
        scope.launch(
            block = AmountFieldTask(fragment, cartBadgeProgress, skuInput, null, 17)
        )
    }
}
