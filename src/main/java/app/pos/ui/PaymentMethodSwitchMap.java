/*
 * Builds its table once, when the class loads, with one slot per AdjustmentType constant.
 */
package app.pos.ui;

// Ordinal lookup table used by switches over AdjustmentType.
public abstract class PaymentMethodSwitchMap {
    public static final int[] $SwitchMap$app$pos$ui$AdjustmentType;

    static {
        int[] is = new int[AdjustmentType.values().length];
        try {
            AdjustmentType flat = AdjustmentType.FLAT;
            // Only slot 1 is set, to case 1; every other slot stays 0, which a switch treats as
            // its default branch.
            is[1] = 1;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$pos$ui$AdjustmentType = is;
    }
}
