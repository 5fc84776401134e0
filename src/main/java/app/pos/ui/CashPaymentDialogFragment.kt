/*
 * Runs a cash-tender dialog that reads the bill total, currency code and country from the fragment
 * arguments and turns the total into integer minor units. It builds up to three quick-amount chips
 * from banknote suggestions chosen by currency group, followed by the exact total. Typing, or
 * tapping a chip, sends the tendered amount through a text watcher into updateChangeDisplay. That
 * method compares minor units against the bill, shows either the change or the shortage, and
 * enables the complete button only when the tender covers the bill. The close and complete buttons
 * hand off to ClickHandler and DispatchingClickListener.
 */
package app.pos.ui

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.auth.DispatchingClickListener
import app.currency.CurrencyFormatter
import app.customers.ClickHandler
import com.oblelin.pos.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import kotlin.math.ceil

// ─────────────────────────────────────────────────────────────────────────────
// CashPaymentDialogFragment
//
// Dialog for collecting a cash payment.
// Layout: dialog_cash_payment.xml
// ─────────────────────────────────────────────────────────────────────────────

@AndroidEntryPoint
class CashPaymentDialogFragment : DialogFragment() {

    // ── State ──────────────────────────────────────────────────────────────
    var billTotalMinor: Long   = 0L
    /**
     * Major-unit total recovered from billTotalMinor in onViewCreated, so it has no more decimals
     * than the currency allows.
     */
    private var billTotal: Double      = 0.0
    var currencyCode: String   = ""
    private var country: String        = ""
    /**
     * Holds this default only until onViewCreated replaces it with the symbol for the passed
     * currency and country.
     */
    private var currencySymbol: String = "₹"

    /**
     * Stores chip → its minor-unit amount.
     */
    private val chipEntries = mutableListOf<Pair<TextView, Long>>()

    // ── Lifecycle ──────────────────────────────────────────────────────────

    override fun getTheme(): Int = R.style.ThemeOverlay_Material3_MaterialAlertDialog

    /**
     * Sizes the window once the dialog exists. The width is the screen width minus 24dp, capped at
     * 390dp: a 720px screen at density 2 gives min(672, 780) = 672px. The height wraps the
     * content, and the transparent background leaves only the inflated layout's own background
     * visible.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.let { w ->
            w.setBackgroundDrawableResource(android.R.color.transparent)
            val dm = resources.displayMetrics
            val marginPx = (24 * dm.density).toInt()
            val maxWidthPx = (390 * dm.density).toInt()
            val available = dm.widthPixels - marginPx
            w.setLayout(minOf(available, maxWidthPx), WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.dialog_cash_payment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ── Parse args ─────────────────────────────────────────────────────
        currencyCode   = arguments?.getString("currency_code") ?: ""
        country        = arguments?.getString("country") ?: ""
        currencySymbol = CurrencyFormatter.currencySymbol(currencyCode, country)
        val totalDouble = arguments?.getDouble("bill_total") ?: 0.0
        // Rounds the passed total to the currency's minor units and back. The stored total, the
        // header and every later comparison then use the same integer amount rather than a raw
        // double.
        billTotalMinor = CurrencyMath.toMinorUnits(totalDouble, currencyCode)
        billTotal      = CurrencyMath.toMajorUnits(billTotalMinor, currencyCode)

        // ── Bind views ─────────────────────────────────────────────────────
        val tvBillTotal         = view.findViewById<TextView>(R.id.text_bill_total)
        val tvCurrencySymbol    = view.findViewById<TextView>(R.id.text_currency_symbol)
        val etCustomerGave      = view.findViewById<EditText>(R.id.input_customer_gave)
        val chipsContainer      = view.findViewById<LinearLayout>(R.id.layout_chips_container)
        val cardChange          = view.findViewById<MaterialCardView>(R.id.card_change_return)
        val tvChangeLabel       = view.findViewById<TextView>(R.id.text_change_label)
        val tvChangeAmount      = view.findViewById<TextView>(R.id.text_change_amount)
        val btnComplete         = view.findViewById<MaterialButton>(R.id.button_complete_cash)
        val btnClose            = view.findViewById<ImageButton>(R.id.button_close_cash)

        // ── Header ─────────────────────────────────────────────────────────
        tvBillTotal.text      = CurrencyFormatter.formatMoney(billTotal, currencyCode, country)
        tvCurrencySymbol.text = currencySymbol
        btnClose.setOnClickListener(DispatchingClickListener(this, 12))

        // ── Build dynamic chips ────────────────────────────────────────────
        chipsContainer.removeAllViews()
        chipEntries.clear()

        // Converts dp to pixels with the current density, truncating: 6dp at density 2.75 is 16px.
        val dp = { v: Int -> (v * resources.displayMetrics.density).toInt() }

        val total = billTotal
        var code = currencyCode
        val suggestions = ArrayList<Double>()
        // Checked against the passed code before the blank-code fallback below, so the rupee
        // branch depends on the original code and the country.
        val isRupee = CurrencyFormatter.isIndianContext(country, code)
        // Fall back to the default currency, then the country's currency, when none was passed.
        if (code.isBlank()) {
            code = CurrencyFormatter.defaultCurrency
            if (code.isBlank()) {
                code = CurrencyFormatter.currencyForCountry(country)
            }
        }
        // Locale.ROOT keeps the group lookups below independent of the device locale.
        val upperCode = code.uppercase(Locale.ROOT)
        // Suggest banknotes above the bill total, by currency group.
        if (!isRupee && upperCode != "INR") {
            // Offers only notes strictly above the total. If none qualify, it rounds the total up
            // to the next 10, 50 and 100. For 130.00 no note qualifies, and 130 itself is dropped
            // as not above the total, leaving 150 and 200.
            if (upperCode in listOf("USD", "EUR", "GBP", "CAD", "AUD", "SGD", "NZD", "CHF")) {
                for (note in listOf(5.0, 10.0, 20.0, 50.0, 100.0)) {
                    if (note > total) suggestions.add(note)
                }
                if (suggestions.isEmpty()) {
                    suggestions.addAll(
                        listOf(ceil(total / 10.0) * 10.0, ceil(total / 50.0) * 50.0, ceil(total / 100.0) * 100.0)
                            .filter { it > total }
                            .distinct()
                    )
                }
            } else if (upperCode in listOf("AED", "SAR", "QAR", "OMR", "BHD", "KWD")) {
                // For a total of 540 no note is above it, so the fallback offers 600 and 700.
                for (note in listOf(10.0, 20.0, 50.0, 100.0, 200.0, 500.0)) {
                    if (note > total) suggestions.add(note)
                }
                if (suggestions.isEmpty()) {
                    val rounded = ceil(total / 100.0) * 100.0
                    suggestions.addAll(listOf(rounded, rounded + 100.0).filter { it > total })
                }
            } else if (upperCode in listOf("JPY", "KRW", "VND", "IDR")) {
                // For 12,300 no note is above it, so the fallback gives the next 1000 (13,000) and
                // the next 5000 (15,000).
                for (note in listOf(1000.0, 2000.0, 5000.0, 10000.0)) {
                    if (note > total) suggestions.add(note)
                }
                if (suggestions.isEmpty()) {
                    suggestions.addAll(
                        listOf(ceil(total / 1000.0) * 1000.0, ceil(total / 5000.0) * 5000.0)
                            .filter { it > total }
                            .distinct()
                    )
                }
            } else {
                // These currencies have no fallback, so a total of 500 or more yields no
                // suggestion and only the exact-amount chip appears.
                for (note in listOf(10.0, 20.0, 50.0, 100.0, 500.0)) {
                    if (note > total) suggestions.add(note)
                }
            }
        } else {
            // Offers 100, 200 and 500 notes above the total. From 500 upward it also adds the next
            // multiple of 500 and one more step. A total of 1230 gives 1500 and 2000, while 1000
            // gives only 1500, because 1000 is not above the total.
            for (note in listOf(100.0, 200.0, 500.0)) {
                if (note > total) suggestions.add(note)
            }
            if (total >= 500.0) {
                val rounded = ceil(total / 500.0) * 500.0
                if (rounded > total) suggestions.add(rounded)
                suggestions.add(rounded + 500.0)
            }
        }

        // Bill total rounded to minor units, appended last as the exact-amount option.
        val roundedTotal = CurrencyMath.toMajorUnits(CurrencyMath.toMinorUnits(total, upperCode), upperCode)
        val candidates = suggestions.filter { it > total }.distinct().sorted()

        // Suggestions come first, so the exact-amount chip appears only when there are fewer than
        // three. In USD a total of 12.40 shows 20, 50 and 100 with no exact chip, while 130.00
        // shows 150, 200 and the exact amount.
        for (amount in (candidates + listOf(roundedTotal)).take(3)) {
            val minorAmount = CurrencyMath.toMinorUnits(amount, currencyCode)
            // Compares in minor units, so the rounded total matches billTotalMinor exactly and is
            // labelled Exact amount instead of showing a figure.
            val chipText = if (minorAmount == billTotalMinor) "Exact amount"
                           else "$currencySymbol${formatAmount(CurrencyMath.toMajorUnits(minorAmount, currencyCode))}"

            val chip = TextView(requireContext()).apply {
                text = chipText
                textSize = 12f
                setTypeface(Typeface.DEFAULT_BOLD)
                setTextColor(Color.parseColor("#1E293B"))
                setBackgroundResource(R.drawable.bg_cash_chip_normal)
                setPadding(dp(10), dp(5), dp(10), dp(5))
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).also { it.marginEnd = dp(6) }
                isClickable = true
                isFocusable = true
                // Setting the text fires the watcher below, so a tap updates the change card and
                // button just as typing does. The cursor then moves to the end so further typing
                // appends.
                setOnClickListener {
                    etCustomerGave.setText(formatAmount(CurrencyMath.toMajorUnits(minorAmount, currencyCode)))
                    etCustomerGave.setSelection(etCustomerGave.text.length)
                }
            }
            chipEntries.add(chip to minorAmount)
            chipsContainer.addView(chip)
        }

        // ── Live change calculation ────────────────────────────────────────
        etCustomerGave.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Blank, non-numeric, zero or negative input becomes 0 minor units, which the first
            // branch of updateChangeDisplay treats as no tender. hasInput only records whether
            // anything other than spaces was typed.
            override fun afterTextChanged(s: android.text.Editable?) {
                val raw = s?.toString()?.trim()
                val tenderedMajor = raw?.toDoubleOrNull()
                val tenderedMinor = if (tenderedMajor != null && tenderedMajor > 0.0)
                    CurrencyMath.toMinorUnits(tenderedMajor, currencyCode) else 0L
                updateChangeDisplay(tenderedMinor, raw?.isNotEmpty() == true,
                    cardChange, tvChangeLabel, tvChangeAmount, btnComplete)
            }
        })

        // ── Complete button ────────────────────────────────────────────────
        btnComplete.setOnClickListener(ClickHandler(8, etCustomerGave, this))

        // ── Initialize state ───────────────────────────────────────────────
        updateChangeDisplay(0L, false, cardChange, tvChangeLabel, tvChangeAmount, btnComplete)
    }

    // ── Helpers ────────────────────────────────────────────────────────────

    private fun updateChangeDisplay(
        tenderedMinor: Long,
        hasInput: Boolean,
        card: MaterialCardView,
        label: TextView,
        amount: TextView,
        btn: MaterialButton
    ) {
        // Picks one of three states in integer minor units: no usable input, short of the bill, or
        // covering it. With a bill of 1240 minor units, a tender of 1000 shows a need of 2.40 in a
        // two-digit currency. A tender of 2000 shows 7.60 change and enables the button. A tender
        // equal to the bill falls through to the covering state with zero change.
        when {
            // The complete button stays disabled and at half opacity until the tender covers the
            // bill.
            !hasInput || tenderedMinor <= 0L -> {
                card.setCardBackgroundColor(Color.parseColor("#F1F5F9"))
                label.text     = "Change to return"
                label.setTextColor(Color.parseColor("#64748B"))
                amount.text    = CurrencyFormatter.formatMoney(0.0, currencyCode, country)
                amount.setTextColor(Color.parseColor("#94A3B8"))
                btn.isEnabled  = false
                btn.alpha      = 0.5f
            }
            tenderedMinor < billTotalMinor -> {
                val shortage = CurrencyMath.toMajorUnits(
                    kotlin.math.max(0L, billTotalMinor - tenderedMinor), currencyCode)
                card.setCardBackgroundColor(Color.parseColor("#FEF2F2"))
                label.text     = "Insufficient amount"
                label.setTextColor(Color.parseColor("#DC2626"))
                amount.text    = "Needs ${CurrencyFormatter.formatMoney(shortage, currencyCode, country)}"
                amount.setTextColor(Color.parseColor("#DC2626"))
                btn.isEnabled  = false
                btn.alpha      = 0.5f
            }
            else -> {
                val minorChange = kotlin.math.max(0L, tenderedMinor - billTotalMinor)
                val changeMajor = CurrencyMath.toMajorUnits(minorChange, currencyCode)
                card.setCardBackgroundColor(Color.parseColor("#ECFDF5"))
                label.text     = "Change to return"
                label.setTextColor(Color.parseColor("#047857"))
                amount.text    = CurrencyFormatter.formatMoney(changeMajor, currencyCode, country)
                amount.setTextColor(Color.parseColor("#047857"))
                btn.isEnabled  = true
                btn.alpha      = 1.0f
            }
        }
    }

    private fun formatAmount(amount: Double): String {
        return if (amount % 1.0 == 0.0) amount.toLong().toString()
        else {
            val digits = CurrencyMath.getCurrencyDigits(currencyCode)
            java.lang.String.format(java.util.Locale.US, "%.${digits}f", amount)
        }
    }
}
