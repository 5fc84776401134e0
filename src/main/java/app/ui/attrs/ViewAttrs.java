/*
 * One public single-entry array that holds an attribute resource ID.
 */
package app.ui.attrs;

public abstract class ViewAttrs {
    public static final int[] viewAttrs = {
            0x7F040440
    };
}
