/*
 * Recolours a dialog and everything in it with two fixed text colours. A recursive walk over the
 * dialog's view tree gives EditTexts primary text and secondary hints, and gives every other
 * TextView primary text. The dialog's buttons are then tinted: the positive button with a theme
 * colour, the others with the secondary colour.
 */
package app.ui.common

import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.oblelin.pos.R
import androidx.appcompat.app.AlertDialog

object TextColors {
    val primaryTextColor = Color.rgb(12, 23, 42)
    val secondaryTextColor = Color.rgb(71, 85, 105)

    fun applyDialogColors(dialog: AlertDialog) {
        dialog.window?.decorView?.let { applyColorsRecursively(it) }

        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(
            dialog.context.getColor(R.color.color_primary_dark)
        )
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(secondaryTextColor)
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL)?.setTextColor(secondaryTextColor)
    }

    fun setEditTextColors(editText: EditText) {
        editText.setTextColor(primaryTextColor)
        editText.setHintTextColor(secondaryTextColor)
    }
    fun applyColorsRecursively(view: View) {
        // EditText has to be tested first because it is also a TextView; in the other order its
        // hint would never get the secondary colour.
        when (view) {
            is EditText -> setEditTextColors(view)
            is TextView -> view.setTextColor(primaryTextColor)
        }
        if (view is ViewGroup) {
            val childCount = view.childCount
            for (i in 0 until childCount) {
                applyColorsRecursively(view.getChildAt(i))
            }
        }
    }

}

/** Recolours this dialog as TextColors.applyDialogColors does. */
fun AlertDialog.applyDialogColors() = TextColors.applyDialogColors(this)
