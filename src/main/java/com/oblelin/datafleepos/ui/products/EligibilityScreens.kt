/*
 * What the product list shows when its state says the active staff account may not work on this
 * device (shouldShowAccountInactiveScreen): a dialog naming the staff identifier.
 */
package com.oblelin.datafleepos.ui.products

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.oblelin.datafleepos.MainActivity
import com.oblelin.pos.R

fun MainActivity.showEligibilityDeclinedScreen(activityId: String?) {
    MaterialAlertDialogBuilder(this)
        .setTitle(R.string.staff_account_inactive_title)
        .setMessage(getString(R.string.staff_account_inactive_message, activityId.orEmpty()))
        .setPositiveButton(R.string.action_okay, null)
        .show()
}
