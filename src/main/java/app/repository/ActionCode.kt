/*
 * An e-mail verification code as the user hands it in: a six-digit code or a Firebase action code.
 */
package app.repository

sealed class ActionCode {
    abstract val code: String
}
