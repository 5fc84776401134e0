/*
 * Single shared instance of a ValidationResult subclass that adds no members of its own: the passing result.
 */
package app.menu;

public final class EmptyCategoryPresets extends ValidationResult { public static final EmptyCategoryPresets INSTANCE = new EmptyCategoryPresets(); }
