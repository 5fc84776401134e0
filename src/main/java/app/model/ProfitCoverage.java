/*
 * Immutable totals split between priced items and all items: gross profit and revenue for the
 * priced ones, revenue, discount and tax for everything, and counts of each. adjustedGrossProfit
 * charges the priced part its revenue-proportional slice of discounts and tax. EMPTY is the
 * all-zero instance.
 */
package app.model;

public final class ProfitCoverage {
    /**
     * All zeros, so totalRevenue is 0 and adjustedGrossProfit returns the zero gross profit
     * unchanged.
     */
    public static final ProfitCoverage EMPTY = new ProfitCoverage(0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0, 0);
    public final double discountTotal;
    public final double pricedGrossProfit;
    public final int pricedItemCount;
    public final double pricedRevenue;
    public final double taxTotal;
    public final int totalItemCount;
    public final double totalRevenue;

    /**
     * Arguments run profit, priced revenue, total revenue, discount, tax, then the two counts,
     * which differs from the field declaration order.
     */
    public ProfitCoverage(double pricedGrossProfit, double pricedRevenue, double totalRevenue, double discountTotal, double taxTotal, int pricedItemCount, int totalItemCount) {
        this.pricedGrossProfit = pricedGrossProfit;
        this.pricedRevenue = pricedRevenue;
        this.totalRevenue = totalRevenue;
        this.discountTotal = discountTotal;
        this.taxTotal = taxTotal;
        this.pricedItemCount = pricedItemCount;
        this.totalItemCount = totalItemCount;
    }

    // Priced gross profit minus the priced share of discounts and tax.
    public final double adjustedGrossProfit() {
        double totalRevenue = this.totalRevenue;
        double pricedRevenue = this.pricedRevenue;
        // The priced share is pricedRevenue / totalRevenue: with gross profit 300, priced revenue
        // 800, total revenue 1000, discount 50 and tax 100, the share is 0.8, so 40 of discount
        // and 80 of tax come off, leaving 180.
        double discountShare = totalRevenue > 0.0 ? pricedRevenue / totalRevenue * this.discountTotal : 0.0;
        // A totalRevenue of zero or below skips both deductions, avoiding division by zero and
        // returning pricedGrossProfit as it is.
        return this.pricedGrossProfit - discountShare - (totalRevenue > 0.0 ? this.taxTotal * (pricedRevenue / totalRevenue) : 0.0);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ProfitCoverage)) {
            return false;
        }
        ProfitCoverage profitCoverage = (ProfitCoverage) other;
        // Doubles are compared with Double.compare, so NaN fields count as equal.
        return Double.compare(this.pricedGrossProfit, profitCoverage.pricedGrossProfit) == 0 && Double.compare(this.pricedRevenue, profitCoverage.pricedRevenue) == 0 && Double.compare(this.totalRevenue, profitCoverage.totalRevenue) == 0 && Double.compare(this.discountTotal, profitCoverage.discountTotal) == 0 && Double.compare(this.taxTotal, profitCoverage.taxTotal) == 0 && this.pricedItemCount == profitCoverage.pricedItemCount && this.totalItemCount == profitCoverage.totalItemCount;
    }

    @Override
    public final int hashCode() {
        // Each field's hash is added to the running value, which is then multiplied by 31.
        int hash = Double.hashCode(this.pricedGrossProfit) * 31;
        hash = (hash + Double.hashCode(this.pricedRevenue)) * 31;
        hash = (hash + Double.hashCode(this.totalRevenue)) * 31;
        hash = (hash + Double.hashCode(this.discountTotal)) * 31;
        hash = (hash + Double.hashCode(this.taxTotal)) * 31;
        hash = (hash + Integer.hashCode(this.pricedItemCount)) * 31;
        return Integer.hashCode(this.totalItemCount) + hash;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ProfitCoverage(pricedGrossProfit=");
        sb.append(this.pricedGrossProfit);
        sb.append(", pricedRevenue=");
        sb.append(this.pricedRevenue);
        sb.append(", totalRevenue=");
        sb.append(this.totalRevenue);
        sb.append(", discountTotal=");
        sb.append(this.discountTotal);
        sb.append(", taxTotal=");
        sb.append(this.taxTotal);
        sb.append(", pricedItemCount=");
        sb.append(this.pricedItemCount);
        sb.append(", totalItemCount=");
        sb.append(this.totalItemCount);
        sb.append(")");
        return sb.toString();
    }
}
