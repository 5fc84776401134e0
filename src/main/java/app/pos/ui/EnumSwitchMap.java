/*
 * Builds once, when the class loads, an int table sized to the number of DiscountType constants,
 * holding 1 in slot 0 and 2 in slot 1.
 */
package app.pos.ui;

/**
 * Switch map for {@link DiscountType} values.
 */
public abstract class EnumSwitchMap {
    public static final int[] $SwitchMap$app$pos$ui$DiscountType;

    static {
        int[] map = new int[DiscountType.values().length];
        // A NoSuchFieldError here is caught and leaves that slot at 0.
        try {
            DiscountType type = DiscountType.FLAT;
            map[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            DiscountType type = DiscountType.FLAT;
            map[1] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$pos$ui$DiscountType = map;
    }
}
