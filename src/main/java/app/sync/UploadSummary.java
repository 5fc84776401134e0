/*
 * Immutable result of an upload pass: uploaded, failed and retryable-failed counts. equals checks
 * all three in turn, hashCode folds the same three, and toString lists them with their labels
 * inside UploadSummary(...).
 */
package app.sync;

import app.billing.HashHelper;

import app.format.HashCombiner;

public final class UploadSummary {
    public final int uploadedCount;
    public final int failedCount;
    public final int retryableFailedCount;

    public UploadSummary(int uploadedCount, int failedCount, int retryableFailedCount) {
        this.uploadedCount = uploadedCount;
        this.failedCount = failedCount;
        this.retryableFailedCount = retryableFailedCount;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UploadSummary)) {
            return false;
        }
        UploadSummary summary = (UploadSummary) other;
        if (this.uploadedCount != summary.uploadedCount) {
            return false;
        }
        if (this.failedCount != summary.failedCount) {
            return false;
        }
        return this.retryableFailedCount == summary.retryableFailedCount;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.retryableFailedCount) + HashHelper.combine(this.failedCount, Integer.hashCode(this.uploadedCount) * 31, 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = HashCombiner.startString(this.uploadedCount, this.failedCount, "UploadSummary(uploadedCount=", ", failedCount=", ", retryableFailedCount=");
        return HashHelper.finish(sb, this.retryableFailedCount, ")");
    }
}
