/*
 * Runs one of two UI-binding coroutines for a fragment, chosen by a variant that the constructor
 * fixes. The private primary constructor stores every view as a loosely typed field. Each public
 * secondary constructor sets the variant and the concrete widget types: 0 for the product edit
 * form, 1 for the sales history list. invokeSuspend must be called from a coroutine. It casts the
 * fields back to those types and passes them to a FragmentBindingCoroutine, which runs whenever
 * the form's view lifecycle reaches STARTED, or once for each value of the history view model's
 * uiState flow (SalesHistoryUiState).
 * Variant 1 (sales history) is out of the build, in FragmentCollectorSuspendUnbuilt.kt: nothing builds it.
 */
package app.stock

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import com.oblelin.datafleepos.ui.products.ProductEditFragment
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlin.coroutines.Continuation

// variant 0: product edit form, variant 1: sales history list
class FragmentCollectorSuspend private constructor(
    private val variant: Int,
    private val fragment: Fragment,
    private val rootView: View,
    private val titleView: TextView,
    private val subtitleView: TextView,
    private val priceView: TextView,
    private val costView: TextView,
    private val barcodeView: View,
    private val skuView: TextView,
    private val notesView: TextView,
    private val stateView: Any,
    private val unitView: TextView,
    private val supplierView: View,
    private val categoryView: TextView,
    private val taxView: TextView,
    private val imageView: View,
    private val firstLayout: View,
    private val secondLayout: View
) : suspend (CoroutineScope) -> Unit {
    /**
     * Builds the variant 0 (product edit) instance. Here stateView is a list rather than a view,
     * which is why the shared field is typed Any.
     */
    constructor(
        fragment: ProductEditFragment,
        titleView: EditText,
        subtitleView: EditText,
        priceView: EditText,
        costView: EditText,
        barcodeView: EditText,
        skuView: EditText,
        notesView: EditText,
        stateView: List<*>,
        unitView: AutoCompleteTextView,
        supplierView: AutoCompleteTextView,
        categoryView: EditText,
        taxView: AutoCompleteTextView,
        imageView: ImageView,
        firstLayout: TextInputLayout,
        secondLayout: TextInputLayout,
        rootView: View,
        completion: Continuation<*>? = null
    ) : this(
        0,
        fragment,
        rootView,
        titleView,
        subtitleView,
        priceView,
        costView,
        barcodeView,
        skuView,
        notesView,
        stateView,
        unitView,
        supplierView,
        categoryView,
        taxView,
        imageView,
        firstLayout,
        secondLayout
    )

    override suspend fun invoke(scope: CoroutineScope) = invokeSuspend()

    suspend fun invokeSuspend() {
        // Any variant other than 0 is treated as the history list, but only 0 and 1 can ever be
        // set because the primary constructor is private.
        when (variant) {
            0 -> {
                // These casts cannot fail, because each variant is set only by the constructor
                // that takes exactly these types.
                val productFragment = fragment as ProductEditFragment
                val owner = productFragment.viewLifecycleOwner
                // repeatOnLifecycle suspends until the view lifecycle is destroyed. It starts the
                // block each time STARTED is reached and cancels it when the lifecycle drops below
                // STARTED, so the form is bound again after every return to the foreground.
                owner.repeatOnLifecycle(Lifecycle.State.STARTED, FragmentBindingCoroutine(
                    productFragment,
                    titleView as EditText,
                    subtitleView as EditText,
                    priceView as EditText,
                    costView as EditText,
                    barcodeView as EditText,
                    skuView as EditText,
                    notesView as EditText,
                    stateView as List<*>,
                    unitView as AutoCompleteTextView,
                    supplierView as AutoCompleteTextView,
                    categoryView as EditText,
                    taxView as AutoCompleteTextView,
                    imageView as ImageView,
                    firstLayout as TextInputLayout,
                    secondLayout as TextInputLayout,
                    rootView,
                    null
                ) as suspend CoroutineScope.() -> Unit)
            }
            else -> throw IllegalStateException("FragmentCollectorSuspend variant $variant is out of the build (FragmentCollectorSuspendUnbuilt.kt)")
        }
    }
}
