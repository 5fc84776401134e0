/*
 * Immutable counters for one sync run: uploaded, failed and retryable-failed counts, restored
 * products, sales and stock movements, and a restored-settings flag. Its hash and text follow the
 * layout of a six-count restore summary with the customer and ledger-entry counts fixed at 0.
 * toString labels the value SyncSummary and always reports those two counts as 0.
 */
package app.sync;

import app.billing.HashHelper;

import app.format.HashCombiner;

public final class SyncCounters {
    public final int uploadedCount;
    public final int failedCount;
    public final int retryableFailedCount;
    public final int restoredProducts;
    public final int restoredSales;
    public final int restoredStockMovements;
    public final boolean restoredSettings;

    public SyncCounters(int uploadedCount, int failedCount, int retryableFailedCount, int restoredProducts, int restoredSales, int restoredStockMovements, boolean restoredSettings) {
        this.uploadedCount = uploadedCount;
        this.failedCount = failedCount;
        this.retryableFailedCount = retryableFailedCount;
        this.restoredProducts = restoredProducts;
        this.restoredSales = restoredSales;
        this.restoredStockMovements = restoredStockMovements;
        this.restoredSettings = restoredSettings;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SyncCounters)) {
            return false;
        }
        SyncCounters summary = (SyncCounters) other;
        if (this.uploadedCount != summary.uploadedCount) {
            return false;
        }
        if (this.failedCount != summary.failedCount) {
            return false;
        }
        if (this.retryableFailedCount != summary.retryableFailedCount) {
            return false;
        }
        if (this.restoredProducts != summary.restoredProducts) {
            return false;
        }
        if (this.restoredSales != summary.restoredSales) {
            return false;
        }
        if (this.restoredStockMovements != summary.restoredStockMovements) {
            return false;
        }
        return this.restoredSettings == summary.restoredSettings;
    }

    @Override
    public final int hashCode() {
        int i = HashHelper.combine(this.restoredStockMovements, HashHelper.combine(this.restoredSales, HashHelper.combine(this.restoredProducts, HashHelper.combine(this.retryableFailedCount, HashHelper.combine(this.failedCount, Integer.hashCode(this.uploadedCount) * 31, 31), 31), 31), 31), 31);
        return Integer.hashCode(0) + HashHelper.combine(0, HashCombiner.combine(i, 31, this.restoredSettings), 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = HashCombiner.startString(this.uploadedCount, this.failedCount, "SyncSummary(uploadedCount=", ", failedCount=", ", retryableFailedCount=");
        HashCombiner.appendFields(sb, this.retryableFailedCount, ", restoredProducts=", this.restoredProducts, ", restoredSales=");
        HashCombiner.appendFields(sb, this.restoredSales, ", restoredStockMovements=", this.restoredStockMovements, ", restoredSettings=");
        return sb.append(this.restoredSettings).append(", restoredCustomers=0, restoredCustomerLedgerEntries=0)").toString();
    }
}
