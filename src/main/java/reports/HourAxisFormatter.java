/*
 * Maps an hour position to a 12-hour label: 0 gives 12A, 12 gives 12P, and other hours pass the
 * 12-hour number with A or P to k2.c_2.h.
 */
package reports;

public final class HourAxisFormatter extends b7.c_2 {
    @Override
    public final String a(float f) {
        int i = (int) f;
        if (i == 0) {
            return "12A";
        }
        if (i < 12) {
            return k2.c_2.h(i, "A");
        }
        if (i == 12) {
            return "12P";
        }
        return k2.c_2.h(i - 12, "P");
    }
}
