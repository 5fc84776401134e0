/*
 * The customer picker of the sale detail screen: a list dialog of the shop's customers (name and
 * phone); tapping one closes the dialog and hands that customer to onPicked.
 */
package com.oblelin.pos.ui.dialogs

import android.content.Context
import app.ui.common.TextColors
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.oblelin.datafleepos.data.local.entity.CustomerEntity

object PremiumCustomerPickerDialog {

    fun show(context: Context, customers: List<CustomerEntity>, onPicked: (CustomerEntity) -> Unit) {
        val sorted = customers.sortedBy { it.name.lowercase() }
        val builder = MaterialAlertDialogBuilder(context).setTitle("Select customer")
        if (sorted.isEmpty()) {
            builder.setMessage("No customers yet.")
        } else {
            builder.setItems(sorted.map { "${it.name}  ${it.phone}".trim() }.toTypedArray()) { _, which -> onPicked(sorted[which]) }
        }
        builder.setNegativeButton("Cancel", null).show().also { TextColors.applyDialogColors(it) }
    }
}
