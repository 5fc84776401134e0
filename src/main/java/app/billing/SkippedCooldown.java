/*
 * A PurchaseState recording a skip during cooldown. It holds when the next retry is due, in
 * milliseconds, and whether an acknowledgement was attempted and whether it succeeded. It compares
 * by value.
 */
package app.billing;

public final class SkippedCooldown implements PurchaseState {
    public final long nextRetryAtMs;
    public final boolean ackAttempted;
    public final boolean ackSucceeded;

    public SkippedCooldown(long j, boolean z, boolean z2) {
        this.nextRetryAtMs = j;
        this.ackAttempted = z;
        this.ackSucceeded = z2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SkippedCooldown)) {
            return false;
        }
        SkippedCooldown skippedCooldown = (SkippedCooldown) obj;
        // Equal only when all three fields match, so two skips with different retry times are
        // distinct states.
        return this.nextRetryAtMs == skippedCooldown.nextRetryAtMs && this.ackAttempted == skippedCooldown.ackAttempted && this.ackSucceeded == skippedCooldown.ackSucceeded;
    }

    @Override
    public final int hashCode() {
        // Starts from Long.hashCode of nextRetryAtMs times 31, adds the ackAttempted hash and
        // multiplies by 31, then adds the ackSucceeded hash.
        return Boolean.hashCode(this.ackSucceeded) + (Long.hashCode(this.nextRetryAtMs) * 31 + Boolean.hashCode(this.ackAttempted)) * 31;
    }

    @Override
    public final String toString() {
        return "SkippedCooldown(nextRetryAtMs=" + this.nextRetryAtMs + ", ackAttempted=" + this.ackAttempted
                + ", ackSucceeded=" + this.ackSucceeded + ")";
    }
}
