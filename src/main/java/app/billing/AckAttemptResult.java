/*
 * Immutable pair recording whether an acknowledgement was attempted and whether it succeeded, with
 * value equality over both flags.
 */
package app.billing;

public final class AckAttemptResult {
    public final boolean attempted;
    public final boolean succeeded;

    public AckAttemptResult(boolean z, boolean z2) {
        this.attempted = z;
        this.succeeded = z2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AckAttemptResult)) {
            return false;
        }
        AckAttemptResult ackAttemptResult = (AckAttemptResult) obj;
        return this.attempted == ackAttemptResult.attempted && this.succeeded == ackAttemptResult.succeeded;
    }

    @Override
    public final int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false. So attempted true with
        // succeeded false hashes to 1231*31 + 1237 = 39398.
        return Boolean.hashCode(this.succeeded) + (Boolean.hashCode(this.attempted) * 31);
    }

    @Override
    public final String toString() {
        return "AckAttemptResult(attempted=" + this.attempted + ", succeeded=" + this.succeeded + ")";
    }
}
