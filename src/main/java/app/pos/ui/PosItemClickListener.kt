/*
 * Forwards each list item click to PosFragment.updateAddButtonLabel, using the three values
 * captured at construction.
 */
package app.pos.ui

import android.view.View
import android.widget.AdapterView
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import kotlin.jvm.internal.Ref.DoubleRef

/** Refreshes the add button whenever an item is picked from the list. */
class PosItemClickListener(
    val input: TextInputEditText,
    val selectedItemId: DoubleRef,
    val itemIdButton: MaterialButton
) : AdapterView.OnItemClickListener {

    override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The clicked position and id are ignored. The label is recomputed only from the stored
        // input, selectedItemId and button.
        PosFragment.updateAddButton(input, selectedItemId, itemIdButton)
    }
}
