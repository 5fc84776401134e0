/*
 * Connects three screens to their state streams by passing each fragment's views to a block object
 * that runs as a coroutine body. The product edit screen collects its view model's uiState with
 * collectLatest, so a new state cancels any work still running for the previous one. The purchase
 * entry and daily sales screens run their block under repeatOnLifecycle on the view lifecycle
 * owner instead. That block starts each time the view reaches STARTED and is cancelled when the
 * view drops below that state. Every method suspends until its collection or lifecycle ends, so
 * each caller must launch it in its own coroutine.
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

/**
 * The constructor only holds the edit screen's fields for runProductEdit; the other two methods
 * take their fragment and views as parameters and use none of these properties.
 */
class ProductEditCoroutine(
    private val fragment: ProductEditFragment,
    private val nameField: EditText,
    private val priceField: EditText,
    private val costField: EditText,
    private val stockField: EditText,
    private val minStockField: EditText,
    private val skuField: EditText,
    private val barcodeField: EditText,
    private val items: List<*>,
    private val categoryView: AutoCompleteTextView,
    private val supplierView: AutoCompleteTextView,
    private val noteField: EditText,
    private val unitView: AutoCompleteTextView,
    private val imageView: ImageView,
) {
    suspend fun runProductEdit(scope: CoroutineScope) {
        val flow = fragment.viewModel.uiState
        // collectLatest does not return while the flow keeps emitting, so this call suspends until
        // the flow completes or the calling coroutine is cancelled.
        flow.collectLatest(
            ScreenStateBlock(
                scope, fragment, nameField, priceField, costField, stockField, minStockField, skuField,
                barcodeField, items, categoryView, supplierView, noteField, unitView, imageView,
            )
        )
    }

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
