/*
 * Immutable value holding restore counts for products, sales, stock movements, customers and
 * customer ledger entries, plus whether settings were restored. equals compares all six fields one
 * by one and hashCode folds the same six, so equal summaries always hash alike. toString renders
 * each field after its label.
 */
package app.sync;

import app.billing.HashHelper;

import app.format.HashCombiner;

public final class RestoreSummary {
    public final int restoredProducts;
    public final int restoredSales;
    public final int restoredStockMovements;
    public final boolean restoredSettings;
    public final int restoredCustomers;
    public final int restoredCustomerLedgerEntries;

    public RestoreSummary(int restoredProducts, int restoredSales, int restoredStockMovements, boolean restoredSettings, int restoredCustomers, int restoredCustomerLedgerEntries) {
        this.restoredProducts = restoredProducts;
        this.restoredSales = restoredSales;
        this.restoredStockMovements = restoredStockMovements;
        this.restoredSettings = restoredSettings;
        this.restoredCustomers = restoredCustomers;
        this.restoredCustomerLedgerEntries = restoredCustomerLedgerEntries;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RestoreSummary)) {
            return false;
        }
        RestoreSummary summary = (RestoreSummary) other;
        if (this.restoredProducts != summary.restoredProducts) {
            return false;
        }
        if (this.restoredSales != summary.restoredSales) {
            return false;
        }
        if (this.restoredStockMovements != summary.restoredStockMovements) {
            return false;
        }
        if (this.restoredSettings != summary.restoredSettings) {
            return false;
        }
        if (this.restoredCustomers != summary.restoredCustomers) {
            return false;
        }
        return this.restoredCustomerLedgerEntries == summary.restoredCustomerLedgerEntries;
    }

    @Override
    public final int hashCode() {
        int i = HashHelper.combine(this.restoredStockMovements, HashHelper.combine(this.restoredSales, Integer.hashCode(this.restoredProducts) * 31, 31), 31);
        return Integer.hashCode(this.restoredCustomerLedgerEntries) + HashHelper.combine(this.restoredCustomers, HashCombiner.combine(i, 31, this.restoredSettings), 31);
    }

    @Override
    public final String toString() {
        return HashCombiner.startString(this.restoredProducts, this.restoredSales, "RestoreSummary(restoredProducts=", ", restoredSales=", ", restoredStockMovements=").append(this.restoredStockMovements).append(", restoredSettings=").append(this.restoredSettings).append(", restoredCustomers=").append(this.restoredCustomers).append(", restoredCustomerLedgerEntries=").append(this.restoredCustomerLedgerEntries).append(")").toString();
    }
}
