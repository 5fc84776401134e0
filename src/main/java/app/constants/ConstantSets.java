/*
 * Shared Set field ExpectedCodes, built once at class load from 7 and 20.
 */
package app.constants;

import app.dispatch.k;

import java.util.Set;

public abstract class ConstantSets {
    public static final Set ExpectedCodes = k.Q0(new Integer[]{7, 20});
}
