/*
 * Speaks a payment announcement through the SpeechAnnouncer's shared TextToSpeech engine,
 * depending on the announcement mode and payment method. run() first requests transient audio
 * focus that allows other audio to duck. It then creates the engine if none exists, waits for the
 * engine's init result and checks the ready flag. When speech starts, a progress listener gives
 * focus back; on every other path, including a thrown error, focus is released before run()
 * returns.
 */
package app.speech2

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import app.speech.TtsInitListener
import kotlinx.coroutines.CompletableDeferred

internal class PaymentSpeechTask(
    private val amount: Double,
    private val currencyCode: String,
    private val paymentMethod: String,
    private val mode: String,
    private val announcer: SpeechAnnouncer
) {
    suspend fun run() {
        // OFF and CHIME_ONLY return before audio focus is requested, so there is nothing to
        // release.
        if (mode == "OFF" || mode == "CHIME_ONLY") return

        // UPI_QR payments also return here, before any focus request.
        if (paymentMethod == "UPI_QR") return

        val audioManager = announcer.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // On API 26+ the built request is kept so the same object can be abandoned later; below
        // that, the legacy call is used and focusRequest ends up null.
        val focusRequest =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioFocusRequest
                    .Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                    .setAudioAttributes(
                        AudioAttributes
                            .Builder()
                            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build()
                    ).build()
                    .also { request -> audioManager.requestAudioFocus(request) }
            } else {
                @Suppress("DEPRECATION")
                audioManager.requestAudioFocus(
                    null,
                    AudioManager.STREAM_NOTIFICATION,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK
                )
                null
            }
        // Focus is given back here only if the engine could not be prepared;
        // once speaking starts, the progress listener releases it.
        val shouldSpeak =
            try {
                (mode == "TTS_ONLY" || mode == "CHIME_TTS") &&
                    announcer.let { speaker ->
                        if (speaker.tts == null) {
                            // Each newly created engine gets a fresh deferred on the announcer.
                            speaker.speechQueue = CompletableDeferred()
                            speaker.tts = TextToSpeech(speaker.context, TtsInitListener(speaker, 1))
                        }
                        // The flag is read once the engine's init has completed the deferred, so a
                        // newly created engine is waited for; false leads to the else branch, which
                        // releases focus.
                        speaker.speechQueue.await()
                        speaker.ttsReady
                    }
            } catch (t: Throwable) {
                announcer.releaseAudioFocus(audioManager, focusRequest)
                throw t
            }
        if (shouldSpeak) {
            // The listener is set on every run and replaces any earlier one, so completion
            // releases this run's focus request.
            announcer.tts?.setOnUtteranceProgressListener(
                object : UtteranceProgressListener() {
                    override fun onStart(utteranceId: String?) = Unit

                    override fun onDone(utteranceId: String?) {
                        announcer.releaseAudioFocus(audioManager, focusRequest)
                    }

                    @Deprecated("Deprecated in Java")
                    override fun onError(utteranceId: String?) {
                        announcer.releaseAudioFocus(audioManager, focusRequest)
                    }
                }
            )
            // The same utterance id goes into both the params bundle and the speak argument.
            val params = Bundle().apply { putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "payment_success") }
            // QUEUE_FLUSH drops any utterance still pending, so a newer announcement cuts off an
            // older one.
            announcer.tts?.speak(
                announcer.buildSpeechText(amount, currencyCode),
                TextToSpeech.QUEUE_FLUSH,
                params,
                "payment_success"
            )
        } else {
            announcer.releaseAudioFocus(audioManager, focusRequest)
        }
    }
}
