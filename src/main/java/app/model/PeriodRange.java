/*
 * Immutable pair of time windows, a current start and end plus a previous start and end, together
 * with a day count; equals, hashCode and toString all cover the five fields in the same order.
 */
package app.model;


public final class PeriodRange {
    public final long startTime;
    public final long endTime;
    public final long previousStartTime;
    public final long previousEndTime;
    /**
     * Stored as given; the constructor does not check it against the span between startTime and
     * endTime.
     */
    public final int daysCount;

    public PeriodRange(long startTime, long endTime, long previousStartTime, long previousEndTime, int daysCount) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.previousStartTime = previousStartTime;
        this.previousEndTime = previousEndTime;
        this.daysCount = daysCount;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PeriodRange)) {
            return false;
        }
        PeriodRange periodRange = (PeriodRange) other;
        return this.startTime == periodRange.startTime && this.endTime == periodRange.endTime && this.previousStartTime == periodRange.previousStartTime && this.previousEndTime == periodRange.previousEndTime && this.daysCount == periodRange.daysCount;
    }

    @Override
    public final int hashCode() {
        // The chain starts from startTime's hash times 31 and adds endTime, previousStartTime and
        // previousEndTime in turn, multiplying by 31 after each; daysCount's hash is added last.
        int hash = (((Long.hashCode(this.startTime) * 31 + Long.hashCode(this.endTime)) * 31
                + Long.hashCode(this.previousStartTime)) * 31 + Long.hashCode(this.previousEndTime)) * 31;
        return Integer.hashCode(this.daysCount) + hash;
    }

    @Override
    public final String toString() {
        // The text ends with previousEndTime, daysCount and a closing parenthesis appended
        // directly to the builder.
        StringBuilder builder = new StringBuilder("PeriodRange(startTime=").append(this.startTime).append(", endTime=");
        builder.append(this.endTime);
        builder.append(", previousStartTime=").append(this.previousStartTime).append(", previousEndTime=");
        return builder.append(this.previousEndTime).append(", daysCount=").append(this.daysCount).append(")").toString();
    }
}
