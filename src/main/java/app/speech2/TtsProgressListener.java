/*
 * Listens to text-to-speech progress for a SpeechAnnouncer and gives back audio focus once an
 * utterance ends: onDone and onError both pass the owner, audio manager and focus token captured
 * at construction to SpeechAnnouncer.releaseAudioFocus, so focus is released whether speech
 * finishes or fails, while onStart does nothing.
 */
package app.speech2;

import android.media.AudioManager;
import android.speech.tts.UtteranceProgressListener;

public final class TtsProgressListener extends UtteranceProgressListener {
    public final SpeechAnnouncer owner;
    public final AudioManager audioManager;
    public final Object focusToken;

    public TtsProgressListener(SpeechAnnouncer owner, AudioManager audioManager, Object focusToken) {
        this.owner = owner;
        this.audioManager = audioManager;
        this.focusToken = focusToken;
    }

    @Override
    public final void onDone(String utteranceId) {
        this.owner.releaseAudioFocus(this.audioManager, this.focusToken);
    }

    @Override
    public final void onError(String utteranceId) {
        this.owner.releaseAudioFocus(this.audioManager, this.focusToken);
    }

    @Override
    public final void onStart(String utteranceId) {
    }
}
