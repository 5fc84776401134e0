/*
 * Shows a bottom sheet that records a spoken order, turns recognized products into tappable chips
 * and collects the tapped ones into an editable pending list that can be pushed into the
 * point-of-sale cart. startListening creates a fresh SpeechRecognizer with a
 * VoiceRecognitionListener bound to this fragment, and the public methods showListening,
 * showResult, showError, addFeedbackChip and addProductChips update the sheet from outside.
 * Tapping a chip goes through addPendingItem, which merges quantities by product id and redraws
 * the list with refreshPendingList. The add-to-cart button hands every pending item to the parent
 * PosFragment's view model and then closes the sheet.
 */
package app.speech

import app.catalog.CatalogMemory
import app.currency.CurrencyFormatter
import accessibility.AccessibilityPrefs
import app.ui.BaseBottomSheetFragment
import app.util2.AppUtils
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator

import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.ui.pos.PosFragment
import com.oblelin.pos.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

import java.util.Locale

import androidx.core.content.ContextCompat

/**
 * Bottom sheet fragment whose microphone state, pulsing rings and pending items live only as long
 * as its view.
 */
class VoiceInputBottomSheet : BaseBottomSheetFragment() {

    /**
     * Only one recognizer exists at a time: stopListening destroys it and nulls this field before
     * any new one is made.
     */
    private var speechRecognizer: SpeechRecognizer? = null
    /**
     * Chooses what a mic tap does, stop or start; set by showListening and cleared by
     * stopListening, showResult and showError.
     */
    var isListening = false

    lateinit var textStatus: TextView
    lateinit var textTranscript: TextView
    lateinit var cardMic: MaterialCardView
    lateinit var imageMic: ImageView
    private lateinit var ring1: View
    private lateinit var ring2: View

    lateinit var layoutExpanded: LinearLayout
    private lateinit var layoutTrySaying: LinearLayout
    lateinit var textExamplePhrase: TextView
    lateinit var chipGroup: ChipGroup
    lateinit var scrollChips: View

    lateinit var imageWaveformLeft: ImageView
    lateinit var imageWaveformRight: ImageView

    private lateinit var layoutPendingContainer: LinearLayout
    private lateinit var layoutPendingItemsList: LinearLayout
    private lateinit var layoutVoiceActions: LinearLayout
    private lateinit var buttonVoiceClear: MaterialButton
    private lateinit var buttonVoiceAddToCart: MaterialButton

    lateinit var accessibilityPrefs: AccessibilityPrefs
    lateinit var billingStore: CatalogMemory
    /**
     * Stays null unless the voice feedback preference is on; onDestroyView shuts it down.
     */
    var textToSpeech: TextToSpeech? = null

    /**
     * Pulses ring1, while micFadeAnimator pulses ring2; each is cancelled before being replaced so
     * two animators never drive the same ring.
     */
    private var micScaleAnimator: ObjectAnimator? = null
    private var micFadeAnimator: ObjectAnimator? = null

    /**
     * Null when the sheet is not hosted by a PosFragment, in which case example phrases fall back
     * to the fixed list and add to cart does nothing.
     */
    var posFragment: PosFragment? = null

    /**
     * Products the user has confirmed from chips, at most one entry per product id, with
     * quantities the rows can change.
     */
    val pendingItems = mutableListOf<RecognizedVoiceItem>()

    /**
     * The host is read from parentFragment, so the sheet must be shown through the PosFragment's
     * child fragment manager for cart access to work.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parent = parentFragment
        if (parent is PosFragment) {
            posFragment = parent
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_voice_input, container, false)
    }

    /**
     * Runs after the dialog exists, so the sheet container can be looked up and set to expanded
     * with a height that follows its content.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                val behavior = BottomSheetBehavior.from(bottomSheet)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.skipCollapsed = true
                bottomSheet.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
    }

    /**
     * Binds views, wires the buttons, builds the example phrases and then starts listening at
     * once, so the mic is live as soon as the sheet opens.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        accessibilityPrefs = AccessibilityPrefs(requireContext())
        billingStore = CatalogMemory(requireContext().applicationContext)

        textStatus = view.findViewById(R.id.text_voice_status)
        textTranscript = view.findViewById(R.id.text_voice_transcript)
        cardMic = view.findViewById(R.id.card_voice_mic)
        imageMic = view.findViewById(R.id.image_voice_mic)
        ring1 = view.findViewById(R.id.view_mic_outer_ring_1)
        ring2 = view.findViewById(R.id.view_mic_outer_ring_2)

        layoutExpanded = view.findViewById(R.id.layout_expanded_content)
        layoutTrySaying = view.findViewById(R.id.layout_try_saying)
        textExamplePhrase = view.findViewById(R.id.text_example_phrase)
        chipGroup = view.findViewById(R.id.chip_group_feedback)
        scrollChips = view.findViewById(R.id.scroll_chips)

        imageWaveformLeft = view.findViewById(R.id.image_waveform_left)
        imageWaveformRight = view.findViewById(R.id.image_waveform_right)

        layoutPendingContainer = view.findViewById(R.id.layout_pending_container)
        layoutPendingItemsList = view.findViewById(R.id.layout_pending_items_list)
        layoutVoiceActions = view.findViewById(R.id.layout_voice_actions)
        buttonVoiceClear = view.findViewById(R.id.button_voice_clear)
        buttonVoiceAddToCart = view.findViewById(R.id.button_voice_add_to_cart)

        buttonVoiceClear.setOnClickListener { clearPendingItems() }
        buttonVoiceAddToCart.setOnClickListener { applyPendingItemsToCart() }

        // Build example phrases from the active products, falling back to fixed phrases
        val posUiState = posFragment?.viewModel?.uiState?.value
        // Deleted or inactive products are left out so the examples name only items that can be
        // sold.
        val products = posUiState?.products?.filter { it.isActive } ?: emptyList()
        val suggestions = mutableListOf<String>()

        if (products.isNotEmpty()) {
            // Up to four random products are picked; their spoken forms can be fewer, since any
            // form that still contains a digit is dropped.
            val candidates = products.shuffled().take(4)
            val variants = candidates.map { p ->
                // Use only short, speakable variants (no digits, 3-25 chars)
                val speakable = AppUtils.generateNameVariants(p.name)
                    .firstOrNull { v -> v.length in 3..25 && v.none { c -> c.isDigit() } }
                speakable ?: p.name
            }.filter { v -> v.none { c -> c.isDigit() } }

            // With forms A, B and C this yields "2 A and 1 B", "1 B, 2 C" and "1 A"; with a single
            // form only "1 A".
            if (variants.size >= 2) {
                suggestions.add("\"2 ${variants[0]} and 1 ${variants[1]}\"")
            }
            if (variants.size >= 3) {
                suggestions.add("\"1 ${variants[1]}, 2 ${variants[2]}\"")
            }
            if (variants.isNotEmpty()) {
                suggestions.add("\"1 ${variants[0]}\"")
            }
        }

        // Also reached when every chosen product name contained a digit, since then no forms
        // survive the filter.
        if (suggestions.isEmpty()) {
            suggestions.addAll(listOf(
                "\"2 burger and 1 coffee\"",
                "\"1 pizza and 2 coke\"",
                "\"2 tea and 2 samosa\"",
                "\"1 juice and 2 sandwich\""
            ))
        }

        // Tapping the hint steps through the same list in order from whichever phrase is showing.
        textExamplePhrase.text = suggestions.random()
        layoutTrySaying.setOnClickListener {
            val currentText = textExamplePhrase.text.toString().removeSurrounding("\"")
            val currentIndex = suggestions.indexOfFirst {
                it.removeSurrounding("\"") == currentText
            }
            // Wraps around: with three phrases showing index 2, the next is (2 + 1) % 3 = 0; text
            // that matches no entry restarts at 0.
            val nextIndex = if (currentIndex == -1) 0 else (currentIndex + 1) % suggestions.size
            textExamplePhrase.text = suggestions[nextIndex]
        }

        view.findViewById<ImageButton>(R.id.button_voice_close).setOnClickListener { dismiss() }

        cardMic.setOnClickListener {
            if (isListening) stopListening() else startListening()
        }

        // Text to speech is only created when this preference is true; on successful setup its
        // language follows the device locale.
        if (accessibilityPrefs.prefs.getBoolean("pref_voice_tts_feedback", false)) {
            textToSpeech = TextToSpeech(requireContext()) { status ->
                if (status == TextToSpeech.SUCCESS) {
                    textToSpeech?.language = Locale.getDefault()
                }
            }
        }

        // The views it touches are bound above, so this call must stay last.
        startListening()
    }

    /**
     * Stops recognition and the ring animations before the views go, and releases the speech
     * engine so it is not kept alive after the sheet closes.
     */
    override fun onDestroyView() {
        stopListening()
        resetRings()
        textToSpeech?.stop()
        textToSpeech?.shutdown()
        textToSpeech = null
        super.onDestroyView()
    }

    /**
     * Checks that recognition is available first; otherwise the sheet shows an error and never
     * enters the listening state.
     */
    fun startListening() {
        if (!SpeechRecognizer.isRecognitionAvailable(requireContext())) {
            showError("Speech recognition unavailable on this device")
            return
        }

        // The old recognizer is destroyed and the rings reset before showListening runs; in the
        // other order the reset inside stopListening would cancel the fresh animations and clear
        // isListening.
        stopListening()
        showListening()

        // Creation is wrapped so that a throwing recognizer service ends in the error state rather
        // than a crash.
        val createResult = runCatching {
            SpeechRecognizer.createSpeechRecognizer(requireContext())
        }

        // Partial results are requested and up to five alternatives may come back for each
        // utterance.
        createResult.onSuccess { recognizer ->
            speechRecognizer = recognizer?.apply {
                setRecognitionListener(VoiceRecognitionListener(this@VoiceInputBottomSheet))
            }

            val speechIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
                putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5)

                // Lengthen the silence timeouts to 5 seconds
                putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", 5000L)
                putExtra("android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS", 5000L)
                // A minimum input length of 3000 ms is requested alongside the longer silence
                // limits.
                putExtra("android.speech.extras.SPEECH_INPUT_MINIMUM_LENGTH_MILLIS", 3000L)

                putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, requireContext().packageName)

                val langTag = Locale.getDefault().toLanguageTag()
                // A blank device language tag would give the recognizer no language, so a fixed
                // tag is sent instead.
                val safeLang = langTag.takeIf { it.isNotBlank() } ?: "en-IN"
                putExtra(RecognizerIntent.EXTRA_LANGUAGE, safeLang)
            }

            // Start failures are reported on the sheet with the exception message.
            try {
                speechRecognizer?.startListening(speechIntent)
            } catch (e: Exception) {
                showError("Could not start microphone: ${e.message}")
            }
        }.onFailure {
            showError("Speech recognition unavailable on this device")
        }
    }

    /**
     * Errors from the recognizer are ignored so cleanup still nulls the field, clears the flag and
     * resets the rings.
     */
    fun stopListening() {
        try {
            speechRecognizer?.stopListening()
            speechRecognizer?.destroy()
        } catch (e: Exception) {
        }
        speechRecognizer = null
        isListening = false
        resetRings()
    }

    /**
     * Cancelling leaves the rings at whatever scale and alpha the animation had reached, so each
     * is put back to scale 1 and its resting alpha.
     */
    fun resetRings() {
        micScaleAnimator?.cancel()
        micFadeAnimator?.cancel()
        ring1.scaleX = 1f
        ring1.scaleY = 1f
        ring1.alpha = 0.3f
        ring2.scaleX = 1f
        ring2.scaleY = 1f
        ring2.alpha = 0.2f
    }

    /**
     * Switches the mic to stop mode, shows the waveform images and rings, and begins two endless
     * pulses.
     */
    fun showListening() {
        isListening = true

        cardMic.setCardBackgroundColor(Color.parseColor("#10B981"))
        imageMic.setImageResource(R.drawable.ic_stop_square)
        imageMic.contentDescription = "Tap to Stop"

        textStatus.text = "Listening… Speak your order"
        textStatus.setTextColor(Color.parseColor("#10B981"))

        imageWaveformLeft.visibility = View.VISIBLE
        imageWaveformRight.visibility = View.VISIBLE

        ring1.visibility = View.VISIBLE
        ring2.visibility = View.VISIBLE

        micScaleAnimator?.cancel()
        micFadeAnimator?.cancel()

        // ring1 grows to 1.25 times and fades from 0.6 to 0.2 over 1000 ms, then plays backwards,
        // and repeats until cancelled.
        micScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(
            ring1,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.25f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.25f),
            PropertyValuesHolder.ofFloat(View.ALPHA, 0.6f, 0.2f)
        ).apply {
            duration = 1000
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            start()
        }

        micFadeAnimator = ObjectAnimator.ofPropertyValuesHolder(
            ring2,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.35f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.35f),
            PropertyValuesHolder.ofFloat(View.ALPHA, 0.4f, 0.1f)
        ).apply {
            // ring2 uses 1200 ms and a larger 1.35 scale, so the two rings drift out of step
            // rather than pulsing together.
            duration = 1200
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            start()
        }
    }

    /**
     * Ends listening and reports how many items were recognized; zero gives a prompt to try again
     * in a different color.
     */
    fun showResult(recognizedCount: Int) {
        isListening = false
        resetRings()

        cardMic.setCardBackgroundColor(Color.parseColor("#10B981"))
        imageMic.setImageResource(R.drawable.ic_mic)
        imageMic.contentDescription = "Tap to Speak"

        if (recognizedCount > 0) {
            textStatus.text = "✓ Order recognized ($recognizedCount items)"
            textStatus.setTextColor(Color.parseColor("#10B981"))
        } else {
            textStatus.text = "No items matched. Tap to try again."
            textStatus.setTextColor(Color.parseColor("#EA580C"))
        }

        imageWaveformLeft.visibility = View.GONE
        imageWaveformRight.visibility = View.GONE
    }

    /**
     * Leaves the mic in its idle look with the message as the status, so tapping it calls
     * startListening again.
     */
    fun showError(message: String) {
        isListening = false
        resetRings()
        cardMic.setCardBackgroundColor(Color.parseColor("#64748B"))
        imageMic.setImageResource(R.drawable.ic_mic)
        imageMic.contentDescription = "Tap to Speak"
        textStatus.text = message
        textStatus.setTextColor(Color.parseColor("#64748B"))
        imageWaveformLeft.visibility = View.GONE
        imageWaveformRight.visibility = View.GONE
    }

    /**
     * Only hides the chip row once its last chip has been removed; addProductChips is what shows
     * it.
     */
    fun updateChipsVisibility() {
        if (chipGroup.childCount == 0) {
            scrollChips.visibility = View.GONE
        }
    }

    fun addFeedbackChip(text: String) {
        val chip = Chip(requireContext())
        chip.text = text
        chip.isCheckable = false
        chip.setChipBackgroundColorResource(android.R.color.holo_orange_light)
        chipGroup.addView(chip)
    }

    /**
     * Each chip removes itself after one tap, so the same chip cannot add its product twice.
     */
    fun addProductChips(product: ProductEntity, qty: Double) {
        // First chip adds a single unit of the product
        val firstItemChip = Chip(requireContext())
        firstItemChip.text = "1 × ${product.name}"
        firstItemChip.isCheckable = false
        firstItemChip.setOnClickListener {
            addPendingItem(product, 1.0)
            chipGroup.removeView(firstItemChip)
            updateChipsVisibility()
        }
        chipGroup.addView(firstItemChip)

        // For a spoken quantity above one, a second chip adds the whole quantity
        if (qty > 1.0) {
            // The full spoken quantity goes on this chip, so a spoken "3 tea" offers both "1 ×
            // tea" and "3 × tea".
            val remainingChip = Chip(requireContext())
            val displayValue = formatQuantity(qty)
            remainingChip.text = "$displayValue × ${product.name}"
            remainingChip.isCheckable = false
            remainingChip.setOnClickListener {
                addPendingItem(product, qty)
                chipGroup.removeView(remainingChip)
                updateChipsVisibility()
            }
            chipGroup.addView(remainingChip)
        }

        // Shown even if only the single-unit chip was added.
        scrollChips.visibility = View.VISIBLE
    }

    /**
     * Merges by product id, so tapping "1 × Tea" and then "3 × Tea" leaves one Tea row with
     * quantity 4 and the unit price taken at the first tap.
     */
    fun addPendingItem(product: ProductEntity, addedQuantity: Double) {
        val existingItem = pendingItems.find { it.product?.id == product.id }
        if (existingItem != null) {
            existingItem.quantity += addedQuantity
        } else {
            pendingItems.add(
                RecognizedVoiceItem(
                    product = product,
                    quantity = addedQuantity,
                    unitPrice = product.price
                )
            )
        }
        refreshPendingList()
    }

    /**
     * Rebuilds every row from pendingItems on each call, so any quantity change must be followed
     * by this call to keep the rows, totals and button label in step.
     */
    fun refreshPendingList() {
        // Old rows are dropped first; otherwise each refresh would append a second copy of the
        // list.
        layoutPendingItemsList.removeAllViews()
        if (pendingItems.isEmpty()) {
            layoutPendingContainer.visibility = View.GONE
            layoutVoiceActions.visibility = View.GONE
            return
        }

        layoutPendingContainer.visibility = View.VISIBLE
        layoutVoiceActions.visibility = View.VISIBLE

        // Totals feed the button label; for example 2 at 40 plus 1 at 15 gives a count of 3 and a
        // total of 95.
        val totalQty = pendingItems.sumOf { it.quantity }
        val totalPrice = pendingItems.sumOf { it.quantity * it.unitPrice }

        val btnLabel = "Add to Cart (${formatQuantity(totalQty)} \u2022 ${CurrencyFormatter.formatMoney(totalPrice)})"
        buttonVoiceAddToCart.text = btnLabel

        val context = requireContext()
        val density = resources.displayMetrics.density

        // Each row holds minus, quantity, plus, the product name stretched to fill the width, and
        // the line price; sizes are in dp scaled by screen density.
        for (item in pendingItems) {
            val rowLayout = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding((8 * density).toInt(), (6 * density).toInt(), (8 * density).toInt(), (6 * density).toInt())
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    bottomMargin = (4 * density).toInt()
                }
                background = ContextCompat.getDrawable(context, R.drawable.bg_surface_pill)
            }

            val minusBtn = TextView(context).apply {
                text = "\u2212"
                textSize = 18f
                setTypeface(null, Typeface.BOLD)
                setTextColor(Color.parseColor("#374151"))
                gravity = Gravity.CENTER
                background = ContextCompat.getDrawable(context, R.drawable.bg_quantity_pill)
                layoutParams = LinearLayout.LayoutParams((30 * density).toInt(), (30 * density).toInt())
                // Above 1 the quantity drops by exactly 1, so 2.5 becomes 1.5; at 1 or below,
                // including fractions such as 0.5, the whole item is removed.
                setOnClickListener {
                    if (item.quantity > 1.0) {
                        item.quantity -= 1.0
                        refreshPendingList()
                    } else {
                        pendingItems.remove(item)
                        refreshPendingList()
                    }
                }
            }
            rowLayout.addView(minusBtn)

            val qtyText = TextView(context).apply {
                text = formatQuantity(item.quantity)
                textSize = 14f
                setTypeface(null, Typeface.BOLD)
                setTextColor(Color.parseColor("#0F172A"))
                gravity = Gravity.CENTER
                setPadding((8 * density).toInt(), 0, (8 * density).toInt(), 0)
            }
            rowLayout.addView(qtyText)

            val plusBtn = TextView(context).apply {
                text = "+"
                textSize = 18f
                setTypeface(null, Typeface.BOLD)
                setTextColor(Color.parseColor("#374151"))
                gravity = Gravity.CENTER
                background = ContextCompat.getDrawable(context, R.drawable.bg_quantity_pill)
                layoutParams = LinearLayout.LayoutParams((30 * density).toInt(), (30 * density).toInt())
                // Adds one whole unit to the same item object the row was built from, then
                // redraws.
                setOnClickListener {
                    item.quantity += 1.0
                    refreshPendingList()
                }
            }
            rowLayout.addView(plusBtn)

            val nameText = TextView(context).apply {
                text = item.product?.name ?: "Item"
                textSize = 14f
                setTextColor(Color.parseColor("#0F172A"))
                setPadding((10 * density).toInt(), 0, (8 * density).toInt(), 0)
                layoutParams = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1f
                )
            }
            rowLayout.addView(nameText)

            val priceText = TextView(context).apply {
                text = CurrencyFormatter.formatMoney(item.quantity * item.unitPrice)
                textSize = 14f
                setTypeface(null, Typeface.BOLD)
                setTextColor(Color.parseColor("#059669"))
            }
            rowLayout.addView(priceText)

            layoutPendingItemsList.addView(rowLayout)
        }
    }

    private fun clearPendingItems() {
        pendingItems.clear()
        refreshPendingList()
    }

    /**
     * Nothing is applied without a PosFragment host, and the sheet then stays open with its list
     * unchanged.
     */
    private fun applyPendingItemsToCart() {
        if (pendingItems.isEmpty()) return

        val pos = posFragment
        if (pos != null) {
            for (item in pendingItems) {
                item.product?.let { product ->
                    pos.viewModel.addItem(product, item.quantity, isDelta = true)
                }
            }
            // Dismissal follows the loop, so every item has been sent to the view model before the
            // sheet closes.
            dismiss()
        }
    }

    /** The suggestions of the last phrase that buildSuggestions matched. */
    private var currentSuggestions: List<VoiceSuggestion> = emptyList()

    fun getCurrentSuggestions(): List<VoiceSuggestion> = currentSuggestions

    /**
     * Splits the spoken order on "and", commas and "&", reads each part's leading quantity (digits
     * or a number word) and matches the rest against the phrases this shop taught the catalog
     * memory (HIGH) and the active products' name variants by similarity (HIGH from 0.9, MEDIUM
     * from 0.7, LOW from 0.5; below that no product).
     */
    fun buildSuggestions(spokenText: String): List<VoiceSuggestion> {
        val products = posFragment?.viewModel?.uiState?.value?.products?.filter { it.isActive } ?: emptyList()
        val learned = products.firstOrNull()?.let { billingStore.load(it.shopId) } ?: emptyMap()
        val parts = CatalogMemory.normalizePhrase(spokenText).split(Regex("\\s+and\\s+|,|&"))
        val suggestions = parts.map { it.trim() }.filter { it.isNotEmpty() }.map { part ->
            val words = part.split(" ")
            val quantity = words.first().toDoubleOrNull() ?: SPOKEN_NUMBERS[words.first()]
            val phrase = if (quantity != null) words.drop(1).joinToString(" ") else part
            val learnedProduct = learned[phrase]?.let { id -> products.firstOrNull { it.id == id } }
            if (learnedProduct != null) {
                VoiceSuggestion(phrase, quantity, learnedProduct, VoiceMatchConfidence.HIGH)
            } else {
                val best = products.map { p ->
                    p to (AppUtils.generateNameVariants(p.name).maxOfOrNull { AppUtils.stringSimilarity(phrase, it) } ?: 0.0)
                }.maxByOrNull { it.second }
                val score = best?.second ?: 0.0
                when {
                    score >= 0.9 -> VoiceSuggestion(phrase, quantity, best!!.first, VoiceMatchConfidence.HIGH)
                    score >= 0.7 -> VoiceSuggestion(phrase, quantity, best!!.first, VoiceMatchConfidence.MEDIUM)
                    score >= 0.5 -> VoiceSuggestion(phrase, quantity, best!!.first, VoiceMatchConfidence.LOW)
                    else -> VoiceSuggestion(phrase, quantity, null, VoiceMatchConfidence.LOW)
                }
            }
        }
        currentSuggestions = suggestions
        return suggestions
    }

    /**
     * Puts the matched parts on the sheet: sure matches of an accurate meaning go straight to the
     * pending list, other sure matches become chips that queue on a tap, uncertain ones chips that
     * also teach the catalog memory the phrase, and unmatched parts a feedback chip.
     */
    fun processSuggestions(suggestions: List<VoiceSuggestion>, fromAccurateMeaning: Boolean) {
        layoutExpanded.visibility = View.VISIBLE
        var recognized = 0
        for (suggestion in suggestions) {
            val product = suggestion.product
            val quantity = suggestion.quantity ?: 1.0
            if (product == null) {
                addFeedbackChip("Not found: ${suggestion.phrase}")
                continue
            }
            recognized++
            if (suggestion.confidence == VoiceMatchConfidence.HIGH && fromAccurateMeaning) {
                addPendingItem(product, quantity)
                continue
            }
            val chip = Chip(requireContext())
            chip.isCheckable = false
            if (suggestion.confidence == VoiceMatchConfidence.HIGH) {
                chip.text = "${formatQuantity(quantity)} × ${product.name}"
                chip.setOnClickListener(SpokenChipRemoveListener(this, product, quantity, chip))
            } else {
                chip.text = "${formatQuantity(quantity)} × ${product.name}?"
                chip.setOnClickListener(SpokenChipCatalogListener(this, product, suggestion.phrase, chip, quantity))
            }
            chipGroup.addView(chip)
        }
        if (chipGroup.childCount > 0) scrollChips.visibility = View.VISIBLE
        showResult(recognized)
    }

    /**
     * Stand-in for the online meaning service, which this build cannot reach: the local
     * suggestions are shown as not accurate, so every match waits for the user's tap.
     */
    fun requestOnlineMeaning(spokenText: String, suggestions: List<VoiceSuggestion>) {
        processSuggestions(suggestions, fromAccurateMeaning = false)
    }

    companion object {
        private val SPOKEN_NUMBERS = mapOf(
            "one" to 1.0, "two" to 2.0, "three" to 3.0, "four" to 4.0, "five" to 5.0,
            "six" to 6.0, "seven" to 7.0, "eight" to 8.0, "nine" to 9.0, "ten" to 10.0, "half" to 0.5
        )

        /**
         * Whole numbers print without a decimal part, so 2.0 shows as "2" while 2.5 stays "2.5".
         */
        fun formatQuantity(qty: Double): String {
            return if (qty % 1.0 == 0.0) {
                qty.toInt().toString()
            } else {
                qty.toString()
            }
        }
    }
}
