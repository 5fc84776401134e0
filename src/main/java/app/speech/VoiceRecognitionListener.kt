/*
 * Drives the voice sheet from Android's speech recognizer callbacks. Readiness and speech start
 * switch the UI to listening, audio level scales the mic card and waveforms, and end of speech
 * resets the mic and clears isListening. Errors become a message through showError. Final results
 * are matched on the fragment's view lifecycle scope, and local suggestions are used only when all
 * are confident and complete; otherwise an online meaning is requested.
 */
package app.speech

import android.graphics.Color
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.oblelin.pos.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

class VoiceRecognitionListener(
    val fragment: VoiceInputBottomSheet
) : android.speech.RecognitionListener {

    override fun onReadyForSpeech(params: android.os.Bundle?) {
        fragment.showListening()
    }

    override fun onBeginningOfSpeech() {
        fragment.textStatus.text = "Hearing your voice…"
        fragment.cardMic.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150).start()
    }

    override fun onRmsChanged(rmsdB: Float) {
        if (rmsdB > 2.0f) {
            // Example: rmsdB 4 gives mic scale 1.2 and waveform 0.8 + 0.267 ≈ 1.067; rmsdB 10 caps
            // the mic at 1.25 and the waveform at 1.3. Readings at or below 2 leave the last scale
            // in place.
            val step = 1.0f + (rmsdB / 20.0f).coerceIn(0.0f, 0.25f)
            fragment.cardMic.scaleX = step
            fragment.cardMic.scaleY = step
            val normalized = (rmsdB / 15.0f).coerceIn(0.0f, 0.5f)
            fragment.imageWaveformLeft.scaleY = 0.8f + normalized
            fragment.imageWaveformRight.scaleY = 0.8f + normalized
        }
    }

    override fun onBufferReceived(buffer: ByteArray?) {}

    override fun onEndOfSpeech() {
        fragment.cardMic.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start()
        // Clearing isListening here makes the mic button's next tap start a new session rather
        // than stop one.
        fragment.isListening = false
        fragment.resetRings()
        fragment.cardMic.setCardBackgroundColor(Color.parseColor("#2563EB"))
        fragment.imageMic.setImageResource(R.drawable.ic_mic)
        fragment.imageMic.contentDescription = "Tap to Speak"
        fragment.textStatus.text = "Understanding your order…"
        fragment.textStatus.setTextColor(Color.parseColor("#2563EB"))
        fragment.imageWaveformLeft.visibility = View.INVISIBLE
        fragment.imageWaveformRight.visibility = View.INVISIBLE
    }

    override fun onError(error: Int) {
        val errorMsg = when (error) {
            android.speech.SpeechRecognizer.ERROR_AUDIO -> "Audio recording error. Check microphone."
            android.speech.SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> "Microphone permission required."
            // Both network error codes share one message, and unlisted codes fall to the generic
            // prompt.
            android.speech.SpeechRecognizer.ERROR_NETWORK, android.speech.SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> "Network connection issue. Tap to retry."
            android.speech.SpeechRecognizer.ERROR_NO_MATCH -> "No speech recognized. Tap to try again."
            android.speech.SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> "Speech timed out. Tap to speak."
            else -> "Tap microphone to speak again"
        }
        fragment.showError(errorMsg)
    }

    override fun onResults(results: android.os.Bundle?) {
        val matches = results?.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION)
        // Only the top hypothesis is used; a missing bundle or list yields an empty string, which
        // still goes through matching.
        val spokenText = matches?.firstOrNull().orEmpty()

        // lifecycleScope of the view owner cancels this coroutine if the sheet's view is destroyed
        // mid-processing.
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            try {
                val suggestions = fragment.buildSuggestions(spokenText)
                // isNotEmpty is required because all{} is true on an empty list; a single
                // suggestion that is not HIGH, or lacks a product or quantity, sends the whole
                // phrase online.
                if (suggestions.isNotEmpty() && suggestions.all { it.confidence == VoiceMatchConfidence.HIGH && it.quantity != null && it.product != null }) {
                    fragment.processSuggestions(suggestions, fromAccurateMeaning = true)
                } else {
                    // The fragment's getCurrentSuggestions() result goes along here, not the list
                    // just built.
                    fragment.requestOnlineMeaning(spokenText, fragment.getCurrentSuggestions())
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Any other exception thrown inside this block ends in one generic error message.
                fragment.showError("Processing error. Try again.")
            }
        }
    }

    override fun onPartialResults(partialResults: android.os.Bundle?) {
        val matches = partialResults?.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION)
        val partialText = matches?.firstOrNull()
        // Blank partials are ignored, so the transcript keeps the last non-blank text.
        if (!partialText.isNullOrBlank()) {
            fragment.layoutExpanded.visibility = View.VISIBLE
            fragment.textTranscript.text = "“$partialText”"
            fragment.textStatus.text = "Hearing: $partialText"
        }
    }

    override fun onEvent(eventType: Int, params: android.os.Bundle?) {}
}
