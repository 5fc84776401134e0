/*
 * Carries a Throwable as one case of the NavigationHelper type.
 */
package app.pos.ui

data class ParseError(
    val error: Throwable
) : NavigationHelper()
