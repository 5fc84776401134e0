/*
 * An immutable rectangle of four float edges with value equality.
 */
package app.printer;

public final class LabelBounds {
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    public LabelBounds(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LabelBounds)) {
            return false;
        }
        LabelBounds labelBounds = (LabelBounds) obj;
        // Float.compare treats two NaN values as equal and 0.0f as different from -0.0f. For
        // example, bounds with left 0.0f and left -0.0f are not equal, which keeps equals
        // consistent with Float.hashCode.
        if (Float.compare(this.left, labelBounds.left) != 0 || Float.compare(this.top, labelBounds.top) != 0 || Float.compare(this.right, labelBounds.right) != 0 || Float.compare(this.bottom, labelBounds.bottom) != 0) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash starts from left, is multiplied by 31, and is folded with top and then right
        // through HashCombiner.combine, with bottom's hash added last. Equal bounds therefore
        // always hash alike, since every input comes from Float.hashCode.
        int hash = Float.hashCode(this.left);
        return Float.hashCode(this.bottom) + (((hash * 31 + Float.hashCode(this.top)) * 31) + Float.hashCode(this.right)) * 31;
    }

    @Override
    public final String toString() {
        float left = this.left;
        float top = this.top;
        float right = this.right;
        float bottom = this.bottom;
        // Edges are printed in field order. Bounds of 0, 1, 2 and 3 give "LabelBounds(left=0.0,
        // top=1.0, right=2.0, bottom=3.0)".
        StringBuilder sb = new StringBuilder("LabelBounds(left=");
        sb.append(left);
        sb.append(", top=");
        sb.append(top);
        sb.append(", right=");
        sb.append(right);
        sb.append(", bottom=");
        sb.append(bottom);
        sb.append(")");
        return sb.toString();
    }
}
