/*
 * Equality and hashing cover both the type and the amount.
 */
package app.pos.ui;

/**
 * Represents an ad hoc discount.
 */
public final class AdHocDiscount {
    public final DiscountType type;
    public final double value;

    public AdHocDiscount(DiscountType type, double value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AdHocDiscount)) {
            return false;
        }
        AdHocDiscount other = (AdHocDiscount) o;
        // type is compared by identity, which is exact for enum constants. value uses
        // Double.compare, so NaN equals NaN while 0.0 and -0.0 differ.
        if (type != other.type) {
            return false;
        }
        return Double.compare(value, other.value) == 0;
    }

    @Override
    public final int hashCode() {
        // type must be non-null here or hashCode throws; the result is the type's hash times 31
        // plus the hash of value.
        int result = type.hashCode() * 31;
        return Double.hashCode(value) + result;
    }

    @Override
    public final String toString() {
        return "AdHocDiscount(type=" + type + ", value=" + value + ")";
    }
}
