/*
 * Bottom sheet for adding a master catalogue product. It shows the product's details and prefills
 * the selling price from the MRP when that is positive. Opening stock starts at 10, and the minus
 * and plus buttons share one DoubleRef. On Add, the price is checked and the values go to the
 * optional handler before the sheet closes.
 */
package app.catalogue

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.currency.CurrencyFormatter
import app.helpers.AppHelpers
import app.ui.BaseBottomSheetFragment
import com.oblelin.datafleepos.data.local.entity.MasterProductEntity
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import kotlin.jvm.internal.Ref

class AddGlobalProductBottomSheet(
    val product: MasterProductEntity,
    val onProductAdded: ((Any?, Any?, Any?) -> Any?)?
) : BaseBottomSheetFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.bottom_sheet_add_global_product, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ivProduct = view.findViewById<ShapeableImageView>(R.id.image_modal_product)
        val tvName = view.findViewById<TextView>(R.id.text_modal_product_name)
        val tvMeta = view.findViewById<TextView>(R.id.text_modal_product_meta)
        val tvBarcode = view.findViewById<TextView>(R.id.text_modal_barcode)
        val tilPrice = view.findViewById<TextInputLayout>(R.id.layout_selling_price)
        val etPrice = view.findViewById<TextInputEditText>(R.id.input_selling_price)
        val etQuantity = view.findViewById<EditText>(R.id.input_opening_stock)
        val tilCost = view.findViewById<TextInputLayout>(R.id.layout_purchase_price)
        val etCost = view.findViewById<TextInputEditText>(R.id.input_purchase_price)

        val btnMinus = view.findViewById<MaterialButton>(R.id.button_stock_minus)
        val btnPlus = view.findViewById<MaterialButton>(R.id.button_stock_plus)
        val btnCancel = view.findViewById<MaterialButton>(R.id.button_cancel_add)
        val btnAdd = view.findViewById<MaterialButton>(R.id.button_confirm_add)
        // The symbol is trimmed so that exactly one space separates it from the amount in both
        // prefixes below.
        val currencySymbol = CurrencyFormatter.currencySymbol().trim()

        tilPrice?.prefixText = "$currencySymbol "
        tilCost?.prefixText = "$currencySymbol "

        val p = product
        tvName.text = p.name
        AppHelpers.loadProductImage(ivProduct, p.imageUrl, false)
        // A null or blank category shows as General, and a blank barcode shows as None.
        tvMeta.text = "MRP: ${CurrencyFormatter.formatMoney(p.mrp)} • ${if (p.category.isNullOrBlank()) "General" else p.category}"
        tvBarcode.text = "Barcode: ${if (p.barcode.isNullOrBlank()) "None" else p.barcode}"
        // With an MRP of zero or less the price field stays empty, so the user must type a price
        // before Add will pass.
        if (p.mrp > 0) {
            etPrice.setText(CurrencyFormatter.formatNumber2(p.mrp, "", ""))
        }

        // Shared by the minus and plus buttons
        val quantity = Ref.DoubleRef()
        // The ref and the field both start at 10 so they agree before the first tap.
        quantity.element = 10.0
        etQuantity.setText("10")

        // Mode 0 is minus and 1 is plus; both listeners hold the same ref and field.
        btnMinus.setOnClickListener(StockStepListener(etQuantity, quantity, 0))
        btnPlus.setOnClickListener(StockStepListener(etQuantity, quantity, 1))
        btnCancel.setOnClickListener { dismiss() }

        btnAdd.setOnClickListener {
            val selected = product
            // An empty or unparseable price becomes 0.0, which the check below rejects.
            val price = CurrencyFormatter.parseAmount(etPrice.text?.toString() ?: "") ?: 0.0
            // Unparseable stock falls back to 10.0, not to the ref's current value.
            val stock = CurrencyFormatter.parseAmount(etQuantity.text?.toString() ?: "") ?: 10.0
            // Purchase price stays null when the field is empty or unparseable, and is passed on
            // as null.
            val purchasePrice = CurrencyFormatter.parseAmount(etCost.text?.toString() ?: "")

            // The error shows on the field and the sheet stays open for correction.
            if (price <= 0) {
                etPrice.error = "Invalid price"
                return@setOnClickListener
            }

            // With no handler the sheet still dismisses, and nothing is reported.
            onProductAdded?.invoke(price, stock, purchasePrice)
            dismiss()
        }
    }
}
