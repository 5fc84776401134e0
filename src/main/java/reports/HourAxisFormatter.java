/*
 * Maps an hour position to a 12-hour label: 0 gives 12A, 12 gives 12P, and other hours pass the
 * 12-hour number followed by A or P.
 */
package reports;

public final class HourAxisFormatter extends com.github.mikephil.charting.formatter.ValueFormatter {
    @Override
    public final String getFormattedValue(float f) {
        int i = (int) f;
        if (i == 0) {
            return "12A";
        }
        if (i < 12) {
            return i + "A";
        }
        if (i == 12) {
            return "12P";
        }
        return (i - 12) + "P";
    }
}
