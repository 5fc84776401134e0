/*
 * Immutable pair of a numeric token and a deferred value, with equality, hashing and text form
 * covering both fields.
 */
package app.scan;

import kotlin.Result;
import kotlinx.coroutines.CompletableDeferred;

public final class ScanRequest {
    public final CompletableDeferred<Result<ZebraRawPayload>> deferred;
    public final long token;

    public ScanRequest(long token, CompletableDeferred<Result<ZebraRawPayload>> deferred) {
        this.token = token;
        this.deferred = deferred;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScanRequest)) {
            return false;
        }
        ScanRequest scanRequest = (ScanRequest) obj;
        // deferred must be non-null, because equals and hashCode call it directly.
        return this.token == scanRequest.token && this.deferred.equals(scanRequest.deferred);
    }

    @Override
    public final int hashCode() {
        // Token 2 gives Long.hashCode 2, so the hash is deferred.hashCode() + 62.
        return this.deferred.hashCode() + (Long.hashCode(this.token) * 31);
    }

    @Override
    public final String toString() {
        return "ScanRequest(token=" + this.token + ", deferred=" + this.deferred + ")";
    }
}
