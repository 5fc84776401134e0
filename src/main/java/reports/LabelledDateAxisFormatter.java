/*
 * Labels chart x positions with the day key of the daily sales entry at that index. Positions
 * outside the list, or between label intervals, get an empty string.
 */
package reports;

import app.model.DailySalesTotal;

import java.util.Collection;
import java.util.List;

public final class LabelledDateAxisFormatter extends com.github.mikephil.charting.formatter.ValueFormatter {
    public final List entries;
    public final int labelInterval;

    public LabelledDateAxisFormatter(int i, List list) {
        this.entries = list;
        this.labelInterval = i;
    }

    @Override
    public final String getFormattedValue(float f) {
        // The float is truncated, so 2.7 reads entry 2.
        int i = (int) f;
        List list = this.entries;
        // With labelInterval 3 and 8 entries, indices 0, 3, 6 and 7 get labels. labelInterval must
        // be non-zero, or the modulo throws.
        if (i >= 0 && i < ((Collection) list).size()) {
            // Label only every labelInterval-th entry and the last one
            if (i % this.labelInterval != 0 && i != list.size() - 1) {
                return "";
            }
            return kotlin.text.StringsKt.takeLast(((DailySalesTotal) list.get(i)).getDayKey(), 5);
        }
        return "";
    }
}
