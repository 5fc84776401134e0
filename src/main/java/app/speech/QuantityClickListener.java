package app.speech;

import android.view.View;

/**
 * Quantity stepper for a recognized voice item: variant 0 subtracts one and any other variant adds
 * one, and the sheet is refreshed either way.
 */
public final class QuantityClickListener implements View.OnClickListener {
    public final int variant;
    public final RecognizedVoiceItem item;
    public final VoiceInputBottomSheet sheet;

    public QuantityClickListener(RecognizedVoiceItem recognizedVoiceItem, VoiceInputBottomSheet voiceInputBottomSheet, int i) {
        this.variant = i;
        this.item = recognizedVoiceItem;
        this.sheet = voiceInputBottomSheet;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                RecognizedVoiceItem recognizedVoiceItem = this.item;
                double d = recognizedVoiceItem.quantity - 1.0d;
                recognizedVoiceItem.quantity = d;
                VoiceInputBottomSheet voiceInputBottomSheet = this.sheet;
                // Removal happens at zero or below, not at exactly zero: 1.0 becomes 0.0 and is
                // removed, while 1.5 becomes 0.5 and stays.
                if (d <= 0.0d) {
                    voiceInputBottomSheet.getPendingItems().remove(recognizedVoiceItem);
                }
                voiceInputBottomSheet.refreshPendingList();
                return;
            default:
                // Increment has no upper bound.
                this.item.quantity += 1.0d;
                this.sheet.refreshPendingList();
                return;
        }
    }
}
