/*
 * Holds one of two one-shot suspend bodies, picked by the private kind that each secondary
 * constructor passes to the primary one: the product editor's barcode collection (kind 0) and the
 * support request submission (kind 5). Each constructor fills only the lateinit fields its own
 * body reads, so an instance must be invoked only by the body matching how it was built; any other
 * access throws UninitializedPropertyAccessException. The barcode body hands a flow to a collector
 * and keeps running until cancelled; the support body publishes its outcome to view-model state.
 * (The report, sales, checkout and reply bodies that stood here, kinds 1 to 4, are in
 * CheckoutContinuationUnbuilt.kt: nothing builds them.)
 */
package app.stock

import android.net.Uri
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import app.repository.ProductCodeScanner
import app.support.SupportViewModel
import com.oblelin.datafleepos.ui.products.ProductEditFragment
import kotlinx.coroutines.flow.collectLatest
import kotlin.coroutines.Continuation

/**
 * One-shot coroutine bodies started from the product editor, the sales history, the premium
 * checkout and the support screens. [kind] selects which body [invoke] runs.
 */
class CheckoutContinuation private constructor(private val kind: Int) : suspend (Any?) -> Unit {

    // Product editor (kind 0)
    private lateinit var productFragment: ProductEditFragment
    /**
     * These inputs go unchanged to ProductCodeScanner, whose argument order differs from the
     * declaration order here, so the call site decides which view gets which role.
     */
    private lateinit var firstInput: EditText
    private lateinit var secondInput: EditText
    private lateinit var thirdInput: EditText
    private lateinit var fourthInput: EditText
    private lateinit var firstPicker: AutoCompleteTextView
    private lateinit var secondPicker: AutoCompleteTextView
    private lateinit var previewContainer: View
    private lateinit var previewImage: ImageView

    // Support request (kind 5)
    private lateinit var supportViewModel: SupportViewModel
    private lateinit var requestNote: String
    private lateinit var extraDetails: String
    /**
     * Null means no attachment, and then no upload is attempted.
     */
    private var attachmentUri: Uri? = null

    override suspend fun invoke(argument: Any?) {
        // Constructors only pass kinds 0 to 5, so the else branch is reached only by kind 5.
        when (kind) {
            0 -> collectScannedBarcodes()
            else -> submitSupportRequest()
        }
    }

    /** Feeds barcodes from the wedge interceptor into the product form while it is open. */
    private suspend fun collectScannedBarcodes() {
        val fragment = productFragment
        // collectLatest suspends until the flow ends or the coroutine is cancelled; each new
        // barcode cancels the scanner's unfinished work on the previous one.
        fragment.scanBuffer.flow.collectLatest(
            ProductCodeScanner(
                fragment,
                firstInput,
                secondInput,
                thirdInput,
                firstPicker,
                fourthInput,
                secondPicker,
                previewContainer,
                previewImage,
            )::onCodeScanned
        )
    }

    /**
     * Submits the support request note through the support view model, which validates the note,
     * uploads the chosen attachment and publishes the outcome in its state. (The body that did this
     * here before SupportViewModel.submit existed is in CheckoutContinuationUnbuilt.kt.)
     */
    private fun submitSupportRequest() {
        supportViewModel.submit(requestNote)
    }

    /**
     * Builds a kind 0 instance for the product editor's barcode collection.
     */
    constructor(
        fragment: ProductEditFragment,
        firstInput: EditText,
        secondInput: EditText,
        thirdInput: EditText,
        firstPicker: AutoCompleteTextView,
        fourthInput: EditText,
        secondPicker: AutoCompleteTextView,
        previewContainer: View,
        previewImage: ImageView,
        completion: Continuation<*>? = null,
    ) : this(0) {
        productFragment = fragment
        this.firstInput = firstInput
        this.secondInput = secondInput
        this.thirdInput = thirdInput
        this.firstPicker = firstPicker
        this.fourthInput = fourthInput
        this.secondPicker = secondPicker
        this.previewContainer = previewContainer
        this.previewImage = previewImage
    }

    /**
     * Builds a kind 5 instance, the else branch of invoke.
     */
    constructor(
        viewModel: SupportViewModel,
        requestNote: String,
        extraDetails: String,
        attachmentUri: Uri?,
    ) : this(5) {
        supportViewModel = viewModel
        this.requestNote = requestNote
        this.extraDetails = extraDetails
        this.attachmentUri = attachmentUri
    }
}
