/*
 * An ActionCode variant holding its code string, compared by value.
 */
package app.repository

data class SixDigitCode(
    override val code: String
) : ActionCode()
