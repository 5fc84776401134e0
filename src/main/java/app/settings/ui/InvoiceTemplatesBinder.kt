/*
 * Binds an invoice template preview to many views by collecting the view model's uiState and
 * writing each emitted state into them. Text comes from state.template and from the per-section
 * objects, while state.draft flags decide card opacity. Images load through Coil, action chips are
 * rebuilt inside actionsContainer on every emission, and all icon views share one drawable id. The
 * icon width and height arguments stay fixed for the whole collection and are applied as raw pixel
 * layout sizes.
 */
package app.settings.ui

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import coil.load
import com.oblelin.datafleepos.R
import com.oblelin.datafleepos.ui.settings.InvoiceTemplatesFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.imageview.ShapeableImageView
import kotlinx.coroutines.flow.collectLatest

/**
 * Suspends the caller: repeatOnLifecycle only returns once the view lifecycle is destroyed or the
 * calling coroutine is cancelled, so code placed after a call to this does not run while the view
 * is alive.
 */
private suspend fun InvoiceTemplatesFragment.bindPreview(
    previewImage: ShapeableImageView,
    nameText: TextView,
    codeText: TextView,
    priceText: TextView,
    taxText: TextView,
    discountText: TextView,
    noteText: TextView,
    cardHeader: MaterialCardView,
    cardBody: MaterialCardView,
    cardFooter: MaterialCardView,
    cardStatus: MaterialCardView,
    cardAmount: MaterialCardView,
    cardDate: MaterialCardView,
    cardItems: MaterialCardView,
    cardSummary: MaterialCardView,
    titleText: TextView,
    subtitleText: TextView,
    detailText: TextView,
    footerText: TextView,
    sectionOneText: TextView,
    sectionTwoText: TextView,
    sectionThreeText: TextView,
    sectionFourText: TextView,
    sectionFiveText: TextView,
    sectionSixText: TextView,
    sectionSevenText: TextView,
    sectionEightText: TextView,
    sectionNineText: TextView,
    sectionTenText: TextView,
    sectionElevenText: TextView,
    sectionTwelveText: TextView,
    sectionThirteenText: TextView,
    sectionFourteenText: TextView,
    sectionFifteenText: TextView,
    cardSixteen: MaterialCardView,
    cardSeventeen: MaterialCardView,
    cardEighteen: MaterialCardView,
    cardNineteen: MaterialCardView,
    componentBinder: kotlin.jvm.internal.Ref.BooleanRef,
    itemOneText: TextView,
    itemTwoText: TextView,
    itemThreeText: TextView,
    itemFourText: TextView,
    itemFiveText: TextView,
    itemSixText: TextView,
    itemSevenText: TextView,
    itemEightText: TextView,
    itemNineText: TextView,
    itemTenText: TextView,
    logoImage: ImageView,
    thumbnailImage: ImageView,
    emptyStateText: TextView,
    errorText: TextView,
    dividerOne: View,
    dividerTwo: View,
    dividerThree: View,
    footerNoteText: TextView,
    actionsContainer: LinearLayout,
    button: TextView,
    secondaryButton: TextView,
    iconOneWidth: Int,
    iconOneHeight: Int,
    iconOne: ImageView,
    iconLabelText: TextView,
    iconTwoWidth: Int,
    iconTwoHeight: Int,
    iconTwo: ImageView,
    iconCaptionText: TextView,
    iconThree: ImageView,
    iconFour: ImageView,
    iconFive: ImageView,
    iconSix: ImageView,
    iconSeven: ImageView,
    iconEight: ImageView,
    badgeText: TextView,
) {
    // Collection only runs while the view lifecycle is at least STARTED
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        // collectLatest cancels the block for an older state when a newer one arrives, but nothing
        // below suspends, so each state is applied in full before the next is taken.
        viewModel.uiState.collectLatest { state ->
            previewImage.load(state.template.headerBackgroundImagePath) {
                // Crossfade animates from the placeholder to the loaded image; the same
                // placeholder drawable is shown while loading and when the load fails.
                crossfade(true)
                error(R.drawable.img_placeholder)
                placeholder(R.drawable.img_placeholder)
            }
            nameText.text = state.template.productNameDisplay
            codeText.text = state.template.productCodeDisplay
            priceText.text = state.template.priceDisplay
            taxText.text = state.template.taxDisplay
            discountText.text = state.template.discountDisplay
            noteText.text = state.template.noteDisplay

            // Hidden cards are dimmed to 18 percent opacity instead of removed, so they keep their
            // place in the layout; for example showHeaderCard false gives alpha 0.18f and true
            // gives 1f.
            cardHeader.alpha = if (state.draft.showHeaderCard) 1f else 0.18f
            cardBody.alpha = if (state.draft.showJobSummaryCard) 1f else 0.18f
            cardFooter.alpha = if (state.draft.showFooterCard) 1f else 0.18f

            cardStatus.alpha = if (state.draft.showStatusCard) 1f else 0.18f
            cardAmount.alpha = if (state.draft.showAmountCard) 1f else 0.18f
            cardDate.alpha = if (state.draft.showDateCard) 1f else 0.18f
            cardItems.alpha = if (state.draft.showItemsCard) 1f else 0.18f
            cardSummary.alpha = if (state.draft.showSummaryCard) 1f else 0.18f

            titleText.text = state.template.headerCardTitleDisplay
            subtitleText.text = state.template.headerCardSubtitleDisplay
            detailText.text = state.template.jobSummaryCardSubtitleDisplay
            footerText.text = state.template.footerCardTitleDisplay

            // Section One
            sectionOneText.text = state.template.statusSectionLabelDisplay
            // cardSixteen reads the same showStatusCard flag as cardStatus, so both dim and
            // brighten together; the next three section cards mirror the amount, date and items
            // flags the same way.
            cardSixteen.alpha = if (state.draft.showStatusCard) 1f else 0.18f
            // Section item values are read from state.sectionOne through sectionFive, while their
            // labels come from state.template.
            itemOneText.text = state.sectionOne.taxAmountDisplay

            sectionTwoText.text = state.template.amountSectionLabelDisplay
            cardSeventeen.alpha = if (state.draft.showAmountCard) 1f else 0.18f
            itemTwoText.text = state.sectionTwo.totalAmountDisplay

            sectionThreeText.text = state.template.dateSectionLabelDisplay
            cardEighteen.alpha = if (state.draft.showDateCard) 1f else 0.18f
            itemThreeText.text = state.sectionThree.dateDisplay

            sectionFourText.text = state.template.itemsSectionLabelDisplay
            cardNineteen.alpha = if (state.draft.showItemsCard) 1f else 0.18f
            itemFourText.text = state.sectionFour.itemsDisplay

            sectionFiveText.text = state.template.summarySectionLabelDisplay
            itemFiveText.text = state.sectionFive.totalQuantityDisplay
            // From here the item texts come from template item display values rather than from a
            // section object.
            itemSixText.text = state.template.itemOneDisplay
            itemSevenText.text = state.template.itemTwoDisplay
            itemEightText.text = state.template.itemThreeDisplay
            itemNineText.text = state.template.itemFourDisplay
            itemTenText.text = state.template.itemFiveDisplay

            // Advanced Shapes Binding
            logoImage.load(state.template.logoImagePath) {
                crossfade(true)
                error(R.drawable.img_placeholder)
                placeholder(R.drawable.img_placeholder)
            }
            thumbnailImage.load(state.template.thumbnailImagePath) {
                crossfade(true)
                error(R.drawable.img_placeholder)
                placeholder(R.drawable.img_placeholder)
            }
            emptyStateText.text = state.template.emptyStateTextDisplay
            errorText.text = state.template.errorTextDisplay
            // setBackgroundColor takes a packed color int, so dividerColor must already be a
            // resolved color value, not a color resource id.
            dividerOne.setBackgroundColor(state.template.dividerColor)
            dividerTwo.setBackgroundColor(state.template.dividerColor)
            dividerThree.setBackgroundColor(state.template.dividerColor)
            footerNoteText.text = state.template.footerNoteDisplay

            // Action Container
            actionsContainer.removeAllViews()
            // Three new TextViews are added on every emission, so the container must be emptied
            // first or chips would pile up, three more per state.
            val action1 = TextView(requireContext()).apply {
                text = state.template.action1Display
                // textSize set this way is in scaled pixels, while setPadding takes raw pixels, so
                // the padding does not scale with density or font size.
                textSize = 14f
                setPadding(16, 12, 16, 12)
                // Each chip borrows one section's colors: header, body and footer background and
                // text colors, in that order.
                setBackgroundColor(state.template.headerBackground)
                setTextColor(state.template.headerTitleColor)
            }
            val action2 = TextView(requireContext()).apply {
                text = state.template.action2Display
                textSize = 14f
                setPadding(16, 12, 16, 12)
                setBackgroundColor(state.template.bodyBackground)
                setTextColor(state.template.bodyBodyColor)
            }
            val action3 = TextView(requireContext()).apply {
                text = state.template.action3Display
                textSize = 14f
                setPadding(16, 12, 16, 12)
                setBackgroundColor(state.template.footerBackground)
                setTextColor(state.template.footerBodyColor)
            }
            // Chips appear in add order, action1 first, along the container's orientation.
            actionsContainer.addView(action1)
            actionsContainer.addView(action2)
            actionsContainer.addView(action3)

            // Icon Row
            iconOne.setImageDrawable(state.template.iconDrawable?.let { drawableId ->
                requireContext().getDrawable(drawableId)
            })
            iconLabelText.text = state.template.iconLabelDisplay
            // The params are edited and then assigned back because setting layoutParams requests a
            // new layout, while changing width and height in place does not.
            iconOne.layoutParams = iconOne.layoutParams?.apply {
                width = iconOneWidth
                height = iconOneHeight
            }
            // iconLabelFontSizeSp goes through the textSize setter, which treats the value as sp.
            iconLabelText.textSize = state.template.iconLabelFontSizeSp

            iconTwo.setImageDrawable(state.template.iconDrawable?.let { drawableId ->
                requireContext().getDrawable(drawableId)
            })
            // The caption repeats the label text from iconLabelDisplay.
            iconCaptionText.text = state.template.iconLabelDisplay
            iconTwo.layoutParams = iconTwo.layoutParams?.apply {
                width = iconTwoWidth
                height = iconTwoHeight
            }

            // Icons three to eight show the same drawable as iconOne but keep their own layout
            // sizes.
            iconThree.setImageDrawable(state.template.iconDrawable?.let { drawableId ->
                requireContext().getDrawable(drawableId)
            })
            iconFour.setImageDrawable(state.template.iconDrawable?.let { drawableId ->
                requireContext().getDrawable(drawableId)
            })
            iconFive.setImageDrawable(state.template.iconDrawable?.let { drawableId ->
                requireContext().getDrawable(drawableId)
            })
            iconSix.setImageDrawable(state.template.iconDrawable?.let { drawableId ->
                requireContext().getDrawable(drawableId)
            })
            iconSeven.setImageDrawable(state.template.iconDrawable?.let { drawableId ->
                requireContext().getDrawable(drawableId)
            })
            iconEight.setImageDrawable(state.template.iconDrawable?.let { drawableId ->
                requireContext().getDrawable(drawableId)
            })

            // Badge
            badgeText.text = state.template.badgeTextDisplay

            // Advanced Shapes Binding
            logoImage.load(state.template.logoImagePath) {
                crossfade(true)
                error(R.drawable.img_placeholder)
                placeholder(R.drawable.img_placeholder)
            }
            thumbnailImage.load(state.template.thumbnailImagePath) {
                crossfade(true)
                error(R.drawable.img_placeholder)
                placeholder(R.drawable.img_placeholder)
            }
            emptyStateText.text = state.template.emptyStateTextDisplay
            errorText.text = state.template.errorTextDisplay
            dividerOne.setBackgroundColor(state.template.dividerColor)
            dividerTwo.setBackgroundColor(state.template.dividerColor)
            dividerThree.setBackgroundColor(state.template.dividerColor)
            footerNoteText.text = state.template.footerNoteDisplay

            // Button Row
            button.text = state.template.buttonLabelDisplay
            (button as? MaterialButton)?.apply {
                if (state.template.buttonShowIcon && state.template.buttonIconDrawable != null) {
                    icon = requireContext().getDrawable(state.template.buttonIconDrawable)
                } else {
                    icon = null
                }
            }
            // The listener is replaced on every emission and captures that emission's state, so a
            // tap toasts the label of the most recently bound state.
            button.setOnClickListener {
                Toast.makeText(requireContext(), state.template.buttonLabelDisplay, Toast.LENGTH_SHORT).show()
            }

            // Icon Row
            iconOne.setImageDrawable(state.template.iconDrawable?.let { drawableId ->
                requireContext().getDrawable(drawableId)
            })
            iconLabelText.text = state.template.iconLabelDisplay
            iconTwo.setImageDrawable(state.template.iconDrawable?.let { drawableId ->
                requireContext().getDrawable(drawableId)
            })
            iconCaptionText.text = state.template.iconLabelDisplay

            iconThree.setImageDrawable(state.template.iconDrawable?.let { drawableId ->
                requireContext().getDrawable(drawableId)
            })
            iconFour.setImageDrawable(state.template.iconDrawable?.let { drawableId ->
                requireContext().getDrawable(drawableId)
            })
            iconFive.setImageDrawable(state.template.iconDrawable?.let { drawableId ->
                requireContext().getDrawable(drawableId)
            })
            iconSix.setImageDrawable(state.template.iconDrawable?.let { drawableId ->
                requireContext().getDrawable(drawableId)
            })
            iconSeven.setImageDrawable(state.template.iconDrawable?.let { drawableId ->
                requireContext().getDrawable(drawableId)
            })
            iconEight.setImageDrawable(state.template.iconDrawable?.let { drawableId ->
                requireContext().getDrawable(drawableId)
            })

            // Badge
            badgeText.text = state.template.badgeTextDisplay
        }
    }
}
