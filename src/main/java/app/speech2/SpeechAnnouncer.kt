/*
 * Holds the TextToSpeech state that PaymentSpeechTask shares, and turns a payment amount into a
 * spoken English sentence. buildSpeechText picks unit names by currency code, splits the amount
 * into whole and minor units, and spells both through NumberToWords. releaseAudioFocus undoes the
 * task's focus request with the API that matches how focus was taken.
 */
package app.speech2

import android.content.Context
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.speech.tts.TextToSpeech
import app.currency.CurrencyFormatter
import java.util.Currency
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.CompletableDeferred

class SpeechAnnouncer(
    val context: Context
) {
    /**
     * Stays null until PaymentSpeechTask creates the engine.
     */
    var tts: TextToSpeech? = null
    var speechQueue = CompletableDeferred<Boolean>()
    /**
     * Gates speaking in PaymentSpeechTask; nothing in this class sets it.
     */
    var ttsReady = false

    internal fun buildSpeechText(amount: Double, currencyCode: String): String {
        val locale = Locale.getDefault()
        // A blank code falls back to CurrencyFormatter's default, and the result is uppercased so
        // lowercase input still matches the table below.
        val normalizedCode =
            (if (currencyCode.isBlank()) CurrencyFormatter.defaultCurrency else currencyCode)
                .uppercase(locale)

        // JPY uses a scale of 1, so a fraction under half a yen rounds to zero minor units and is
        // not spoken.
        val meta =
            when (normalizedCode) {
                "AED" -> CurrencySpeechMeta("dirham", "dirhams", "fils", "fils", 100)
                "AUD" -> CurrencySpeechMeta("dollar", "dollars", "cent", "cents", 100)
                "BRL" -> CurrencySpeechMeta("real", "reais", "centavo", "centavos", 100)
                "CAD" -> CurrencySpeechMeta("dollar", "dollars", "cent", "cents", 100)
                "EUR" -> CurrencySpeechMeta("euro", "euros", "cent", "cents", 100)
                "GBP" -> CurrencySpeechMeta("pound", "pounds", "penny", "pence", 100)
                "INR" -> CurrencySpeechMeta("rupee", "rupees", "paise", "paise", 100)
                "JPY" -> CurrencySpeechMeta("yen", "yen", "sen", "sen", 1)
                "MXN" -> CurrencySpeechMeta("peso", "pesos", "centavo", "centavos", 100)
                "NZD" -> CurrencySpeechMeta("dollar", "dollars", "cent", "cents", 100)
                "QAR" -> CurrencySpeechMeta("riyal", "riyals", "dirham", "dirhams", 100)
                "SAR" -> CurrencySpeechMeta("riyal", "riyals", "halala", "halalas", 100)
                "SGD" -> CurrencySpeechMeta("dollar", "dollars", "cent", "cents", 100)
                "USD" -> CurrencySpeechMeta("dollar", "dollars", "cent", "cents", 100)
                "ZAR" -> CurrencySpeechMeta("rand", "rand", "cent", "cents", 100)
                else -> {
                    // Unknown codes fall back to the platform's display name for the currency.
                    val currency = runCatching { Currency.getInstance(normalizedCode) }.getOrNull()
                    // Currency.getInstance throws on a code it does not recognise; runCatching
                    // turns that into null, which gives the name "currency". A recognised code
                    // uses its lowercased display name for both singular and plural.
                    val name =
                        currency?.getDisplayName(Locale.getDefault())?.lowercase(Locale.getDefault())
                            ?: "currency"
                    CurrencySpeechMeta(name, name, "cent", "cents", 100)
                }
            }

        // toLong drops the fraction, so 12.5 gives 12 whole units.
        val truncatedMajor = amount.toLong()
        // Example: 12.5 USD gives round(0.5 × 100) = 50 minor units; rounding also absorbs
        // floating residues such as 28.999… becoming 29. A fraction that rounds up to a full
        // unit is carried into the whole units.
        val roundedMinor = ((amount - truncatedMajor) * meta.minorScale).roundToInt()
        val majorUnits = truncatedMajor + roundedMinor / meta.minorScale
        val minorCount = roundedMinor % meta.minorScale

        // Only exactly 1 takes the singular; 0 and 2 both take the plural.
        val majorUnitLabel =
            if (majorUnits == 1L) meta.majorSingular else meta.majorPlural

        // Only the first character is title-cased so the clause starts capitalised; an empty
        // result is left as is.
        val majorWholeNumberWords =
            NumberToWords
                .toWords(majorUnits)
                .let { words ->
                    if (words.isEmpty()) words else words.replaceFirstChar { it.titlecase(locale) }
                }

        // With zero minor units the "and …" part is left out, so 12.0 USD gives the words for 12
        // followed by "dollars".
        val amountClause =
            if (minorCount > 0) {
                val minorUnitLabel =
                    if (minorCount == 1) meta.minorSingular else meta.minorPlural
                val minorWords = NumberToWords.toWords(minorCount.toLong())
                    .lowercase(locale)
                "$majorWholeNumberWords $majorUnitLabel and $minorWords $minorUnitLabel"
            } else {
                "$majorWholeNumberWords $majorUnitLabel"
            }

        return "Payment received. $amountClause."
    }

    fun releaseAudioFocus(
        audioManager: AudioManager,
        focusRequest: Any?
    ) {
        // On API 26+ only an AudioFocusRequest instance is abandoned; null or any other object is
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (focusRequest as? AudioFocusRequest)?.let(audioManager::abandonAudioFocusRequest)
        } else {
            // Below API 26, focus was requested with a null listener, so it is abandoned with a
            // null listener as well.
            @Suppress("DEPRECATION")
            audioManager.abandonAudioFocus(null)
        }
    }
}
