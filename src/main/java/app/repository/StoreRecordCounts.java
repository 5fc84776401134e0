/*
 * Value holder for three record counts: products, sales and customers. Two instances are equal
 * only when all three counts match, and hashCode and toString are built from the same three
 * values.
 */
package app.repository;


public final class StoreRecordCounts {
    public final int productCount;
    public final int saleCount;
    public final int customerCount;

    public StoreRecordCounts(int i, int i2, int i3) {
        this.productCount = i;
        this.saleCount = i2;
        this.customerCount = i3;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StoreRecordCounts)) {
            return false;
        }
        StoreRecordCounts counts = (StoreRecordCounts) obj;
        // (3, 4, 5) and (3, 4, 6) differ only in the customer count, so they are not equal.
        return this.productCount == counts.productCount && this.saleCount == counts.saleCount && this.customerCount == counts.customerCount;
    }

    public final int hashCode() {
        // Only the three counts feed the hash: productCount times 31 plus saleCount, times 31,
        // and customerCount is then added. Equal instances therefore always hash alike.
        int hash = Integer.hashCode(this.productCount) * 31;
        int combined = (hash + Integer.hashCode(this.saleCount)) * 31;
        return Integer.hashCode(this.customerCount) + combined;
    }

    public final String toString() {
        // The text uses the label StoreDataRecordCounts.
        return "StoreDataRecordCounts(productCount=" + this.productCount + ", saleCount=" + this.saleCount
                + ", customerCount=" + this.customerCount + ")";
    }
}
