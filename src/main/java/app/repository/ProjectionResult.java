/*
 * Immutable value holding a total with lower and upper bounds, compared and hashed field by field.
 */
package app.repository;

import app.billing.HashHelper;

public final class ProjectionResult {
    public final double lower;
    public final double total;
    public final double upper;

    /**
     * The constructor takes total, lower, upper in that order, which differs from the field
     * declaration order.
     */
    public ProjectionResult(double total, double lower, double upper) {
        this.total = total;
        this.lower = lower;
        this.upper = upper;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ProjectionResult)) {
            return false;
        }
        ProjectionResult projectionResult = (ProjectionResult) other;
        // Double.compare is used instead of ==, so NaN equals NaN and 0.0 differs from -0.0, which
        // keeps equals consistent with Double.hashCode.
        if (Double.compare(this.total, projectionResult.total) != 0 || Double.compare(this.lower, projectionResult.lower) != 0 || Double.compare(this.upper, projectionResult.upper) != 0) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hashCode = Double.hashCode(this.total);
        // Starts from total's hash times 31, combines it with lower through HashHelper.mixHash,
        // then adds upper's hash.
        return Double.hashCode(this.upper) + HashHelper.mixHash(this.lower, hashCode * 31, 31);
    }

    @Override
    public final String toString() {
        return "ProjectionResult(total=" + this.total + ", lower=" + this.lower + ", upper=" + this.upper + ")";
    }
}
