/*
 * Shared Set field ExpectedCodes, built once at class load from 7 and 20.
 */
package app.constants;

import kotlin.collections.SetsKt;

import java.util.Set;

public abstract class ConstantSets {
    public static final Set ExpectedCodes = SetsKt.setOf(new Integer[]{7, 20});
}
