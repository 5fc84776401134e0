/*
 * The purchase entry form's state collector (moved from DashboardUiCollector.kt, so the dashboard's
 * collectors do not wait on the purchase screen): binds each purchase entry state to the form.
 */
package app.dashboard

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputEditText
import com.oblelin.datafleepos.ui.purchase.PurchaseEntryFragment
import purchase.PurchaseEntryBinder

/** Binds every purchase entry state to the form; never returns normally. */
suspend fun collectPurchaseEntryState(
    fragment: PurchaseEntryFragment,
    titleText: TextView,
    inputField: TextInputEditText,
    toggleGroup: MaterialButtonToggleGroup,
    checkBox: MaterialCheckBox,
    firstDetailText: TextView,
    secondDetailText: TextView,
    thirdDetailText: TextView,
    itemsList: RecyclerView,
    fourthDetailText: TextView,
    fifthDetailText: TextView,
    sixthDetailText: TextView,
    actionButton: MaterialButton
) {
    // Plain collect handles every emitted state in turn, unlike collectLatest, so a binding is
    // never cut short by a newer state.
    fragment.viewModel.uiState.collect(
        PurchaseEntryBinder(
            titleText, inputField, fragment, toggleGroup, checkBox,
            firstDetailText, secondDetailText, thirdDetailText, itemsList,
            fourthDetailText, fifthDetailText, sixthDetailText, actionButton
        )
    )
}
