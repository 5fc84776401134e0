/*
 * The outcome of one InputValidator check: Valid, or an InvalidResult holding the message for the user.
 */
package app.menu

abstract class ValidationResult {
    companion object {
        /** The passing result: the one EmptyCategoryPresets instance, which callers test with `is`. */
        val Valid: ValidationResult get() = EmptyCategoryPresets.INSTANCE
    }
}
