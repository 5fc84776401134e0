/*
 * Reacts to each finished text edit according to kind. Kind 0 clears the error on the
 * TextInputLayout and refreshes the add button's label from the edit field. Kind 1 and any other
 * kind filter the customer list into the adapter and recycler view, through PosFragment or
 * SaleDetailFragment respectively. first, second and third are untyped and cast per kind, so they
 * must be passed in the order that kind expects.
 */
package app.pos.ui

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.datafleepos.ui.sales.SaleDetailFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class FilterTextWatcher(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val view: TextView,
    private val kind: Int
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        when (kind) {
            0 -> {
                (first as TextInputLayout).error = null
                PosFragment.updateAddButton(
                    second as TextInputEditText,
                    third as kotlin.jvm.internal.Ref.DoubleRef,
                    view as MaterialButton
                )
            }

            1 -> PosFragment.filterCustomers(
                first as List<CustomerEntity>,
                second as PosSelectorAdapter,
                third as RecyclerView,
                view,
                s?.toString() ?: ""
            )

            else -> SaleDetailFragment.filterCustomers(
                first as List<CustomerEntity>,
                second as PosSelectorAdapter,
                third as RecyclerView,
                view,
                s?.toString() ?: ""
            )
        }
    }

    /**
     * Only afterTextChanged does any work; TextWatcher requires these two callbacks, and they are
     * left empty.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
