/*
 * Shared single-entry arrays of attribute IDs; both frame arrays hold the same ID.
 */
package app.dao;

/**
 * Attribute resource IDs used for styled attribute lookups.
 */
public abstract class ThemeAttrs {
    public static final int[] frameAttrsPrimary = {
            0x01010003
    };
    public static final int[] frameAttrsSecondary = {
            0x01010003
    };
    public static final int[] styleAttrs = {
            0x7F040180
    };
}
