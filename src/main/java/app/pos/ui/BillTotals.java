/*
 * Holds one bill's computed amounts, from subtotal through discount, tax and charges to the final
 * total. It only stores what its creator computed and never derives one field from another, so the
 * fields add up only if the caller made them do so. equals and hashCode cover all eight fields.
 */
package app.pos.ui;

import app.billing.HashHelper;

/**
 * Holds the calculated totals of a bill.
 */
public final class BillTotals {
    public final double subtotal;
    public final double discountAmount;
    public final double discountedSubtotal;
    public final double taxAmount;
    public final double itemTotalAmount;
    public final double deliveryChargeAmount;
    public final double packingChargeAmount;
    public final double totalAmount;

    /**
     * All arguments are positional doubles of one type, so swapping, for example, taxAmount and
     * discountAmount compiles and is stored without any check.
     */
    public BillTotals(double subtotal, double discountAmount, double discountedSubtotal, double taxAmount,
            double itemTotalAmount, double deliveryChargeAmount, double packingChargeAmount, double totalAmount) {
        this.subtotal = subtotal;
        this.discountAmount = discountAmount;
        this.discountedSubtotal = discountedSubtotal;
        this.taxAmount = taxAmount;
        this.itemTotalAmount = itemTotalAmount;
        this.deliveryChargeAmount = deliveryChargeAmount;
        this.packingChargeAmount = packingChargeAmount;
        this.totalAmount = totalAmount;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BillTotals)) {
            return false;
        }
        BillTotals other = (BillTotals) o;
        // Each field is compared with Double.compare rather than ==, so two totals with NaN in the
        // same field are equal, while a discountAmount of 0.0 and one of -0.0 are not. This
        // matches hashCode, which also tells those two apart.
        if (Double.compare(subtotal, other.subtotal) != 0) {
            return false;
        }
        if (Double.compare(discountAmount, other.discountAmount) != 0) {
            return false;
        }
        if (Double.compare(discountedSubtotal, other.discountedSubtotal) != 0) {
            return false;
        }
        if (Double.compare(taxAmount, other.taxAmount) != 0) {
            return false;
        }
        if (Double.compare(itemTotalAmount, other.itemTotalAmount) != 0) {
            return false;
        }
        if (Double.compare(deliveryChargeAmount, other.deliveryChargeAmount) != 0) {
            return false;
        }
        if (Double.compare(packingChargeAmount, other.packingChargeAmount) != 0) {
            return false;
        }
        return Double.compare(totalAmount, other.totalAmount) == 0;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with multiplier 31: subtotal starts the chain, the
        // six middle fields go through HashHelper.mixDouble, and the hash of totalAmount is added
        // last.
        int result = Double.hashCode(subtotal) * 31;
        result = HashHelper.mixDouble(discountAmount, result, 31);
        result = HashHelper.mixDouble(discountedSubtotal, result, 31);
        result = HashHelper.mixDouble(taxAmount, result, 31);
        result = HashHelper.mixDouble(itemTotalAmount, result, 31);
        result = HashHelper.mixDouble(deliveryChargeAmount, result, 31);
        result = HashHelper.mixDouble(packingChargeAmount, result, 31);
        return Double.hashCode(totalAmount) + result;
    }

    @Override
    public final String toString() {
        // The text opens with BillTotals(subtotal= and ends with the totalAmount value and a
        // closing parenthesis, for example totalAmount=90.0).
        StringBuilder builder = new StringBuilder("BillTotals(subtotal=");
        builder.append(subtotal);
        builder.append(", discountAmount=");
        builder.append(discountAmount);
        builder.append(", discountedSubtotal=").append(discountedSubtotal).append(", taxAmount=");
        builder.append(taxAmount);
        builder.append(", itemTotalAmount=").append(itemTotalAmount).append(", deliveryChargeAmount=");
        builder.append(deliveryChargeAmount);
        builder.append(", packingChargeAmount=").append(packingChargeAmount).append(", totalAmount=");
        return builder.append(totalAmount).append(")").toString();
    }
}
