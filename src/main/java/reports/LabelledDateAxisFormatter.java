/*
 * Labels chart x positions with the day key of the daily sales entry at that index. Positions
 * outside the list, or between label intervals, get an empty string.
 */
package reports;

import app.model.DailySalesTotal;

import java.util.Collection;
import java.util.List;

public final class LabelledDateAxisFormatter extends b7.c_2 {
    public final List entries;
    public final int labelInterval;

    public LabelledDateAxisFormatter(int i, List list) {
        this.entries = list;
        this.labelInterval = i;
    }

    @Override
    public final String a(float f) {
        // The float is truncated, so 2.7 reads entry 2.
        int i = (int) f;
        List list = this.entries;
        // With labelInterval 3 and 8 entries, indices 0, 3, 6 and 7 get labels. labelInterval must
        // be non-zero, or the modulo throws.
        if (i >= 0 && i < ((Collection) list).size()) {
            // Label only every labelInterval-th entry and the last one
            if (i % this.labelInterval != 0 && i != ae.o_2.h1(list)) {
                return "";
            }
            return we.m_2.v0(5, ((DailySalesTotal) list.get(i)).dayKey);
        }
        return "";
    }
}
