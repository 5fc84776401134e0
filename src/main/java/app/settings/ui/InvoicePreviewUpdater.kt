/*
 * Renders a live receipt preview on the invoice-template settings screen from a settings snapshot.
 * One update call writes the store name, logo, tagline, address and contact lines into the header
 * views. It then hands amount lines and footer layout to the fragment's companion helpers, shows
 * only the template cards that ReceiptTemplates lists for the business type, country and currency,
 * and fills in sample text for one region. The fragment's currency and current template selection
 * are shared with those helpers. The shared renderedFlag makes the initial template selection run
 * on the first update that has settings, while later calls refresh everything else.
 */
package app.settings.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.currency.CurrencyFormatter
import app.util.ReceiptTemplates
import com.oblelin.datafleepos.ui.settings.InvoiceTemplatesFragment
import com.google.android.material.imageview.ShapeableImageView
import java.util.Locale

/**
 * Holds only view references, style ids and the flag box and keeps no settings of its own, so
 * every update recomputes the preview from the state it is given. Nullable views are skipped
 * through safe calls or null checks, while the non-null titles, cards and store labels are always
 * written.
 */
class InvoicePreviewUpdater(
    private val fragment: InvoiceTemplatesFragment,
    private val logoImage: ShapeableImageView?,
    private val storeNameText: TextView,
    private val storeNameLabel: TextView,
    private val ownerNameText: TextView?,
    private val addressText: TextView?,
    private val addressLineText: TextView,
    private val noteText: TextView?,
    private val cardDefault: com.google.android.material.card.MaterialCardView,
    private val cardHidden: com.google.android.material.card.MaterialCardView,
    private val cardRestaurant: com.google.android.material.card.MaterialCardView,
    private val cardQsr: com.google.android.material.card.MaterialCardView,
    private val cardCafe: com.google.android.material.card.MaterialCardView,
    private val cardUae: com.google.android.material.card.MaterialCardView,
    private val cardEu: com.google.android.material.card.MaterialCardView,
    private val cardUs: com.google.android.material.card.MaterialCardView,
    private val usStandardTitle: TextView,
    private val cafeTitle: TextView,
    private val fullServiceTitle: TextView,
    private val usCafeName: TextView?,
    private val locationText: TextView?,
    private val itemText: TextView?,
    private val priceText: TextView?,
    private val totalText: TextView?,
    private val bistroName: TextView?,
    private val taxLabel: TextView?,
    private val tipLabel: TextView?,
    private val euStandardTitle: TextView,
    private val euInvoiceLabel: TextView?,
    private val euInvoiceTax: TextView?,
    private val euTaxRate: TextView?,
    private val euAmount0: TextView?,
    private val euAmount1: TextView?,
    private val euAmount11: TextView?,
    private val uaeTitle: TextView,
    private val cardExtra1: com.google.android.material.card.MaterialCardView,
    private val cardExtra2: com.google.android.material.card.MaterialCardView,
    private val cardExtra3: com.google.android.material.card.MaterialCardView,
    private val cardExtra4: com.google.android.material.card.MaterialCardView,
    private val renderedFlag: kotlin.jvm.internal.Ref.BooleanRef,
    private val headerText: TextView?,
    private val receiptLine1: TextView?,
    private val receiptLine2: TextView?,
    private val receiptLine3: TextView?,
    private val receiptLine4: TextView?,
    private val receiptLine5: TextView?,
    private val receiptLine6: TextView?,
    private val receiptLine7: TextView?,
    private val receiptLine8: TextView?,
    private val receiptLine9: TextView?,
    private val qrImage: android.widget.ImageView?,
    private val barcodeImage: android.widget.ImageView?,
    private val footerLeft: TextView?,
    private val footerRight: TextView?,
    private val dividerTop: View?,
    private val dividerMid: View?,
    private val dividerBottom: View?,
    private val footnoteText: TextView?,
    private val footerContainer: android.widget.LinearLayout?,
    private val bottomLeftText: TextView?,
    private val bottomRightText: TextView?,
    private val styleIdA: Int,
    private val styleIdB: Int,
    private val iconA: ImageView?,
    private val labelA: TextView?,
    private val styleIdC: Int,
    private val styleIdD: Int,
    private val iconB: ImageView?,
    private val labelB: TextView?,
    private val iconC: ImageView?,
    private val iconD: ImageView?,
    private val iconE: ImageView?,
    private val iconF: ImageView?,
    private val iconG: ImageView?,
    private val iconH: ImageView?,
    private val labelC: TextView?
) {
    fun update(stateHolder: SettingsUiState) {
        // With no settings loaded the method returns before touching any view, and renderedFlag
        // stays unset, so the initial selection waits for a call that has settings.
        val settings = stateHolder.settings ?: return
        val businessType = settings.businessType
        val city = settings.city
        val streetAddress = settings.streetAddress
        val tagline = settings.tagline
        val printLogo = settings.printLogoEnabled
        val invoiceTemplate = settings.invoiceTemplate
        val receiptFooter = settings.receiptFooter
        val logoPath = settings.logoImagePath
        val country = settings.country
        val currencyCode = settings.currencyCode
        // Assigned before the bind calls below, so anything reading fragment.currency during this
        // update sees the current settings' code.
        fragment.currency = currencyCode

        // The logo shows only when printing it is enabled and a non-blank path is set; in every
        // other case the image is hidden, even if a path exists.
        if (printLogo && !logoPath.isBlank()) {
            if (logoImage != null) {
                app.menu.PaymentUtils.loadShopLogo(logoImage, logoPath)
            }
            if (logoImage != null) {
                logoImage.visibility = View.VISIBLE
            }
        } else {
            if (logoImage != null) {
                logoImage.visibility = View.GONE
            }
        }

        val shopName = settings.shopName
        // A blank shop name falls back to placeholder text; the name is uppercased with the
        // device's default locale, unlike the region checks further down, which use Locale.ROOT.
        val safeShopName = if (shopName.isBlank()) "DEMO STORE" else shopName
        val upperName = safeShopName.uppercase(Locale.getDefault())
        storeNameText.text = upperName
        // Same logo condition as above: when the logo is printed and printShopNameWithLogo is off,
        // the large name line is hidden, but storeNameLabel still receives the name.
        val hideLabelWithLogo = printLogo && !logoPath.isBlank() && !settings.printShopNameWithLogo
        storeNameText.visibility = if (hideLabelWithLogo) View.GONE else View.VISIBLE
        storeNameLabel.text = upperName

        // ownerNameText shows the tagline only when the tagline option is on and the text is
        // non-blank; both other cases hide it.
        if (settings.printTaglineEnabled) {
            if (!tagline.isBlank()) {
                ownerNameText?.text = tagline
                ownerNameText?.visibility = View.VISIBLE
            } else {
                ownerNameText?.visibility = View.GONE
            }
        } else {
            ownerNameText?.visibility = View.GONE
        }

        val addressEnabled = settings.printAddressEnabled
        if (addressEnabled) {
            val displayLines = ArrayList<String>()
            if (!streetAddress.isBlank()) {
                displayLines.add(streetAddress)
            }
            // City and state are joined with blanks dropped, so "A" and "" give "A", and the
            // postal code is trimmed; the combined line uses whichever part is present, or
            // "street, postal" when both are.
            val street = listOf(city, settings.state).filter { !it.isBlank() }.joinToString(", ")
            val postal = settings.postalCode.trim()
            val fullLine = if (street.isBlank() || postal.isBlank()) {
                if (street.isBlank()) postal else street
            } else {
                "$street, $postal"
            }
            // Lines too long for the receipt width are split into separate lines.
            if (fullLine.length <= 32) {
                // Example: a 20-character city and a 6-character state give a 28-character street;
                // adding ", " and a 6-digit postal code gives 36, over the limit, so street and
                // postal go on two lines. A street longer than 32 characters on its own is still
                // added as one line.
                if (!fullLine.isBlank()) {
                    displayLines.add(fullLine)
                }
            } else {
                if (!street.isBlank()) {
                    displayLines.add(street)
                }
                if (!postal.isBlank()) {
                    displayLines.add(postal)
                }
            }
            // Street address plus the city lines can give up to three lines; if every part is
            // blank the address view is hidden instead of showing empty text.
            if (displayLines.isNotEmpty()) {
                addressText?.text = displayLines.joinToString("\n")
                addressText?.visibility = View.VISIBLE
            } else {
                addressText?.visibility = View.GONE
            }
        } else {
            addressText?.visibility = View.GONE
        }

        // Unlike the address block, this line is always written, whatever printAddressEnabled
        // says; a blank city becomes placeholder text and a blank country is dropped by the
        // filter, so the line never ends with a stray comma.
        val shortCity = if (city.isBlank()) "123 Main Street" else city
        val shortCountry = if (country.isBlank()) "" else country
        val locationTag = listOf(shortCity, shortCountry).filter { !it.isBlank() }.joinToString(", ")
        // Without a saved contact phone, the phone code from the currency profile for this country
        // and currency is shown instead.
        val phone = if (settings.contactPhone.isBlank()) {
            CurrencyFormatter.createProfile(country, currencyCode).phoneCode
        } else {
            settings.contactPhone
        }
        addressLineText.text = locationTag + "\n" + phone

        // Both binders get fragment.selectedTemplate rather than the saved invoiceTemplate, so
        // amount lines and footer layout follow the fragment's current selection.
        InvoiceTemplatesFragment.Companion.bindAmounts(
            fragment,
            headerText,
            receiptLine1,
            receiptLine2,
            receiptLine3,
            receiptLine4,
            receiptLine5,
            receiptLine6,
            receiptLine7,
            receiptLine8,
            receiptLine9,
            fragment.selectedTemplate
        )
        InvoiceTemplatesFragment.Companion.bindReceiptHeader(
            fragment,
            qrImage,
            barcodeImage,
            footerLeft,
            footerRight,
            dividerTop,
            dividerMid,
            dividerBottom,
            footnoteText,
            noteText,
            footerContainer,
            bottomLeftText,
            bottomRightText,
            fragment.selectedTemplate
        )

        // This runs after bindReceiptHeader, which also receives noteText, so a custom footer
        // replaces any note that call set; a blank footer or the "__DISABLED__" marker leaves
        // noteText as that call left it.
        if (receiptFooter != "__DISABLED__" && !receiptFooter.isBlank()) {
            noteText?.text = receiptFooter
        }

        // Card visibility is rebuilt from this list on every update, so a card whose key is absent
        // is hidden even if it was shown earlier; cardHidden is always hidden.
        val visibleTemplates =
            ReceiptTemplates.templatesFor(businessType, country, currencyCode)
        cardDefault.visibility = if (visibleTemplates.contains("DEFAULT")) View.VISIBLE else View.GONE
        cardHidden.visibility = View.GONE
        // Restaurant and cafe cards each stand for a generic key and its regional variants, so any
        // one of the listed keys is enough to show the card.
        cardRestaurant.visibility = if (
            visibleTemplates.contains("RESTAURANT_DINE_IN") ||
            visibleTemplates.contains("US_RESTAURANT") ||
            visibleTemplates.contains("EU_RESTAURANT") ||
            visibleTemplates.contains("UAE_RESTAURANT")
        ) View.VISIBLE else View.GONE
        cardQsr.visibility = if (visibleTemplates.contains("QSR")) View.VISIBLE else View.GONE
        cardCafe.visibility = if (
            visibleTemplates.contains("CAFE_QUICK") ||
            visibleTemplates.contains("US_CAFE") ||
            visibleTemplates.contains("EU_CAFE") ||
            visibleTemplates.contains("UAE_CAFE")
        ) View.VISIBLE else View.GONE
        cardUae.visibility = if (visibleTemplates.contains("UAE")) View.VISIBLE else View.GONE
        cardEu.visibility = if (visibleTemplates.contains("EU")) View.VISIBLE else View.GONE
        cardUs.visibility = if (visibleTemplates.contains("US")) View.VISIBLE else View.GONE

        // Regions are checked in the order US, EU, UAE, so when the list holds several region keys
        // only the first match fills the sample text. Each branch sets only its own standard
        // title, and the other regions' titles keep their earlier text.
        if (visibleTemplates.contains("US")) {
            usStandardTitle.text = "US Standard"
            cafeTitle.text = "US Cafe / QSR"
            fullServiceTitle.text = "US Full Service"
            usCafeName?.text = "USA CAFE"
            locationText?.text = "Austin, TX"
            itemText?.text = "Iced Latte"
            priceText?.text = "\$4.50"
            totalText?.text = "TOTAL: \$4.50"
            bistroName?.text = "USA BISTRO"
            taxLabel?.text = "Sales Tax"
            tipLabel?.text = "Tip & Signature"
        } else if (visibleTemplates.contains("EU")) {
            euStandardTitle.text = "UK/AU Standard"
            cafeTitle.text = "UK/AU Cafe / QSR"
            fullServiceTitle.text = "UK/AU Restaurant"
            // Currency and country are case-folded with Locale.ROOT, so matching does not depend
            // on the device language; "nzd" or "New Zealand" both take the isAustralia path.
            val isAustralia = setOf("AUD", "NZD").contains(currencyCode.uppercase(Locale.ROOT)) ||
                setOf("australia", "au", "new zealand", "nz").contains(country.lowercase(Locale.ROOT))
            val isUk = currencyCode.equals("GBP", ignoreCase = true) ||
                setOf("united kingdom", "uk", "gb").contains(country.lowercase(Locale.ROOT))
            // isAustralia is tested before isUk, so a match on both gives the A$ symbol and GST
            // wording; anything else in this branch falls back to the euro.
            val currencySymbol = when {
                isAustralia -> "A$"
                isUk -> "£"
                else -> "€"
            }
            val taxLabelShort = if (isAustralia) "GST" else "VAT"
            if (euInvoiceLabel != null) {
                val storeName = when {
                    isAustralia -> "AU RETAIL"
                    isUk -> "UK SHOP"
                    else -> "EURO CAFE"
                }
                euInvoiceLabel.text = storeName
            }
            euInvoiceTax?.text = "$taxLabelShort INVOICE"
            euTaxRate?.text = if (isAustralia) "GST 10%" else "VAT 20%"
            euAmount0?.text = "${currencySymbol}10.00"
            // Sample totals follow the shown rates on a 10.00 base: GST 10% gives 1.00 tax and
            // 11.00 total, and VAT 20% gives 2.00 and 12.00.
            euAmount1?.text = if (isAustralia) "${currencySymbol}1.00" else "${currencySymbol}2.00"
            euAmount11?.text = if (isAustralia) "${currencySymbol}11.00" else "${currencySymbol}12.00"
            if (usCafeName != null) {
                val cafeName = when {
                    isAustralia -> "AU CAFE"
                    isUk -> "UK CAFE"
                    else -> "EURO CAFE"
                }
                usCafeName.text = cafeName
            }
            locationText?.text = if (isAustralia) "Sydney, NSW" else if (isUk) "London, UK" else "City Center"
            itemText?.text = "Flat White"
            priceText?.text = "${currencySymbol}4.50"
            totalText?.text = "TOTAL: ${currencySymbol}4.50"
            bistroName?.text = if (isAustralia) "AU BISTRO" else if (isUk) "UK BISTRO" else "EURO BISTRO"
            taxLabel?.text = "$taxLabelShort Included"
            tipLabel?.text = "Service Optional"
        } else if (visibleTemplates.contains("UAE")) {
            uaeTitle.text = "UAE Tax Invoice"
            cafeTitle.text = "UAE Cafe / QSR"
            fullServiceTitle.text = "UAE Restaurant"
            usCafeName?.text = "UAE CAFE"
            locationText?.text = "Dubai, UAE"
            itemText?.text = "Arabic Coffee"
            priceText?.text = "AED 15"
            totalText?.text = "TOTAL: AED 15"
            bistroName?.text = "UAE DINING"
            taxLabel?.text = "VAT 5%"
            tipLabel?.text = "Service Optional"
        } else {
            // With no regional key, generic sample text is used, the two labels carry fixed sample
            // registration strings, and no standard title is changed.
            cafeTitle.text = "Cafe / Juice"
            fullServiceTitle.text = "Restaurant"
            usCafeName?.text = "DEMO CAFE"
            locationText?.text = "Sample Town, Kerala"
            itemText?.text = "Chicken Biryani"
            priceText?.text = "120"
            totalText?.text = "TOTAL: 120"
            bistroName?.text = "DEMO BISTRO"
            taxLabel?.text = "FSSAI: 12345678901234"
            tipLabel?.text = "GSTIN: 32ABCDE1234F1Z5"
        }

        // Extra cards are hidden on every update, though applyTemplateSelection below still
        // receives them.
        cardExtra1.visibility = View.GONE
        cardExtra2.visibility = View.GONE
        cardExtra3.visibility = View.GONE
        cardExtra4.visibility = View.GONE

        // The initial template selection is applied only once.
        if (!renderedFlag.element) {
            // A blank or "DEFAULT" saved template is replaced by the key ReceiptTemplates recommends
            // from business type, country and currency; any other saved key is used as it is.
            val selectedTemplate =
                if (invoiceTemplate.isBlank() || invoiceTemplate == "DEFAULT") {
                    ReceiptTemplates.recommendedTemplate(businessType, country, currencyCode)
                } else {
                    invoiceTemplate
                }
            InvoiceTemplatesFragment.Companion.applyTemplateSelection(
                fragment,
                cardDefault,
                styleIdA,
                styleIdB,
                iconA,
                labelA,
                styleIdC,
                styleIdD,
                cardExtra1,
                cardHidden,
                iconB,
                labelB,
                cardExtra2,
                cardUs,
                iconC,
                usStandardTitle,
                cardEu,
                iconD,
                euStandardTitle,
                cardRestaurant,
                iconE,
                fullServiceTitle,
                cardExtra4,
                cardUae,
                iconF,
                uaeTitle,
                cardCafe,
                iconG,
                cafeTitle,
                cardExtra3,
                cardQsr,
                iconH,
                labelC,
                qrImage,
                barcodeImage,
                footerLeft,
                footerRight,
                dividerTop,
                dividerMid,
                dividerBottom,
                footnoteText,
                noteText,
                footerContainer,
                bottomLeftText,
                bottomRightText,
                headerText,
                receiptLine1,
                receiptLine2,
                receiptLine3,
                receiptLine4,
                receiptLine5,
                receiptLine6,
                receiptLine7,
                receiptLine8,
                receiptLine9,
                selectedTemplate
            )
            // Set only after applyTemplateSelection returns, so if that call throws the flag stays
            // false and the next update tries the selection again.
            renderedFlag.element = true
        }
    }
}
