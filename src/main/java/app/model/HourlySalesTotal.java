/*
 * Immutable value for one hour's sales: the hour of day, how many sales fell in it and their
 * summed amount, with equality, hashing and text built from all three fields.
 */
package app.model;


public final class HourlySalesTotal {
    public final int hourOfDay;
    public final int saleCount;
    public final double totalAmount;

    /**
     * The amount comes first in the parameter list although the fields start with the hour, so
     * positional calls must pass totalAmount, hourOfDay, saleCount.
     */
    public HourlySalesTotal(double totalAmount, int hourOfDay, int saleCount) {
        this.hourOfDay = hourOfDay;
        this.saleCount = saleCount;
        this.totalAmount = totalAmount;
    }

    public final int getSaleCount() {
        return this.saleCount;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HourlySalesTotal)) {
            return false;
        }
        HourlySalesTotal hourlySalesTotal = (HourlySalesTotal) other;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike ==.
        return this.hourOfDay == hourlySalesTotal.hourOfDay && this.saleCount == hourlySalesTotal.saleCount && Double.compare(this.totalAmount, hourlySalesTotal.totalAmount) == 0;
    }

    @Override
    public final int hashCode() {
        int hash = (Integer.hashCode(this.hourOfDay) * 31 + Integer.hashCode(this.saleCount)) * 31;
        return Double.hashCode(this.totalAmount) + hash;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("HourlySalesTotal(hourOfDay=");
        builder.append(this.hourOfDay);
        builder.append(", saleCount=");
        builder.append(this.saleCount);
        builder.append(", totalAmount=");
        builder.append(this.totalAmount);
        builder.append(")");
        return builder.toString();
    }
}
