/*
 * Shared UNDEFINED marker that prints as Dimension.Undefined and adds no state of its own.
 */
package app.sizing;

import app.helpers.AppHelpers;

public final class UndefinedSize extends AppHelpers {
    public static final UndefinedSize UNDEFINED = new UndefinedSize();

    @Override
    public final String toString() {
        return "Dimension.Undefined";
    }
}
