/*
 * Runs the invoice-template picker screen: a grid of template cards, a thermal-receipt preview and
 * an A4 preview, switched by a two-button toggle. onViewCreated looks up every view once and
 * passes the same long argument list to applyTemplateSelection, both from each card's listener and
 * from the first settings emission. That method restyles the cards, records selectedTemplate, then
 * calls applyReceiptHeaderDynamicTemplateBinding for the receipt wording and
 * applyCurrencyTotalCalculations for the sample amounts. Shop details and the currency code come
 * from uiState on the activity-scoped SettingsViewModel. The currency field must be set before a
 * selection is applied, because the amount formatting reads it.
 */
package com.oblelin.datafleepos.ui.settings

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.imageview.ShapeableImageView
import app.currency.CurrencyFormatter
import kotlinx.coroutines.launch
import app.settings.ui.SettingsViewModel
import app.util.ReceiptTemplates

/**
 * The layout is inflated through the Fragment constructor, so every view exists by the time
 * onViewCreated runs. The fragment keeps no view references as fields: all views are local to
 * onViewCreated and are handed to the helper methods as parameters.
 */
class InvoiceTemplatesFragment : Fragment(R.layout.fragment_invoice_templates) {
    /**
     * Scoped to the activity through activityViewModels, so this screen shares one
     * SettingsViewModel instance with the other fragments of that activity. Its uiState is read in
     * two ways: collected in onViewCreated, and read once through .value inside
     * applyReceiptHeaderDynamicTemplateBinding.
     */
    val viewModel: SettingsViewModel by activityViewModels()
    /**
     * Holds the name returned by normalizeTemplate for the most recent selection. The save button's
     * toast reads it. Only applyTemplateSelection writes it, so until the first selection it keeps
     * the initial "DEFAULT".
     */
    var selectedTemplate: String = "DEFAULT"
    /**
     * The shop's currency code, copied from settings on every uiState emission.
     * applyCurrencyTotalCalculations reads it to choose the preview currency. Before the first
     * settings arrive it still holds its empty initial value, and that value is passed on to the
     * formatter unchanged.
     */
    private var currency: String = ""

    /**
     * Wires the whole screen in one pass: navigation buttons, the card and toggle listeners, the
     * uiState collector and the save button. The listeners capture the local view variables
     * declared here, so each one works on this view hierarchy only.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back returns to the previous destination and leaves settings untouched.
        view.findViewById<View>(R.id.button_back_templates).setOnClickListener {
            findNavController().popBackStack()
        }

        // Opens the help destination through the navigation graph; the action id must exist in the
        // graph that hosts this fragment.
        view.findViewById<View>(R.id.button_templates_help).setOnClickListener {
            findNavController().navigate(R.id.templatesHelpFragment)
        }

        // Leads to the store profile screen, where the shop name, address, phone and tax fields
        // shown in the previews are presumably edited; changes made there reach this screen only
        // through the uiState collector.
        view.findViewById<View>(R.id.button_manage_store_profile).setOnClickListener {
            findNavController().navigate(R.id.storeScreenFragment)
        }

        // Cards, badges & labels
        val cardDefault = view.findViewById<MaterialCardView>(R.id.card_template_default)
        // cardModern, cardClassic, cardJuiceShop and cardFineDine are looked up and given
        // listeners, but applyTemplateSelection sets all four to GONE on every call. Once the
        // first selection has been applied, they can no longer be tapped.
        val cardModern = view.findViewById<MaterialCardView>(R.id.card_template_modern)
        val cardCompact = view.findViewById<MaterialCardView>(R.id.card_template_compact)
        val cardClassic = view.findViewById<MaterialCardView>(R.id.card_template_classic)
        val cardUS = view.findViewById<MaterialCardView>(R.id.card_template_us)
        val cardEU = view.findViewById<MaterialCardView>(R.id.card_template_eu)
        val cardUAE = view.findViewById<MaterialCardView>(R.id.card_template_uae)
        val cardRestaurant = view.findViewById<MaterialCardView>(R.id.card_template_indian_restaurant)
        val cardJuiceShop = view.findViewById<MaterialCardView>(R.id.card_template_juice_shop)
        val imgJuiceShopCheck = view.findViewById<ImageView>(R.id.badge_check_juice_shop)
        val tvJuiceShopLabel = view.findViewById<TextView>(R.id.label_template_juice_shop)
        val cardCafe = view.findViewById<MaterialCardView>(R.id.card_template_cafe)
        val imgCafeCheck = view.findViewById<ImageView>(R.id.badge_check_cafe)
        val tvCafeLabel = view.findViewById<TextView>(R.id.label_template_cafe)
        val cardFineDine = view.findViewById<MaterialCardView>(R.id.card_template_fine_dine)
        val imgFineDineCheck = view.findViewById<ImageView>(R.id.badge_check_fine_dine)
        val tvFineDineLabel = view.findViewById<TextView>(R.id.label_template_fine_dine)
        val cardQSR = view.findViewById<MaterialCardView>(R.id.card_template_qsr)
        val imgQSRCheck = view.findViewById<ImageView>(R.id.badge_check_qsr)
        val tvQSRLabel = view.findViewById<TextView>(R.id.label_template_qsr)
        // Check badges are shown only on the highlighted card. Only eight badge and label pairs
        // are passed to applyTemplateSelection; the cards it hides have no badge or label
        // argument.
        val imgCheckDefault = view.findViewById<ImageView>(R.id.badge_check_default)
        val imgCheckModern = view.findViewById<ImageView>(R.id.badge_check_modern)
        val imgCheckCompact = view.findViewById<ImageView>(R.id.badge_check_compact)
        val imgCheckClassic = view.findViewById<ImageView>(R.id.badge_check_classic)
        val imgCheckUS = view.findViewById<ImageView>(R.id.badge_check_us)
        val imgCheckEU = view.findViewById<ImageView>(R.id.badge_check_eu)
        val imgCheckUAE = view.findViewById<ImageView>(R.id.badge_check_uae)
        val imgCheckRestaurant = view.findViewById<ImageView>(R.id.badge_check_indian_restaurant)
        // Labels switch between the active and inactive text colour and between bold and normal
        // weight, in step with their card's highlight.
        val tvDefaultLabel = view.findViewById<TextView>(R.id.label_template_default)
        val tvModernLabel = view.findViewById<TextView>(R.id.label_template_modern)
        val tvCompactLabel = view.findViewById<TextView>(R.id.label_template_compact)
        val tvClassicLabel = view.findViewById<TextView>(R.id.label_template_classic)
        val tvUSLabel = view.findViewById<TextView>(R.id.label_template_us)
        val tvEULabel = view.findViewById<TextView>(R.id.label_template_eu)
        val tvUAELabel = view.findViewById<TextView>(R.id.label_template_uae)
        val tvRestaurantLabel = view.findViewById<TextView>(R.id.label_template_indian_restaurant)

        // EU thumb text elements
        val thumbEuShopName = view.findViewById<TextView>(R.id.thumb_eu_shop_name)
        val thumbEuTitle = view.findViewById<TextView>(R.id.thumb_eu_title)
        val thumbEuTaxLabel = view.findViewById<TextView>(R.id.thumb_eu_tax_label)
        val thumbEuNetAmt = view.findViewById<TextView>(R.id.thumb_eu_net_amt)
        val thumbEuTaxAmt = view.findViewById<TextView>(R.id.thumb_eu_tax_amt)
        val thumbEuTotalAmt = view.findViewById<TextView>(R.id.thumb_eu_total_amt)

        // Indian restaurant thumb elements
        val thumbRestShopName = view.findViewById<TextView>(R.id.thumb_rest_shop_name)
        val thumbRestLine1 = view.findViewById<TextView>(R.id.thumb_rest_line1)
        val thumbRestLine2 = view.findViewById<TextView>(R.id.thumb_rest_line2)

        // Cafe thumb elements
        val thumbCafeShopName = view.findViewById<TextView>(R.id.thumb_cafe_shop_name)
        val thumbCafeSubtitle = view.findViewById<TextView>(R.id.thumb_cafe_subtitle)
        val thumbCafeItemName = view.findViewById<TextView>(R.id.thumb_cafe_item_name)
        val thumbCafeItemPrice = view.findViewById<TextView>(R.id.thumb_cafe_item_price)
        val thumbCafeTotal = view.findViewById<TextView>(R.id.thumb_cafe_total)

        // Preview cards & Layouts
        val receiptLayout = view.findViewById<View>(R.id.layout_receipt_preview)
        // The receipt layout and this A4 layout are shown one at a time; applyToggleState sets one
        // to VISIBLE and the other to GONE.
        val a4Layout = view.findViewById<View>(R.id.layout_a4_preview)
        // Its padding is rewritten on every template change, so each template branch must set it
        // explicitly to avoid keeping the previous template's spacing.
        val receiptBodyContainer = view.findViewById<LinearLayout>(R.id.receipt_body_container)

        // Receipt thermal preview text elements
        val tvPreviewLogo = view.findViewById<ShapeableImageView>(R.id.preview_shop_logo)
        // Shop name, tagline and address are filled from settings on every emission and are not
        // template-specific; the tax id and contact lines below depend on both settings and the
        // template.
        val tvReceiptShopName = view.findViewById<TextView>(R.id.preview_shop_name)
        val tvReceiptTagline = view.findViewById<TextView>(R.id.preview_shop_tagline)
        val tvReceiptAddress = view.findViewById<TextView>(R.id.preview_shop_address)
        val tvReceiptContact = view.findViewById<TextView>(R.id.preview_shop_contact)
        // Shown or hidden by applyReceiptHeaderDynamicTemplateBinding according to
        // settings.printTaxIdEnabled, whether the tax id is blank and the regional label rules.
        val tvReceiptTaxId = view.findViewById<TextView>(R.id.preview_tax_id)

        // Title and meta line carry each template's wording. They are typed as nullable where they
        // are passed on, so the helpers use safe calls on them.
        val tvReceiptHeaderTitle = view.findViewById<TextView>(R.id.preview_invoice_title)
        val tvReceiptHeaderMeta = view.findViewById<TextView>(R.id.preview_meta_line)

        val dividerPreview1 = view.findViewById<View>(R.id.preview_divider_1)
        val tableHeaderPreview = view.findViewById<View>(R.id.preview_table_header)
        val dividerPreview2 = view.findViewById<View>(R.id.preview_divider_2)

        // Item rate and price views get the same formatted strings from
        // applyCurrencyTotalCalculations; the quantity views are not written by this code.
        val tvItem1Name = view.findViewById<TextView>(R.id.preview_item_1_name)
        val tvItem1Qty = view.findViewById<TextView>(R.id.preview_item_1_qty)
        val tvItem1Rate = view.findViewById<TextView>(R.id.preview_item_1_rate)
        val tvItem1Price = view.findViewById<TextView>(R.id.preview_item_1_price)

        val tvItem2Name = view.findViewById<TextView>(R.id.preview_item_2_name)
        val tvItem2Qty = view.findViewById<TextView>(R.id.preview_item_2_qty)
        val tvItem2Rate = view.findViewById<TextView>(R.id.preview_item_2_rate)
        val tvItem2Price = view.findViewById<TextView>(R.id.preview_item_2_price)

        val dividerPreview3 = view.findViewById<View>(R.id.preview_divider_3)

        // Total-quantity, grand-total and payment-mode rows are set to VISIBLE by every template
        // branch, so a template has no way to hide them here.
        val rowTotalQty = view.findViewById<View>(R.id.preview_row_total_qty)
        val tvReceiptTotalQty = view.findViewById<TextView>(R.id.preview_val_total_qty)

        val rowGrandTotal = view.findViewById<View>(R.id.preview_row_grand_total)
        val lblTotal = view.findViewById<TextView>(R.id.preview_lbl_grand_total)
        val tvTotal = view.findViewById<TextView>(R.id.preview_val_total)

        val rowPaymentMode = view.findViewById<View>(R.id.preview_row_payment_mode)
        val tvPaymentMode = view.findViewById<TextView>(R.id.preview_val_payment_mode)

        val dividerPreview4 = view.findViewById<View>(R.id.preview_divider_4)
        // Footer text is fully replaced by each template branch, so the text set in the layout is
        // not kept after the first selection.
        val tvFooterMain = view.findViewById<TextView>(R.id.preview_footer_text)

        // The serrated edges are hidden for the COMPACT template and the three EU templates, and
        // shown for all others.
        val serratedTop = view.findViewById<ImageView>(R.id.preview_serrated_top)
        val serratedBottom = view.findViewById<ImageView>(R.id.preview_serrated_bottom)

        // A4 elements
        val a4ShopName = view.findViewById<TextView>(R.id.a4_shop_name)
        // The A4 preview gets the shop name and an "address | phone" line from settings, plus the
        // same sample amounts as the receipt preview.
        val a4ShopDetails = view.findViewById<TextView>(R.id.a4_shop_details)
        val a4Item1Price = view.findViewById<TextView>(R.id.a4_item_1_price)
        val a4Item2Price = view.findViewById<TextView>(R.id.a4_item_2_price)
        val a4Subtotal = view.findViewById<TextView>(R.id.a4_val_subtotal)
        val a4Tax = view.findViewById<TextView>(R.id.a4_val_tax)
        val a4Total = view.findViewById<TextView>(R.id.a4_val_total)

        // These two TextViews act as a segmented control; applyToggleState restyles both on every
        // tap.
        val btnToggleReceipt = view.findViewById<TextView>(R.id.btn_toggle_receipt)
        val btnToggleA4 = view.findViewById<TextView>(R.id.btn_toggle_a4)

        // colorReceipt and colorTextActive are parsed from the same literal. They serve as the
        // active card stroke and the active label colour.
        val colorReceipt = Color.parseColor("#EA580C")
        // Inactive card stroke colour. It is resolved from a theme colour resource, so it follows
        // the app's colour resources rather than a literal.
        val colorContainerBg = ContextCompat.getColor(requireContext(), R.color.color_outline)
        val colorTextActive = Color.parseColor("#EA580C")
        // Inactive label colour, also resolved from a resource through requireContext, which is
        // valid here because the fragment is attached during onViewCreated.
        val colorTextInactive = ContextCompat.getColor(requireContext(), R.color.color_on_surface_variant)

        // Card click listeners
        cardDefault.setOnClickListener {
            // Every card listener passes the same argument list in the same order, in groups: the
            // twelve cards, eight badges, eight labels, four colours, the receipt layout views,
            // the receipt amount views and the A4 amount views. Only the first string differs. Any
            // new card must be added to every one of these calls and to the parameter list.
            applyTemplateSelection("DEFAULT", cardDefault, cardModern, cardCompact, cardClassic, cardUS, cardEU, cardUAE, cardRestaurant, cardJuiceShop, cardCafe, cardFineDine, cardQSR,
                imgCheckDefault, imgCheckCompact, imgCheckUS, imgCheckEU, imgCheckUAE, imgCheckRestaurant, imgCafeCheck, imgQSRCheck,
                tvDefaultLabel, tvCompactLabel, tvUSLabel, tvEULabel, tvUAELabel, tvRestaurantLabel, tvCafeLabel, tvQSRLabel,
                colorReceipt, colorContainerBg, colorTextActive, colorTextInactive,
                serratedTop, serratedBottom, tvReceiptHeaderTitle, tvReceiptHeaderMeta, tableHeaderPreview, rowTotalQty, rowPaymentMode, lblTotal, tvFooterMain, receiptBodyContainer, tvReceiptTaxId, tvReceiptContact,
                tvItem1Rate, tvItem1Price, tvItem2Rate, tvItem2Price, tvTotal,
                a4Item1Price, a4Item2Price, a4Subtotal, a4Tax, a4Total)
        }

        cardModern.setOnClickListener {
            // "MODERN" passes through normalizeTemplate like any other name, which folds it into
            // "DEFAULT", so the default card lights.
            applyTemplateSelection("MODERN", cardDefault, cardModern, cardCompact, cardClassic, cardUS, cardEU, cardUAE, cardRestaurant, cardJuiceShop, cardCafe, cardFineDine, cardQSR,
                imgCheckDefault, imgCheckCompact, imgCheckUS, imgCheckEU, imgCheckUAE, imgCheckRestaurant, imgCafeCheck, imgQSRCheck,
                tvDefaultLabel, tvCompactLabel, tvUSLabel, tvEULabel, tvUAELabel, tvRestaurantLabel, tvCafeLabel, tvQSRLabel,
                colorReceipt, colorContainerBg, colorTextActive, colorTextInactive,
                serratedTop, serratedBottom, tvReceiptHeaderTitle, tvReceiptHeaderMeta, tableHeaderPreview, rowTotalQty, rowPaymentMode, lblTotal, tvFooterMain, receiptBodyContainer, tvReceiptTaxId, tvReceiptContact,
                tvItem1Rate, tvItem1Price, tvItem2Rate, tvItem2Price, tvTotal,
                a4Item1Price, a4Item2Price, a4Subtotal, a4Tax, a4Total)
        }

        cardCompact.setOnClickListener {
            applyTemplateSelection("COMPACT", cardDefault, cardModern, cardCompact, cardClassic, cardUS, cardEU, cardUAE, cardRestaurant, cardJuiceShop, cardCafe, cardFineDine, cardQSR,
                imgCheckDefault, imgCheckCompact, imgCheckUS, imgCheckEU, imgCheckUAE, imgCheckRestaurant, imgCafeCheck, imgQSRCheck,
                tvDefaultLabel, tvCompactLabel, tvUSLabel, tvEULabel, tvUAELabel, tvRestaurantLabel, tvCafeLabel, tvQSRLabel,
                colorReceipt, colorContainerBg, colorTextActive, colorTextInactive,
                serratedTop, serratedBottom, tvReceiptHeaderTitle, tvReceiptHeaderMeta, tableHeaderPreview, rowTotalQty, rowPaymentMode, lblTotal, tvFooterMain, receiptBodyContainer, tvReceiptTaxId, tvReceiptContact,
                tvItem1Rate, tvItem1Price, tvItem2Rate, tvItem2Price, tvTotal,
                a4Item1Price, a4Item2Price, a4Subtotal, a4Tax, a4Total)
        }

        cardClassic.setOnClickListener {
            // Same as MODERN: this card is hidden on the first selection, so its listener is
            // reachable only before any settings emission arrives.
            applyTemplateSelection("CLASSIC", cardDefault, cardModern, cardCompact, cardClassic, cardUS, cardEU, cardUAE, cardRestaurant, cardJuiceShop, cardCafe, cardFineDine, cardQSR,
                imgCheckDefault, imgCheckCompact, imgCheckUS, imgCheckEU, imgCheckUAE, imgCheckRestaurant, imgCafeCheck, imgQSRCheck,
                tvDefaultLabel, tvCompactLabel, tvUSLabel, tvEULabel, tvUAELabel, tvRestaurantLabel, tvCafeLabel, tvQSRLabel,
                colorReceipt, colorContainerBg, colorTextActive, colorTextInactive,
                serratedTop, serratedBottom, tvReceiptHeaderTitle, tvReceiptHeaderMeta, tableHeaderPreview, rowTotalQty, rowPaymentMode, lblTotal, tvFooterMain, receiptBodyContainer, tvReceiptTaxId, tvReceiptContact,
                tvItem1Rate, tvItem1Price, tvItem2Rate, tvItem2Price, tvTotal,
                a4Item1Price, a4Item2Price, a4Subtotal, a4Tax, a4Total)
        }

        cardUS.setOnClickListener {
            applyTemplateSelection("US", cardDefault, cardModern, cardCompact, cardClassic, cardUS, cardEU, cardUAE, cardRestaurant, cardJuiceShop, cardCafe, cardFineDine, cardQSR,
                imgCheckDefault, imgCheckCompact, imgCheckUS, imgCheckEU, imgCheckUAE, imgCheckRestaurant, imgCafeCheck, imgQSRCheck,
                tvDefaultLabel, tvCompactLabel, tvUSLabel, tvEULabel, tvUAELabel, tvRestaurantLabel, tvCafeLabel, tvQSRLabel,
                colorReceipt, colorContainerBg, colorTextActive, colorTextInactive,
                serratedTop, serratedBottom, tvReceiptHeaderTitle, tvReceiptHeaderMeta, tableHeaderPreview, rowTotalQty, rowPaymentMode, lblTotal, tvFooterMain, receiptBodyContainer, tvReceiptTaxId, tvReceiptContact,
                tvItem1Rate, tvItem1Price, tvItem2Rate, tvItem2Price, tvTotal,
                a4Item1Price, a4Item2Price, a4Subtotal, a4Tax, a4Total)
        }

        cardEU.setOnClickListener {
            applyTemplateSelection("EU", cardDefault, cardModern, cardCompact, cardClassic, cardUS, cardEU, cardUAE, cardRestaurant, cardJuiceShop, cardCafe, cardFineDine, cardQSR,
                imgCheckDefault, imgCheckCompact, imgCheckUS, imgCheckEU, imgCheckUAE, imgCheckRestaurant, imgCafeCheck, imgQSRCheck,
                tvDefaultLabel, tvCompactLabel, tvUSLabel, tvEULabel, tvUAELabel, tvRestaurantLabel, tvCafeLabel, tvQSRLabel,
                colorReceipt, colorContainerBg, colorTextActive, colorTextInactive,
                serratedTop, serratedBottom, tvReceiptHeaderTitle, tvReceiptHeaderMeta, tableHeaderPreview, rowTotalQty, rowPaymentMode, lblTotal, tvFooterMain, receiptBodyContainer, tvReceiptTaxId, tvReceiptContact,
                tvItem1Rate, tvItem1Price, tvItem2Rate, tvItem2Price, tvTotal,
                a4Item1Price, a4Item2Price, a4Subtotal, a4Tax, a4Total)
        }

        cardUAE.setOnClickListener {
            applyTemplateSelection("UAE", cardDefault, cardModern, cardCompact, cardClassic, cardUS, cardEU, cardUAE, cardRestaurant, cardJuiceShop, cardCafe, cardFineDine, cardQSR,
                imgCheckDefault, imgCheckCompact, imgCheckUS, imgCheckEU, imgCheckUAE, imgCheckRestaurant, imgCafeCheck, imgQSRCheck,
                tvDefaultLabel, tvCompactLabel, tvUSLabel, tvEULabel, tvUAELabel, tvRestaurantLabel, tvCafeLabel, tvQSRLabel,
                colorReceipt, colorContainerBg, colorTextActive, colorTextInactive,
                serratedTop, serratedBottom, tvReceiptHeaderTitle, tvReceiptHeaderMeta, tableHeaderPreview, rowTotalQty, rowPaymentMode, lblTotal, tvFooterMain, receiptBodyContainer, tvReceiptTaxId, tvReceiptContact,
                tvItem1Rate, tvItem1Price, tvItem2Rate, tvItem2Price, tvTotal,
                a4Item1Price, a4Item2Price, a4Subtotal, a4Tax, a4Total)
        }

        cardRestaurant.setOnClickListener {
            // Highlights the restaurant card. That card also lights for "US_RESTAURANT",
            // "EU_RESTAURANT" and "UAE_RESTAURANT", because isRestaurant checks all four names.
            applyTemplateSelection("RESTAURANT_DINE_IN", cardDefault, cardModern, cardCompact, cardClassic, cardUS, cardEU, cardUAE, cardRestaurant, cardJuiceShop, cardCafe, cardFineDine, cardQSR,
                imgCheckDefault, imgCheckCompact, imgCheckUS, imgCheckEU, imgCheckUAE, imgCheckRestaurant, imgCafeCheck, imgQSRCheck,
                tvDefaultLabel, tvCompactLabel, tvUSLabel, tvEULabel, tvUAELabel, tvRestaurantLabel, tvCafeLabel, tvQSRLabel,
                colorReceipt, colorContainerBg, colorTextActive, colorTextInactive,
                serratedTop, serratedBottom, tvReceiptHeaderTitle, tvReceiptHeaderMeta, tableHeaderPreview, rowTotalQty, rowPaymentMode, lblTotal, tvFooterMain, receiptBodyContainer, tvReceiptTaxId, tvReceiptContact,
                tvItem1Rate, tvItem1Price, tvItem2Rate, tvItem2Price, tvTotal,
                a4Item1Price, a4Item2Price, a4Subtotal, a4Tax, a4Total)
        }

        cardJuiceShop.setOnClickListener {
            // The juice-shop card is hidden by every selection, so this listener runs only if it
            // is tapped before the first settings emission.
            applyTemplateSelection("JUICE_SHOP", cardDefault, cardModern, cardCompact, cardClassic, cardUS, cardEU, cardUAE, cardRestaurant, cardJuiceShop, cardCafe, cardFineDine, cardQSR,
                imgCheckDefault, imgCheckCompact, imgCheckUS, imgCheckEU, imgCheckUAE, imgCheckRestaurant, imgCafeCheck, imgQSRCheck,
                tvDefaultLabel, tvCompactLabel, tvUSLabel, tvEULabel, tvUAELabel, tvRestaurantLabel, tvCafeLabel, tvQSRLabel,
                colorReceipt, colorContainerBg, colorTextActive, colorTextInactive,
                serratedTop, serratedBottom, tvReceiptHeaderTitle, tvReceiptHeaderMeta, tableHeaderPreview, rowTotalQty, rowPaymentMode, lblTotal, tvFooterMain, receiptBodyContainer, tvReceiptTaxId, tvReceiptContact,
                tvItem1Rate, tvItem1Price, tvItem2Rate, tvItem2Price, tvTotal,
                a4Item1Price, a4Item2Price, a4Subtotal, a4Tax, a4Total)
        }

        cardCafe.setOnClickListener {
            // Highlights the cafe card, which also lights for the "US_CAFE", "EU_CAFE" and
            // "UAE_CAFE" mapped names.
            applyTemplateSelection("CAFE_QUICK", cardDefault, cardModern, cardCompact, cardClassic, cardUS, cardEU, cardUAE, cardRestaurant, cardJuiceShop, cardCafe, cardFineDine, cardQSR,
                imgCheckDefault, imgCheckCompact, imgCheckUS, imgCheckEU, imgCheckUAE, imgCheckRestaurant, imgCafeCheck, imgQSRCheck,
                tvDefaultLabel, tvCompactLabel, tvUSLabel, tvEULabel, tvUAELabel, tvRestaurantLabel, tvCafeLabel, tvQSRLabel,
                colorReceipt, colorContainerBg, colorTextActive, colorTextInactive,
                serratedTop, serratedBottom, tvReceiptHeaderTitle, tvReceiptHeaderMeta, tableHeaderPreview, rowTotalQty, rowPaymentMode, lblTotal, tvFooterMain, receiptBodyContainer, tvReceiptTaxId, tvReceiptContact,
                tvItem1Rate, tvItem1Price, tvItem2Rate, tvItem2Price, tvTotal,
                a4Item1Price, a4Item2Price, a4Subtotal, a4Tax, a4Total)
        }

        cardFineDine.setOnClickListener {
            // The fine-dine card is always hidden after a selection has been applied, so this call
            // is reachable only before the first settings emission.
            applyTemplateSelection("FINE_DINE_CHEF", cardDefault, cardModern, cardCompact, cardClassic, cardUS, cardEU, cardUAE, cardRestaurant, cardJuiceShop, cardCafe, cardFineDine, cardQSR,
                imgCheckDefault, imgCheckCompact, imgCheckUS, imgCheckEU, imgCheckUAE, imgCheckRestaurant, imgCafeCheck, imgQSRCheck,
                tvDefaultLabel, tvCompactLabel, tvUSLabel, tvEULabel, tvUAELabel, tvRestaurantLabel, tvCafeLabel, tvQSRLabel,
                colorReceipt, colorContainerBg, colorTextActive, colorTextInactive,
                serratedTop, serratedBottom, tvReceiptHeaderTitle, tvReceiptHeaderMeta, tableHeaderPreview, rowTotalQty, rowPaymentMode, lblTotal, tvFooterMain, receiptBodyContainer, tvReceiptTaxId, tvReceiptContact,
                tvItem1Rate, tvItem1Price, tvItem2Rate, tvItem2Price, tvTotal,
                a4Item1Price, a4Item2Price, a4Subtotal, a4Tax, a4Total)
        }

        cardQSR.setOnClickListener {
            // QSR gets its own token-style header in the receipt binding, with the default padding
            // and serrated edges.
            applyTemplateSelection("QSR", cardDefault, cardModern, cardCompact, cardClassic, cardUS, cardEU, cardUAE, cardRestaurant, cardJuiceShop, cardCafe, cardFineDine, cardQSR,
                imgCheckDefault, imgCheckCompact, imgCheckUS, imgCheckEU, imgCheckUAE, imgCheckRestaurant, imgCafeCheck, imgQSRCheck,
                tvDefaultLabel, tvCompactLabel, tvUSLabel, tvEULabel, tvUAELabel, tvRestaurantLabel, tvCafeLabel, tvQSRLabel,
                colorReceipt, colorContainerBg, colorTextActive, colorTextInactive,
                serratedTop, serratedBottom, tvReceiptHeaderTitle, tvReceiptHeaderMeta, tableHeaderPreview, rowTotalQty, rowPaymentMode, lblTotal, tvFooterMain, receiptBodyContainer, tvReceiptTaxId, tvReceiptContact,
                tvItem1Rate, tvItem1Price, tvItem2Rate, tvItem2Price, tvTotal,
                a4Item1Price, a4Item2Price, a4Subtotal, a4Tax, a4Total)
        }

        // Toggle listeners
        btnToggleReceipt.setOnClickListener {
            // Passing false makes the receipt button active, shows receiptLayout and hides
            // a4Layout. The A4 button is passed first as toggleA in both calls.
            applyToggleState(btnToggleA4, colorTextActive, btnToggleReceipt, receiptLayout, a4Layout, false)
        }

        btnToggleA4.setOnClickListener {
            // Passing true makes the A4 button (toggleA) active, hides receiptLayout (layoutA) and
            // shows a4Layout (layoutB).
            applyToggleState(btnToggleA4, colorTextActive, btnToggleReceipt, receiptLayout, a4Layout, true)
        }

        // Reactive binding of shop profile & live totals based on the active currency from the ViewModel
        var isFirstLoad = true
        // Launched in the view lifecycle scope, so collection stops when the fragment's view is
        // destroyed and restarts with a fresh isFirstLoad when the view is recreated.
        viewLifecycleOwner.lifecycleScope.launch {
            // Emissions with null settings are skipped entirely, so nothing here is filled until
            // settings exist.
            viewModel.uiState.collect { state ->
                state.settings?.let { settings ->
                    currency = settings.currencyCode

                    // Fixed sample amounts for the thumbnails, formatted in the shop's own
                    // currency: 12500 net plus 2250 tax gives the 14750 total. They are recomputed
                    // on every emission, so a currency change updates the thumbnails at once.
                    val netFormatted = CurrencyFormatter.formatMoney(12500.0, currency)
                    val taxFormatted = CurrencyFormatter.formatMoney(2250.0, currency)
                    val totalFormatted = CurrencyFormatter.formatMoney(14750.0, currency)

                    // Direct assignment without a safe call, so this view must exist in the
                    // layout; the tagline and address use safe calls instead.
                    tvReceiptShopName.text = settings.shopName
                    tvReceiptTagline?.text = settings.tagline
                    tvReceiptAddress?.text = settings.streetAddress

                    a4ShopName.text = settings.shopName
                    // Joined as "address | phone" with no check for blanks, so an empty field
                    // still leaves the " | " separator.
                    a4ShopDetails.text = "${settings.streetAddress} | ${settings.contactPhone}"

                    // Thumbnail views are written with safe calls; the EU title and tax-label
                    // thumbnails are looked up above but are not written here.
                    thumbEuShopName?.text = settings.shopName
                    thumbEuNetAmt?.text = netFormatted
                    thumbEuTaxAmt?.text = taxFormatted
                    thumbEuTotalAmt?.text = totalFormatted
                    thumbRestShopName?.text = settings.shopName
                    thumbCafeShopName?.text = settings.shopName
                    thumbCafeTotal?.text = totalFormatted

                    // Highlight the saved template once the first settings arrive
                    if (isFirstLoad) {
                        // Cleared before applyTemplateSelection runs, so the saved template is
                        // applied only on the first non-null settings. Later emissions, such as a
                        // currency change, do not override a card the user has since tapped; the
                        // new currency reaches the receipt and A4 amounts only on the next
                        // selection.
                        isFirstLoad = false
                        // The saved settings.invoiceTemplate is applied with the same
                        // argument list as the card listeners. It runs after currency has been
                        // assigned above, so the first preview amounts use the loaded currency
                        // rather than the empty initial value.
                        applyTemplateSelection(settings.invoiceTemplate, cardDefault, cardModern, cardCompact, cardClassic, cardUS, cardEU, cardUAE, cardRestaurant, cardJuiceShop, cardCafe, cardFineDine, cardQSR,
                            imgCheckDefault, imgCheckCompact, imgCheckUS, imgCheckEU, imgCheckUAE, imgCheckRestaurant, imgCafeCheck, imgQSRCheck,
                            tvDefaultLabel, tvCompactLabel, tvUSLabel, tvEULabel, tvUAELabel, tvRestaurantLabel, tvCafeLabel, tvQSRLabel,
                            colorReceipt, colorContainerBg, colorTextActive, colorTextInactive,
                            serratedTop, serratedBottom, tvReceiptHeaderTitle, tvReceiptHeaderMeta, tableHeaderPreview, rowTotalQty, rowPaymentMode, lblTotal, tvFooterMain, receiptBodyContainer, tvReceiptTaxId, tvReceiptContact,
                            tvItem1Rate, tvItem1Price, tvItem2Rate, tvItem2Price, tvTotal,
                            a4Item1Price, a4Item2Price, a4Subtotal, a4Tax, a4Total)
                    }
                }
            }
        }

        // --- SAVE BUTTON ---
        view.findViewById<MaterialButton>(R.id.button_save_template).setOnClickListener {
            // Stores selectedTemplate, the mapped name of the last applied selection, as the
            // receipt template, shows it and leaves the screen.
            val template = selectedTemplate
            viewModel.updateSettings { it.copy(invoiceTemplate = template) }
            Toast.makeText(context, "✓ $selectedTemplate template saved", Toast.LENGTH_SHORT).show()
            findNavController().popBackStack()
        }

        // --- GET PRINTWEDGE BUTTON ---
        view.findViewById<View>(R.id.btn_get_printwedge).setOnClickListener {
            // Navigates to btrintFragment by destination id; the id must exist in the hosting
            // navigation graph.
            findNavController().navigate(R.id.btrintFragment)
        }

    }

    /**
     * Styles a two-button segmented control and shows exactly one of two layouts. isAActive true
     * gives toggleA the active background, colorA and bold text, and shows layoutB while hiding
     * layoutA. false does the mirror image. The caller relies on this crossed pairing: toggleA is
     * the A4 button and layoutA is the receipt layout.
     */
    fun applyToggleState(
        toggleA: TextView,
        colorA: Int,
        toggleB: TextView,
        layoutA: View,
        layoutB: View,
        isAActive: Boolean
    ) {
        // Each branch sets background, text colour, weight and visibility on both sides, so the
        // result does not depend on the state left by the previous tap.
        if (isAActive) {
            toggleA.setBackgroundResource(R.drawable.bg_segmented_toggle_active)
            toggleA.setTextColor(colorA)
            toggleA.setTypeface(null, android.graphics.Typeface.BOLD)
            // The inactive button gets a transparent background and a fixed parsed grey-like
            // literal, not the resource-based colorTextInactive used for card labels.
            toggleB.setBackgroundColor(Color.TRANSPARENT)
            toggleB.setTextColor(Color.parseColor("#6B7280"))
            toggleB.setTypeface(null, android.graphics.Typeface.NORMAL)
            // GONE rather than INVISIBLE, so the hidden preview takes no space in its parent.
            layoutA.visibility = View.GONE
            layoutB.visibility = View.VISIBLE
        } else {
            toggleB.setBackgroundResource(R.drawable.bg_segmented_toggle_active)
            toggleB.setTextColor(colorA)
            toggleB.setTypeface(null, android.graphics.Typeface.BOLD)
            toggleA.setBackgroundColor(Color.TRANSPARENT)
            toggleA.setTextColor(Color.parseColor("#6B7280"))
            toggleA.setTypeface(null, android.graphics.Typeface.NORMAL)
            layoutA.visibility = View.VISIBLE
            layoutB.visibility = View.GONE
        }
    }

    /**
     * Applies one template choice to the whole screen. It maps the name, stores it in
     * selectedTemplate, restyles each visible card with a stroke width of 4 or 2, the active or
     * inactive stroke colour, elevation 4 or 1, its badge and its label, and hides the four unused
     * cards. It then delegates the receipt wording and the amounts. Duplicate calls with the same
     * name give the same result, since every property is set, not toggled.
     */
    private fun applyTemplateSelection(
        template: String,
        cardDefault: MaterialCardView,
        cardModern: MaterialCardView,
        cardCompact: MaterialCardView,
        cardClassic: MaterialCardView,
        cardUS: MaterialCardView,
        cardEU: MaterialCardView,
        cardUAE: MaterialCardView,
        cardRestaurant: MaterialCardView,
        cardJuiceShop: MaterialCardView,
        cardCafe: MaterialCardView,
        cardFineDine: MaterialCardView,
        cardQSR: MaterialCardView,
        imgDefault: ImageView,
        imgCompact: ImageView,
        imgUS: ImageView,
        imgEU: ImageView,
        imgUAE: ImageView,
        imgRestaurant: ImageView,
        imgCafe: ImageView,
        imgQSR: ImageView,
        tvDefault: TextView,
        tvCompact: TextView,
        tvUS: TextView,
        tvEU: TextView,
        tvUAE: TextView,
        tvRestaurant: TextView,
        tvCafe: TextView,
        tvQSR: TextView,
        colorActiveOuter: Int,
        colorInactiveOuter: Int,
        colorTextActive: Int,
        colorTextInactive: Int,
        serratedTop: ImageView,
        serratedBottom: ImageView,
        tvReceiptHeaderTitle: TextView?,
        tvReceiptHeaderMeta: TextView?,
        tableHeaderPreview: View?,
        rowTotalQty: View?,
        rowPaymentMode: View?,
        lblTotal: TextView?,
        tvFooterMain: TextView?,
        receiptBodyContainer: LinearLayout,
        tvReceiptTaxId: TextView?,
        tvReceiptContact: TextView?,
        tvItem1Rate: TextView?,
        tvItem1Price: TextView?,
        tvItem2Rate: TextView?,
        tvItem2Price: TextView?,
        tvTotal: TextView?,
        a4Item1Price: TextView,
        a4Item2Price: TextView,
        a4Subtotal: TextView,
        a4Tax: TextView,
        a4Total: TextView
    ) {
        // All comparisons below use the mapped value, never the raw argument, so a name that
        // normalizeTemplate turns into another one is highlighted as the name it returns.
        val mapped = ReceiptTemplates.normalizeTemplate(template)
        // Recorded before any view work, so the save toast reflects this selection even if a later
        // step throws.
        selectedTemplate = mapped

        // Each card's active flag is a plain equality or list test on mapped; nothing enforces
        // that only one is true, but the tested names here do not overlap.
        val isDefault = (mapped == "DEFAULT")
        // Stroke width and elevation are raw pixel values passed to MaterialCardView, not dp, so
        // they look thinner on denser screens.
        cardDefault.strokeWidth = if (isDefault) 4 else 2
        cardDefault.strokeColor = if (isDefault) colorActiveOuter else colorInactiveOuter
        cardDefault.cardElevation = if (isDefault) 4f else 1f
        // GONE removes the badge from layout, so an inactive card takes no space for its check
        // mark.
        imgDefault.visibility = if (isDefault) View.VISIBLE else View.GONE
        tvDefault.setTextColor(if (isDefault) colorTextActive else colorTextInactive)
        tvDefault.setTypeface(null, if (isDefault) android.graphics.Typeface.BOLD else android.graphics.Typeface.NORMAL)

        // Hidden on every call regardless of mapped, so this card never shows once any selection
        // has run.
        cardModern.visibility = View.GONE

        // COMPACT is highlighted only on an exact match; the receipt binding gives it smaller
        // padding and no serrated edges.
        val isCompact = (mapped == "COMPACT")
        cardCompact.strokeWidth = if (isCompact) 4 else 2
        cardCompact.strokeColor = if (isCompact) colorActiveOuter else colorInactiveOuter
        cardCompact.cardElevation = if (isCompact) 4f else 1f
        imgCompact.visibility = if (isCompact) View.VISIBLE else View.GONE
        tvCompact.setTextColor(if (isCompact) colorTextActive else colorTextInactive)
        tvCompact.setTypeface(null, if (isCompact) android.graphics.Typeface.BOLD else android.graphics.Typeface.NORMAL)

        cardClassic.visibility = View.GONE

        // Only the exact name "US" lights this card; "US_CAFE" lights the cafe card and
        // "US_RESTAURANT" lights the restaurant card, even though the receipt binding styles all
        // three as US.
        val isUS = (mapped == "US")
        cardUS.strokeWidth = if (isUS) 4 else 2
        cardUS.strokeColor = if (isUS) colorActiveOuter else colorInactiveOuter
        cardUS.cardElevation = if (isUS) 4f else 1f
        imgUS.visibility = if (isUS) View.VISIBLE else View.GONE
        tvUS.setTextColor(if (isUS) colorTextActive else colorTextInactive)
        tvUS.setTypeface(null, if (isUS) android.graphics.Typeface.BOLD else android.graphics.Typeface.NORMAL)

        // Exact match only. For example, mapped "EU_CAFE" gives isEU false here but isCafe true
        // below, so the cafe card is highlighted while the receipt still gets EU wording.
        val isEU = (mapped == "EU")
        cardEU.strokeWidth = if (isEU) 4 else 2
        cardEU.strokeColor = if (isEU) colorActiveOuter else colorInactiveOuter
        cardEU.cardElevation = if (isEU) 4f else 1f
        imgEU.visibility = if (isEU) View.VISIBLE else View.GONE
        tvEU.setTextColor(if (isEU) colorTextActive else colorTextInactive)
        tvEU.setTypeface(null, if (isEU) android.graphics.Typeface.BOLD else android.graphics.Typeface.NORMAL)

        // Groups the generic dine-in name with the three regional restaurant names, so one card
        // stands for all four receipt variants.
        val isRestaurant = mapped in listOf("RESTAURANT_DINE_IN", "US_RESTAURANT", "EU_RESTAURANT", "UAE_RESTAURANT")
        cardRestaurant.strokeWidth = if (isRestaurant) 4 else 2
        cardRestaurant.strokeColor = if (isRestaurant) colorActiveOuter else colorInactiveOuter
        cardRestaurant.cardElevation = if (isRestaurant) 4f else 1f
        imgRestaurant.visibility = if (isRestaurant) View.VISIBLE else View.GONE
        tvRestaurant.setTextColor(if (isRestaurant) colorTextActive else colorTextInactive)
        tvRestaurant.setTypeface(null, if (isRestaurant) android.graphics.Typeface.BOLD else android.graphics.Typeface.NORMAL)

        // Exact match on "UAE"; the regional cafe and restaurant names light their own group cards
        // instead.
        val isUAEActive = mapped == "UAE"
        cardUAE.strokeWidth = if (isUAEActive) 4 else 2
        cardUAE.strokeColor = if (isUAEActive) colorActiveOuter else colorInactiveOuter
        cardUAE.cardElevation = if (isUAEActive) 4f else 1f
        imgUAE.visibility = if (isUAEActive) View.VISIBLE else View.GONE
        tvUAE.setTextColor(if (isUAEActive) colorTextActive else colorTextInactive)
        tvUAE.setTypeface(null, if (isUAEActive) android.graphics.Typeface.BOLD else android.graphics.Typeface.NORMAL)

        // Hidden on every call, like cardModern, cardClassic and cardFineDine.
        cardJuiceShop.visibility = View.GONE

        // Groups the generic cafe name with its three regional forms, matching the restaurant
        // grouping above.
        val isCafe = mapped in listOf("CAFE_QUICK", "US_CAFE", "EU_CAFE", "UAE_CAFE")
        cardCafe.strokeWidth = if (isCafe) 4 else 2
        cardCafe.strokeColor = if (isCafe) colorActiveOuter else colorInactiveOuter
        cardCafe.cardElevation = if (isCafe) 4f else 1f
        imgCafe.visibility = if (isCafe) View.VISIBLE else View.GONE
        tvCafe.setTextColor(if (isCafe) colorTextActive else colorTextInactive)
        tvCafe.setTypeface(null, if (isCafe) android.graphics.Typeface.BOLD else android.graphics.Typeface.NORMAL)

        cardFineDine.visibility = View.GONE

        // Exact match only; QSR has no regional forms in the lists this method tests.
        val isQSR = (mapped == "QSR")
        cardQSR.strokeWidth = if (isQSR) 4 else 2
        cardQSR.strokeColor = if (isQSR) colorActiveOuter else colorInactiveOuter
        cardQSR.cardElevation = if (isQSR) 4f else 1f
        imgQSR.visibility = if (isQSR) View.VISIBLE else View.GONE
        tvQSR.setTextColor(if (isQSR) colorTextActive else colorTextInactive)
        tvQSR.setTypeface(null, if (isQSR) android.graphics.Typeface.BOLD else android.graphics.Typeface.NORMAL)

        // Apply Dynamic Text & Padding Changes
        applyReceiptHeaderDynamicTemplateBinding(mapped, serratedTop, serratedBottom, tvReceiptHeaderTitle, tvReceiptHeaderMeta, tableHeaderPreview, rowTotalQty, rowPaymentMode, lblTotal, tvFooterMain, receiptBodyContainer, tvReceiptTaxId, tvReceiptContact)

        // Apply Total & Subtotal updates
        applyCurrencyTotalCalculations(mapped, tvItem1Rate, tvItem1Price, tvItem2Rate, tvItem2Price, tvTotal, a4Item1Price, a4Item2Price, a4Subtotal, a4Tax, a4Total)
    }

    /**
     * Rewrites the receipt preview's header, meta line, total label, footer, padding and serrated
     * edges for the mapped template. It then fills the tax-id and contact lines from the current
     * settings. It reads settings through uiState.value, not through a parameter, so a card tap
     * before settings load leaves the tax-id and contact lines untouched.
     */
    private fun applyReceiptHeaderDynamicTemplateBinding(
        template: String,
        serratedTop: ImageView,
        serratedBottom: ImageView,
        tvReceiptHeaderTitle: TextView?,
        tvReceiptHeaderMeta: TextView?,
        tableHeaderPreview: View?,
        rowTotalQty: View?,
        rowPaymentMode: View?,
        lblTotal: TextView?,
        tvFooterMain: TextView?,
        receiptBodyContainer: LinearLayout,
        tvReceiptTaxId: TextView?,
        tvReceiptContact: TextView?
    ) {
        // Maps again even though applyTemplateSelection already passes a mapped name, so this
        // method also works when called with a raw name.
        val mapped = ReceiptTemplates.normalizeTemplate(template)
        // Snapshot of the current state, which may be newer than the emission that triggered the
        // call; null before settings load.
        val settings = viewModel.uiState.value.settings
        // Shop's own tax name, else the default for its location
        val taxName = settings?.taxType?.takeUnless { it.isBlank() }
            ?: CurrencyFormatter.taxLabel(settings?.country ?: "", settings?.currencyCode ?: "")
        // Regional flags drive only the tax-id label and the phone prefix at the end; the when
        // below matches exact names instead.
        val isEU = mapped in listOf("EU", "EU_CAFE", "EU_RESTAURANT")
        val isUS = mapped in listOf("US", "US_CAFE", "US_RESTAURANT")
        val isUAE = mapped in listOf("UAE", "UAE_CAFE", "UAE_RESTAURANT")

        // Every branch sets the same set of properties: serrated visibility, title text and
        // visibility, meta, table header, total-quantity and payment rows, total label, footer and
        // padding. A branch that skipped one would leave the previous template's value on screen.
        when (mapped) {
            "UAE_RESTAURANT" -> {
                // Restaurant variants of UAE show serrated edges like the plain UAE template.
                serratedTop.visibility = View.VISIBLE
                serratedBottom.visibility = View.VISIBLE
                // Bilingual title whose second half is written as Unicode escapes; its visibility
                // is set right after, because CAFE_QUICK and COMPACT hide this view.
                tvReceiptHeaderTitle?.text = "DINE-IN BILL / \u0641\u0627\u062a\u0648\u0631\u0629 \u0637\u0639\u0627\u0645"
                tvReceiptHeaderTitle?.visibility = View.VISIBLE
                // Meta lines in every branch are fixed sample text with a sample invoice number,
                // table and date, not values from settings.
                tvReceiptHeaderMeta?.text = "INV #R-00002   \u2022   Table: 4   \u2022   19.8.2026"
                tableHeaderPreview?.visibility = View.VISIBLE
                rowTotalQty?.visibility = View.VISIBLE
                rowPaymentMode?.visibility = View.VISIBLE
                lblTotal?.text = "TOTAL (\u0627\u0644\u0625\u062c\u0645\u0627\u0644\u064a)"
                tvFooterMain?.text = "Service Charge: Optional \u2022 \u0634\u0643\u0631\u0627\u064b \u0644\u0632\u064a\u0627\u0631\u062a\u0643\u0645"
                // Padding is in raw pixels, set as left, top, right, bottom; 24 and 16 is the
                // spacing most branches use.
                receiptBodyContainer.setPadding(24, 16, 24, 16)
            }
            "US_RESTAURANT" -> {
                serratedTop.visibility = View.VISIBLE
                serratedBottom.visibility = View.VISIBLE
                // US restaurant wording with a server line added after an embedded newline in the
                // meta text.
                tvReceiptHeaderTitle?.text = "GUEST CHECK"
                tvReceiptHeaderTitle?.visibility = View.VISIBLE
                tvReceiptHeaderMeta?.text = "Check #: R-00002   \u2022   Table: 4   \u2022   08/19/2026\nServer: Alex"
                tableHeaderPreview?.visibility = View.VISIBLE
                rowTotalQty?.visibility = View.VISIBLE
                rowPaymentMode?.visibility = View.VISIBLE
                lblTotal?.text = "TOTAL DUE"
                // Three-line footer built with embedded newlines, with blank rules for tip, total
                // and signature.
                tvFooterMain?.text = "Tip: ________   Total: ________\nSignature: ____________________\nThank you for dining with us!"
                receiptBodyContainer.setPadding(24, 16, 24, 16)
            }
            "EU_RESTAURANT" -> {
                // All three EU branches hide the serrated edges and use 18-pixel vertical padding.
                serratedTop.visibility = View.GONE
                serratedBottom.visibility = View.GONE
                tvReceiptHeaderTitle?.text = "TABLE BILL"
                tvReceiptHeaderTitle?.visibility = View.VISIBLE
                tvReceiptHeaderMeta?.text = "Bill: R-00002   \u2022   Table: 4   \u2022   19.8.2026\nServer: Alex"
                tableHeaderPreview?.visibility = View.VISIBLE
                rowTotalQty?.visibility = View.VISIBLE
                rowPaymentMode?.visibility = View.VISIBLE
                lblTotal?.text = "GROSS TOTAL"
                // The footer includes taxName, which comes from the shop's tax name or the
                // location default, so it changes with settings rather than being fixed.
                tvFooterMain?.text = "Service Charge: Optional \u2022 Prices include " + taxName
                receiptBodyContainer.setPadding(24, 18, 24, 18)
            }
            "EU_CAFE" -> {
                serratedTop.visibility = View.GONE
                serratedBottom.visibility = View.GONE
                tvReceiptHeaderTitle?.text = "ORDER #42 \u2022 COUNTER"
                tvReceiptHeaderTitle?.visibility = View.VISIBLE
                tvReceiptHeaderMeta?.text = "Receipt: R-00002   \u2022   19.8.2026 11:44am\nServed by: Alex"
                tableHeaderPreview?.visibility = View.VISIBLE
                rowTotalQty?.visibility = View.VISIBLE
                rowPaymentMode?.visibility = View.VISIBLE
                lblTotal?.text = "GROSS TOTAL"
                // Same tax-inclusive wording as the EU branch, with the taxName derived above
                // inserted through a string template.
                tvFooterMain?.text = "Prices include $taxName \u2022 Thank you!"
                receiptBodyContainer.setPadding(24, 18, 24, 18)
            }
            "CAFE_QUICK" -> {
                serratedTop.visibility = View.VISIBLE
                serratedBottom.visibility = View.VISIBLE
                // The title is emptied as well as hidden, so if another branch later shows it
                // without setting text, it would still be blank rather than stale.
                tvReceiptHeaderTitle?.text = ""
                tvReceiptHeaderTitle?.visibility = View.GONE
                // Payment mode and biller appear in the meta line for this template; the separate
                // payment row is still shown.
                tvReceiptHeaderMeta?.text = "Receipt: #QR-00004   \u2022   Mode: CASH\nBilled By: Rahul (01)"
                tableHeaderPreview?.visibility = View.VISIBLE
                rowTotalQty?.visibility = View.VISIBLE
                rowPaymentMode?.visibility = View.VISIBLE
                lblTotal?.text = "TOTAL:"
                // Fixed two-line footer; it does not read any settings.
                tvFooterMain?.text = "Thank you! Visit again\nPowered by Acme Checkout"
                receiptBodyContainer.setPadding(24, 16, 24, 16)
            }
            "EU" -> {
                serratedTop.visibility = View.GONE
                serratedBottom.visibility = View.GONE
                // Title built from the upper-cased tax name. For example, a taxName of "vat" gives
                // "SIMPLIFIED VAT INVOICE".
                tvReceiptHeaderTitle?.text = "SIMPLIFIED " + taxName.uppercase() + " INVOICE"
                tvReceiptHeaderTitle?.visibility = View.VISIBLE
                tvReceiptHeaderMeta?.text = "Invoice No: R-00002   \u2022   Tax Point: 19.8.2026"
                tableHeaderPreview?.visibility = View.VISIBLE
                rowTotalQty?.visibility = View.VISIBLE
                rowPaymentMode?.visibility = View.VISIBLE
                lblTotal?.text = "GROSS TOTAL"
                tvFooterMain?.text = "Prices include standard $taxName \u2022 Thank you!"
                receiptBodyContainer.setPadding(24, 18, 24, 18)
            }
            "US" -> {
                serratedTop.visibility = View.VISIBLE
                serratedBottom.visibility = View.VISIBLE
                // US retail wording; shares the total label of the US restaurant and US cafe
                // branches.
                tvReceiptHeaderTitle?.text = "SALES RECEIPT"
                tvReceiptHeaderTitle?.visibility = View.VISIBLE
                tvReceiptHeaderMeta?.text = "Receipt #: R-00002   \u2022   Reg: 01   \u2022   08/19/2026"
                tableHeaderPreview?.visibility = View.VISIBLE
                rowTotalQty?.visibility = View.VISIBLE
                rowPaymentMode?.visibility = View.VISIBLE
                lblTotal?.text = "TOTAL DUE"
                tvFooterMain?.text = "Thank you for shopping! 30-Day Return Policy"
                receiptBodyContainer.setPadding(24, 16, 24, 16)
            }
            "QSR" -> {
                serratedTop.visibility = View.VISIBLE
                serratedBottom.visibility = View.VISIBLE
                // Token-number header with fixed sample values.
                tvReceiptHeaderTitle?.text = "TOKEN NO.: 282"
                tvReceiptHeaderTitle?.visibility = View.VISIBLE
                tvReceiptHeaderMeta?.text = "Pick Up   \u2022   Cashier: Rahul (01)   \u2022   Bill: 63364"
                tableHeaderPreview?.visibility = View.VISIBLE
                rowTotalQty?.visibility = View.VISIBLE
                rowPaymentMode?.visibility = View.VISIBLE
                lblTotal?.text = "Grand Total"
                tvFooterMain?.text = "Thank You, Visit Again!"
                receiptBodyContainer.setPadding(24, 16, 24, 16)
            }
            "UAE" -> {
                serratedTop.visibility = View.VISIBLE
                serratedBottom.visibility = View.VISIBLE
                // A blank tax id counts as absent. This check ignores settings.printTaxIdEnabled, so a
                // stored TRN changes the title even when the separate tax-id line is hidden.
                val trn = viewModel.uiState.value.settings?.taxId?.takeUnless { it.isBlank() }
                // With a TRN the title reads as a tax invoice; without one it reads as a sales
                // receipt. Both halves after the slash are Unicode escapes.
                tvReceiptHeaderTitle?.text = if (trn != null)
                    "TAX INVOICE  /  \u0641\u0627\u062a\u0648\u0631\u0629 \u0636\u0631\u064a\u0628\u064a\u0629"
                else
                    "SALES RECEIPT / \u0625\u064a\u0635\u0627\u0644 \u0645\u0628\u064a\u0639\u0627\u062a"
                tvReceiptHeaderTitle?.visibility = View.VISIBLE
                // With a TRN the meta line shows it in front of the invoice number; otherwise it
                // shows the invoice number and a sample date.
                tvReceiptHeaderMeta?.text = if (trn != null) "TRN: $trn   \u2022   INV #R-00002" else "INV #R-00002   \u2022   19.8.2026"
                tableHeaderPreview?.visibility = View.VISIBLE
                rowTotalQty?.visibility = View.VISIBLE
                rowPaymentMode?.visibility = View.VISIBLE
                lblTotal?.text = "TOTAL (\u0627\u0644\u0625\u062c\u0645\u0627\u0644\u064a)"
                // Fixed text that does not use taxName, unlike the EU branches.
                tvFooterMain?.text = "Prices include 5% VAT \u2022 \u0634\u0643\u0631\u0627\u064b \u0644\u0632\u064a\u0627\u0631\u062a\u0643\u0645"
                receiptBodyContainer.setPadding(24, 16, 24, 16)
            }
            "US_CAFE" -> {
                serratedTop.visibility = View.VISIBLE
                serratedBottom.visibility = View.VISIBLE
                tvReceiptHeaderTitle?.text = "ORDER #42 \u2022 COUNTER"
                tvReceiptHeaderTitle?.visibility = View.VISIBLE
                tvReceiptHeaderMeta?.text = "Receipt #: R-00002   \u2022   08/19/2026 11:44am\nCashier: Alex (01)"
                tableHeaderPreview?.visibility = View.VISIBLE
                rowTotalQty?.visibility = View.VISIBLE
                rowPaymentMode?.visibility = View.VISIBLE
                lblTotal?.text = "TOTAL DUE"
                // Footer with a fixed tip guide on its own line.
                tvFooterMain?.text = "Tip Guide:  15%  |  18%  |  20%\nThank you! Have a great day!"
                receiptBodyContainer.setPadding(24, 16, 24, 16)
            }
            "RESTAURANT_DINE_IN" -> {
                serratedTop.visibility = View.VISIBLE
                serratedBottom.visibility = View.VISIBLE
                // Generic dine-in branch; its wording uses neither the derived taxName nor any
                // settings field.
                tvReceiptHeaderTitle?.text = "RESTAURANT BILL"
                tvReceiptHeaderTitle?.visibility = View.VISIBLE
                tvReceiptHeaderMeta?.text = "Bill No: 58159   \u2022   Waiter: 7   \u2022   23-10-2026"
                tableHeaderPreview?.visibility = View.VISIBLE
                rowTotalQty?.visibility = View.VISIBLE
                rowPaymentMode?.visibility = View.VISIBLE
                lblTotal?.text = "Total (E & OE)"
                tvFooterMain?.text = "Thank You and Visit Again"
                receiptBodyContainer.setPadding(24, 16, 24, 16)
            }
            "COMPACT" -> {
                serratedTop.visibility = View.GONE
                serratedBottom.visibility = View.GONE
                // Hidden and emptied, like CAFE_QUICK; COMPACT relies on the one-line meta text
                // alone for its header.
                tvReceiptHeaderTitle?.text = ""
                tvReceiptHeaderTitle?.visibility = View.GONE
                tvReceiptHeaderMeta?.text = "INV#R-00002 | 19.8.2026 11:44pm"
                tableHeaderPreview?.visibility = View.VISIBLE
                rowTotalQty?.visibility = View.VISIBLE
                rowPaymentMode?.visibility = View.VISIBLE
                lblTotal?.text = "TOTAL"
                tvFooterMain?.text = "Thank you!"
                // The only branch with the tighter 16 and 12 pixel padding, which makes this
                // preview narrower than the others.
                receiptBodyContainer.setPadding(16, 12, 16, 12)
            }
            "UAE_CAFE" -> {
                serratedTop.visibility = View.VISIBLE
                serratedBottom.visibility = View.VISIBLE
                // UAE cafe title mixing Latin text with Unicode escapes; the footer is the same as
                // the plain UAE branch.
                tvReceiptHeaderTitle?.text = "ORDER #42 / \u0637\u0644\u0628"
                tvReceiptHeaderTitle?.visibility = View.VISIBLE
                tvReceiptHeaderMeta?.text = "INV #R-00002   \u2022   19.8.2026 11:44am"
                tableHeaderPreview?.visibility = View.VISIBLE
                rowTotalQty?.visibility = View.VISIBLE
                rowPaymentMode?.visibility = View.VISIBLE
                lblTotal?.text = "TOTAL (\u0627\u0644\u0625\u062c\u0645\u0627\u0644\u064a)"
                tvFooterMain?.text = "Prices include 5% VAT \u2022 \u0634\u0643\u0631\u0627\u064b \u0644\u0632\u064a\u0627\u0631\u062a\u0643\u0645"
                receiptBodyContainer.setPadding(24, 16, 24, 16)
            }
            else -> {
                // Any mapped name not listed, including "DEFAULT" and names of hidden cards, falls
                // here and gets the retail-invoice wording with serrated edges.
                serratedTop.visibility = View.VISIBLE
                serratedBottom.visibility = View.VISIBLE
                tvReceiptHeaderTitle?.text = "Retail Invoice"
                tvReceiptHeaderTitle?.visibility = View.VISIBLE
                tvReceiptHeaderMeta?.text = "INV # R-00002   19.8.2026 11:44pm"
                tableHeaderPreview?.visibility = View.VISIBLE
                rowTotalQty?.visibility = View.VISIBLE
                rowPaymentMode?.visibility = View.VISIBLE
                lblTotal?.text = "GRAND TOTAL"
                tvFooterMain?.text = "Thank you for visiting again!"
                receiptBodyContainer.setPadding(24, 16, 24, 16)
            }
        }

        // Skipped entirely when settings are null, so the tax-id and contact lines keep whatever
        // they last showed.
        if (settings != null) {
            val email = settings.contactEmail
            val phone = settings.contactPhone
            val taxId = settings.taxId
            // The tax id line needs both the show flag and a non-blank id; otherwise it is hidden.
            if (settings.printTaxIdEnabled && taxId.isNotBlank()) {
                // UAE variants always use "TRN". EU variants use the upper-cased derived taxName
                // plus " ID"; for example "vat" becomes "VAT ID".
                val taxIdLabel = if (isUAE) {
                    "TRN"
                } else if (isEU) {
                    taxName.uppercase() + " ID"
                } else {
                    // Other templates use the raw settings.taxType, not the derived taxName, and
                    // fall back to "TAX ID" only when that field is blank.
                    settings.taxType.ifBlank { "TAX ID" }
                }
                // Label and id are joined with one space, giving "TRN <id>" for UAE templates.
                tvReceiptTaxId?.text = "$taxIdLabel $taxId"
                tvReceiptTaxId?.visibility = View.VISIBLE
            } else {
                tvReceiptTaxId?.visibility = View.GONE
            }

            // Collects only the enabled, non-blank parts in order, phone first and then email, so
            // the separator appears only between parts that exist.
            val contactParts = ArrayList<String>()
            if (settings.printPhoneEnabled && phone.isNotBlank()) {
                // The phone prefix is "Tel" for UAE variants and "Ph" otherwise; with both parts
                // present the line reads "Ph: <phone> • <email>".
                contactParts.add((if (isUAE) "Tel" else "Ph") + ": " + phone)
            }
            if (settings.printEmailEnabled && email.isNotBlank()) {
                contactParts.add(email)
            }
            // With neither part enabled and non-blank, the whole contact line is hidden rather
            // than left empty.
            if (contactParts.isNotEmpty()) {
                tvReceiptContact?.text = contactParts.joinToString(" \u2022 ")
                tvReceiptContact?.visibility = View.VISIBLE
            } else {
                tvReceiptContact?.visibility = View.GONE
            }
        }
    }

    /**
     * Fills the receipt item rates, prices and total and the A4 item, subtotal, tax and total
     * views with fixed sample amounts. The currency is chosen by the template's region, so
     * regional templates preview in a regional currency while others use the shop's own code.
     */
    private fun applyCurrencyTotalCalculations(
        template: String,
        tvItem1Rate: TextView?,
        tvItem1Price: TextView?,
        tvItem2Rate: TextView?,
        tvItem2Price: TextView?,
        tvTotal: TextView?,
        a4Item1Price: TextView,
        a4Item2Price: TextView,
        a4Subtotal: TextView,
        a4Tax: TextView,
        a4Total: TextView
    ) {
        // The when below keeps the shop's currency only if it belongs to the template's region.
        // For example, a shop in "CAD" keeps "CAD" on "US_CAFE", while a shop in "JPY" is shown in
        // "USD" on "US" and in "EUR" on "EU". Non-regional templates always use currency
        // unchanged.
        val mapped = ReceiptTemplates.normalizeTemplate(template)
        // Regional templates keep the shop's currency only when it belongs to that region
        val previewCurrency = when (mapped) {
            "EU_RESTAURANT", "EU_CAFE", "EU" ->
                if (currency in listOf("EUR", "GBP", "AUD", "NZD")) currency else "EUR"
            "US_RESTAURANT", "US", "US_CAFE" ->
                if (currency in listOf("USD", "CAD")) currency else "USD"
            "UAE_RESTAURANT", "UAE", "UAE_CAFE" ->
                if (currency in listOf("AED", "SAR", "QAR", "OMR", "KWD", "BHD")) currency else "AED"
            else -> currency
        }

        // Sample amounts: 65 plus 250 gives the 315 subtotal, and with tax fixed at 0 the total is
        // also 315. Changing one amount means updating the others to keep the preview consistent.
        val item1Formatted = CurrencyFormatter.formatMoney(65.0, previewCurrency)
        val item2Formatted = CurrencyFormatter.formatMoney(250.0, previewCurrency)
        val subtotalFormatted = CurrencyFormatter.formatMoney(315.0, previewCurrency)
        // Tax is always zero here, unlike the thumbnail amounts in onViewCreated, which include a
        // tax part.
        val taxFormatted = CurrencyFormatter.formatMoney(0.0, previewCurrency)
        val totalFormatted = CurrencyFormatter.formatMoney(315.0, previewCurrency)

        // Rates are formatted again with the same values as the prices, so each item's rate and
        // price show the same string.
        tvItem1Rate?.text = CurrencyFormatter.formatMoney(65.0, previewCurrency)
        tvItem1Price?.text = item1Formatted
        tvItem2Rate?.text = CurrencyFormatter.formatMoney(250.0, previewCurrency)
        tvItem2Price?.text = item2Formatted
        tvTotal?.text = totalFormatted

        // The A4 preview reuses the same formatted strings as the receipt preview, so both always
        // show the same currency and amounts.
        a4Item1Price.text = item1Formatted
        a4Item2Price.text = item2Formatted
        a4Subtotal.text = subtotalFormatted
        a4Tax.text = taxFormatted
        a4Total.text = totalFormatted
    }

}
