/*
 * Out of the build: the purchase entry and daily sales bodies that stood in ProductEditCoroutine
 * (the merged class of three screens' bindings). Nothing calls them — PurchaseEntryFragment and
 * DailySalesFragment bind their own views — and their blocks (the purchase form ScreenStateBlock,
 * DailySalesBlock) are not in the first commit.
 */
package app.stock

import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import com.oblelin.datafleepos.ui.products.ProductEditFragment
import com.oblelin.datafleepos.ui.purchase.PurchaseEntryFragment
import com.oblelin.datafleepos.ui.reports.DailySalesFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputEditText
import purchase.ProductSuggestionAdapter
import app.ui.DailySalesBlock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlin.coroutines.Continuation

object ScreenBindingsUnbuilt {
    suspend fun runPurchaseEntry(
        fragment: PurchaseEntryFragment,
        adapter: ProductSuggestionAdapter,
        productField: AutoCompleteTextView,
        summaryText: TextView,
        quantityField: TextInputEditText,
        modeToggle: MaterialButtonToggleGroup,
        optionCheck: MaterialCheckBox,
        totalText: TextView,
        subtotalText: TextView,
        discountText: TextView,
        itemsList: RecyclerView,
        emptyText: TextView,
        balanceText: TextView,
        statusText: TextView,
        saveButton: MaterialButton,
    ) {
        // The view lifecycle owner is used rather than the fragment, so collection stops when the
        // fragment's view is destroyed even if the fragment object itself lives on.
        val owner = fragment.viewLifecycleOwner
        owner.repeatOnLifecycle(
            Lifecycle.State.STARTED,
            ScreenStateBlock(
                fragment, adapter, productField, summaryText, quantityField, modeToggle, optionCheck,
                totalText, subtotalText, discountText, itemsList, emptyText, balanceText, statusText, saveButton,
            )
        )
    }

    suspend fun runDailySales(
        fragment: DailySalesFragment,
        headerText: TextView,
        dateText: TextView,
        totalText: TextView,
        ordersText: TextView,
        itemsText: TextView,
        averageText: TextView,
        cashText: TextView,
        cardText: TextView,
        otherText: TextView,
        discountText: TextView,
        taxText: TextView,
        profitText: TextView,
        footerText: TextView,
        cardsContainer: LinearLayout,
    ) {
        // Same lifecycle pattern as runPurchaseEntry; repeatOnLifecycle only returns once this
        // owner is destroyed.
        val owner = fragment.viewLifecycleOwner
        owner.repeatOnLifecycle(
            Lifecycle.State.STARTED,
            DailySalesBlock(
                fragment, headerText, dateText, totalText, ordersText, itemsText, averageText, cashText,
                cardText, otherText, discountText, taxText, profitText, footerText, cardsContainer,
            )
        )
    }
}
