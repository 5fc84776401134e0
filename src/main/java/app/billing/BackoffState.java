/*
 * Immutable retry backoff value. It records the attempt count, the time in milliseconds when the
 * next attempt is due, whether the failure is transient, and whether acknowledgement is allowed
 * during cooldown. Equality and hashing use all four fields.
 */
package app.billing;

public final class BackoffState {
    public final int attempts;
    public final long nextAttemptAtMs;
    public final boolean isTransient;
    public final boolean allowAckOnCooldown;

    public BackoffState(int i, long j, boolean z, boolean z2) {
        this.attempts = i;
        this.nextAttemptAtMs = j;
        this.isTransient = z;
        this.allowAckOnCooldown = z2;
    }

    public final boolean allowsAckOnCooldown() {
        return this.allowAckOnCooldown;
    }

    public final boolean isTransient() {
        return this.isTransient;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BackoffState)) {
            return false;
        }
        BackoffState backoffState = (BackoffState) obj;
        // All four fields must match, and they are the same fields that feed hashCode.
        return this.attempts == backoffState.attempts && this.nextAttemptAtMs == backoffState.nextAttemptAtMs && this.isTransient == backoffState.isTransient && this.allowAckOnCooldown == backoffState.allowAckOnCooldown;
    }

    @Override
    public final int hashCode() {
        // Starts from the attempts hash times 31, adds the nextAttemptAtMs and then the isTransient
        // hash, multiplying by 31 after each, and adds the allowAckOnCooldown hash last.
        return Boolean.hashCode(this.allowAckOnCooldown) + ((Integer.hashCode(this.attempts) * 31 + Long.hashCode(this.nextAttemptAtMs)) * 31 + Boolean.hashCode(this.isTransient)) * 31;
    }

    @Override
    public final String toString() {
        // The text is labelled VerifyFailureState, so log lines for this class show that name.
        return "VerifyFailureState(attempts=" + this.attempts + ", nextAttemptAtMs=" + this.nextAttemptAtMs
                + ", isTransient=" + this.isTransient + ", allowAckOnCooldown=" + this.allowAckOnCooldown + ")";
    }
}
