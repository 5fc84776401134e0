/*
 * The outcome of one InputValidator check: Valid, or an InvalidResult holding the message for the user.
 */
package app.menu

sealed class ValidationResult {
    object Valid : ValidationResult()
}
