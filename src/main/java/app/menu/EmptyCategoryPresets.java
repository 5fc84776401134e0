/*
 * Single shared instance of a PaymentUtils subclass that adds no members of its own.
 */
package app.menu;

public final class EmptyCategoryPresets extends PaymentUtils { public static final EmptyCategoryPresets INSTANCE = new EmptyCategoryPresets(); }
