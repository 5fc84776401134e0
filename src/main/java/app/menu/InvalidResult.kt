/*
 * Failed validation result holding the message shown to the user.
 */
package app.menu

data class InvalidResult(val reason: String) : ValidationResult() {
    override fun toString(): String = "Invalid(reason=$reason)"
}
