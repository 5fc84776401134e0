/*
 * Wraps one message string in an immutable value with data-class equality.
 */
package app.settings.ui

data class ShowMessage(
    val message: String,
)
