/*
 * Connects the product edit screen to its state stream by passing the form's views to a
 * ScreenStateBlock: the view model's edit state is collected with collectLatest, so a new state
 * cancels any work still running for the previous one. It suspends until the collection ends, so
 * the caller launches it in its own coroutine. (The purchase entry and daily sales bodies that
 * stood here are in ScreenBindingsUnbuilt.kt.)
 */
package app.stock

import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import com.oblelin.datafleepos.ui.products.ProductEditFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlin.coroutines.Continuation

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
    completion: Continuation<*>? = null,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = runProductEdit(scope)

    suspend fun runProductEdit(scope: CoroutineScope) {
        val flow = fragment.viewModel.state
        // collectLatest does not return while the flow keeps emitting, so this call suspends until
        // the flow completes or the calling coroutine is cancelled.
        flow.collectLatest(
            ScreenStateBlock(
                scope, fragment, nameField, priceField, costField, stockField, minStockField, skuField,
                barcodeField, items, categoryView, supplierView, noteField, unitView, imageView,
            )
        )
    }
}
