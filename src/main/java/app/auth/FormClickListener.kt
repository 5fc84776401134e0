/*
 * Handles the submit button for two forms that share one listener. With kind 0 it passes the
 * registration inputs to RegisterFragment.detectLocation, and with kind 1 it reads a
 * product edit form and launches saveProduct in the view model's scope. Each constructor sets kind
 * and stores its arguments in loosely typed fields, and onClick casts them back to the types that
 * constructor took. The field names follow the registration form, so in the product form they hold
 * other inputs, such as the barcode in stateRef and the price in progressBar.
 */
package app.auth

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import app.currency.CurrencyFormatter
import app.stock.MeasurementOption
import app.util.inputText
import com.oblelin.datafleepos.ui.auth.RegisterFragment
import com.oblelin.datafleepos.ui.products.ProductEditFragment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

class FormClickListener : View.OnClickListener {
    val host: androidx.fragment.app.Fragment
    val kind: Int
    val emailField: EditText
    val stateRef: Any
    val progressBar: View
    val secondaryView: View
    val labelView: TextView
    val itemList: Any
    val categoryField: Any
    val brandField: View
    val statusField: View
    val skuField: EditText
    val unitField: View

    /**
     * Registration form: sets kind 0 and keeps the ObjectRef and ArrayList as given, because they
     * are passed on unchanged.
     */
    constructor(
        host: RegisterFragment,
        emailField: EditText,
        stateRef: Ref.ObjectRef<*>,
        progressBar: ProgressBar,
        secondaryView: ImageView,
        labelView: TextView,
        itemList: LinearLayout,
        categoryField: java.util.ArrayList<*>,
        brandField: Spinner,
        skuField: EditText,
        unitField: View,
        statusField: Spinner
    ) {
        kind = 0
        this.host = host
        this.emailField = emailField
        this.stateRef = stateRef
        this.progressBar = progressBar
        this.secondaryView = secondaryView
        this.labelView = labelView
        this.itemList = itemList
        this.categoryField = categoryField
        this.brandField = brandField
        this.skuField = skuField
        this.unitField = unitField
        this.statusField = statusField
    }

    /**
     * Product form: sets kind 1 and stores the barcode, price, cost, stock, category, brand,
     * status and unit inputs in fields whose casts in onClick match these parameter types.
     */
    constructor(
        host: ProductEditFragment,
        emailField: EditText,
        skuField: EditText,
        stateRef: EditText,
        progressBar: EditText,
        secondaryView: EditText,
        labelView: EditText,
        itemList: List<*>,
        categoryField: AutoCompleteTextView,
        brandField: EditText,
        statusField: AutoCompleteTextView,
        unitField: AutoCompleteTextView
    ) {
        kind = 1
        this.host = host
        this.emailField = emailField
        this.skuField = skuField
        this.stateRef = stateRef
        this.progressBar = progressBar
        this.secondaryView = secondaryView
        this.labelView = labelView
        this.itemList = itemList
        this.categoryField = categoryField
        this.brandField = brandField
        this.statusField = statusField
        this.unitField = unitField
    }

    override fun onClick(v: View) {
        if (kind == 0) {
            val fragment = host as RegisterFragment
            val stateRef = stateRef as Ref.ObjectRef<*>
            RegisterFragment.detectLocation(
                fragment,
                emailField,
                stateRef as Ref.ObjectRef<String>,
                progressBar as ProgressBar,
                secondaryView as ImageView,
                labelView,
                itemList as LinearLayout,
                categoryField as java.util.ArrayList<String>,
                brandField as Spinner,
                skuField,
                unitField,
                statusField as Spinner,
                true
            )
            return
        }
        val fragment = host as ProductEditFragment
        val barcodeField = stateRef as EditText
        val priceField = progressBar as EditText
        val costPriceField = secondaryView as EditText
        val stockField = labelView as EditText
        val itemList = itemList as List<*>
        val categoryField = categoryField as AutoCompleteTextView
        val brandField = brandField as EditText
        val statusField = statusField as AutoCompleteTextView
        val unitField = unitField as AutoCompleteTextView
        // isSaving is raised before any check, including on the blank-name path that returns early
        // below.
        fragment.isSaving = true
        val viewModel = fragment.viewModel
        val productId = fragment.productId
        val name = emailField.inputText()
        val sku = skuField.inputText()
        val barcode = barcodeField.inputText()
        // When parseAmount returns null, the price, cost price and stock quantity each become 0.0.
        val price = CurrencyFormatter.parseAmount(priceField.text?.toString())?.toDouble() ?: 0.0
        val costPrice = CurrencyFormatter.parseAmount(costPriceField.text?.toString())?.toDouble() ?: 0.0
        val stockQty = CurrencyFormatter.parseAmount(stockField.text?.toString())?.toDouble() ?: 0.0
        // The unit code comes from the MeasurementOption whose label exactly equals the unit
        // field's text. With no match, for example after free typing, the code is "UNIT".
        val unitCode = (itemList.find { (it as MeasurementOption).label == unitField.text.toString() } as MeasurementOption?)?.code ?: "UNIT"
        val imagePath = fragment.currentImagePath
        val categoryId = categoryField.text.toString().trim()
        val brandId = brandField.inputText()
        // Only the exact text "Active" counts as active. Any other status text, including a
        // different case, saves the product as inactive.
        val isActive = statusField.text.toString() == "Active"

        // A blank name stops the save and writes a message key into the view model's state, not an
        // error on the field.
        if (name.isBlank()) {
            viewModel.mutableState.value = viewModel.mutableState.value.copy(message = "__product_name_required__")
            return
        }

        viewModel.viewModelScope.launch {
            viewModel.saveProduct(productId, name, sku, barcode, price, costPrice, stockQty, unitCode, imagePath, categoryId, brandId, isActive)
        }
    }
}
