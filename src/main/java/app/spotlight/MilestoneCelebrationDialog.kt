/*
 * Shows a modal celebration card whose title, subtitle and button labels come from fragment
 * arguments. It reports how the user left it as a fragment result under
 * milestone_celebration_request. The primary button sends create_sale, the secondary button or a
 * cancel sends skip, and the close icon sends close. Touching outside does not dismiss it.
 */
package app.spotlight

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton

class MilestoneCelebrationDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title feature has to be requested before the dialog's content is set. The
        // transparent background lets the inflated layout's own shape show without the default
        // window frame.
        dialog.window?.apply {
            requestFeature(Window.FEATURE_NO_TITLE)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * A back-press cancel reports the same skip action as the secondary button.
     */
    override fun onCancel(dialog: DialogInterface) {
        setFragmentResult("milestone_celebration_request", bundleOf("action" to "skip"))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.dialog_milestone_celebration, container, false)

    override fun onStart() {
        super.onStart()
        // The width is 92% of the screen width, truncated, so a 1080 px wide display gives 993 px.
        // The height wraps the content.
        dialog?.window?.setLayout(
            (resources.displayMetrics.widthPixels * 0.92).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing or empty title or primary label falls back to a string resource. A missing
        // subtitle becomes empty text.
        val title = arguments?.getString("arg_title").orEmpty().ifEmpty { getString(R.string.milestone_product_added_title) }
        val subtitle = arguments?.getString("arg_subtitle").orEmpty()
        val primaryText = arguments?.getString("arg_primary_text").orEmpty()
            .ifEmpty { getString(R.string.milestone_next_create_sale) }
        val secondaryText = arguments?.getString("arg_secondary_text")

        val tvTitle = view.findViewById<TextView>(R.id.text_milestone_title)
        val tvSubtitle = view.findViewById<TextView>(R.id.text_milestone_subtitle)
        val btnPrimary = view.findViewById<MaterialButton>(R.id.button_milestone_primary)
        val btnSecondary = view.findViewById<MaterialButton>(R.id.button_milestone_secondary)
        val btnClose = view.findViewById<ImageView>(R.id.button_close_milestone)
        val imgCheck = view.findViewById<ImageView>(R.id.image_milestone_check)

        tvTitle.text = title
        tvSubtitle.text = subtitle
        btnPrimary.text = primaryText
        // The secondary button appears only when a non-blank label was passed, so a host offering
        // just the primary path omits arg_secondary_text.
        if (secondaryText.isNullOrBlank()) {
            btnSecondary.isVisible = false
        } else {
            btnSecondary.text = secondaryText
            btnSecondary.isVisible = true
        }

        // The check icon pops from 30% to full size over 450 ms and overshoots before it settles.
        imgCheck.scaleX = 0.3f
        imgCheck.scaleY = 0.3f
        imgCheck.animate()
            .scaleX(1f).scaleY(1f)
            .setDuration(450L)
            .setInterpolator(OvershootInterpolator(2f))
            .start()

        btnPrimary.setOnClickListener {
            setFragmentResult("milestone_celebration_request", bundleOf("action" to "create_sale"))
            dismiss()
        }
        btnSecondary.setOnClickListener {
            setFragmentResult("milestone_celebration_request", bundleOf("action" to "skip"))
            dismiss()
        }
        btnClose.setOnClickListener {
            setFragmentResult("milestone_celebration_request", bundleOf("action" to "close"))
            dismiss()
        }
    }
}
