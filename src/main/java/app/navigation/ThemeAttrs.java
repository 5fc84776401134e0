/*
 * Static integer arrays of attribute ids, grouped under fragment, icon and menu names.
 */
package app.navigation;

public abstract class ThemeAttrs {
    public static final int[] fragmentAttrs = {
            16842755, 2130968578, 2130968952, 2130968953, 2130969699
    };
    public static final int[] iconAttrs = {2130969455};
    public static final int[] menuAttrs = {2130969123};
}
