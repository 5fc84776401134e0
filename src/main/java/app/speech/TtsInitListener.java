package app.speech;

import android.speech.tts.TextToSpeech;

import app.speech2.SpeechAnnouncer;

import java.util.Locale;

/**
 * Text-to-speech init callback shared by two owners. Variant 0 casts the target to
 * VoiceInputBottomSheet and, on success, sets the language to en-IN. Any other variant casts it to
 * SpeechAnnouncer, works out whether it is ready, tunes rate and pitch, and reports the result to
 * the announcer's listener.
 */
public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final int variant;
    public final Object target;

    public TtsInitListener(Object obj, int i) {
        this.variant = i;
        this.target = obj;
    }

    @Override // android.speech.tts.TextToSpeech.OnInitListener
    public final void onInit(int i) {
        TextToSpeech textToSpeech;
        switch (this.variant) {
            case 0:
                VoiceInputBottomSheet voiceInputBottomSheet = (VoiceInputBottomSheet) this.target;
                // Status 0 is TextToSpeech.SUCCESS; on any other status, or with no engine, the
                // sheet is left unchanged.
                if (i == 0 && (textToSpeech = voiceInputBottomSheet.getTextToSpeech()) != null) {
                    textToSpeech.setLanguage(new Locale("en", "IN"));
                    break;
                }
                break;
            default:
                SpeechAnnouncer speechAnnouncer = (SpeechAnnouncer) this.target;
                boolean z = false;
                if (i == 0) {
                    TextToSpeech textToSpeech2 = speechAnnouncer.getTts();
                    // Only a setLanguage result of -1 (LANG_MISSING_DATA) fails the check, so -2
                    // (LANG_NOT_SUPPORTED) still counts as ready: the English sentence is spoken in
                    // the engine's own language. A null engine gives ready = false.
                    if (textToSpeech2 != null && textToSpeech2.setLanguage(Locale.getDefault()) != -1) {
                        z = true;
                    }
                }
                speechAnnouncer.setTtsReady(z);
                if (z) {
                    TextToSpeech textToSpeech3 = speechAnnouncer.getTts();
                    if (textToSpeech3 != null) {
                        // Rate 0.92 is slightly slower than normal speech; pitch 1.0 is the
                        // default.
                        textToSpeech3.setSpeechRate(0.92f);
                    }
                    TextToSpeech textToSpeech4 = speechAnnouncer.getTts();
                    if (textToSpeech4 != null) {
                        textToSpeech4.setPitch(1.0f);
                    }
                }
                // The listener is told the result on failure as well as success.
                speechAnnouncer.getSpeechQueue().complete(speechAnnouncer.getTtsReady());
                break;
        }
    }
}
