/*
 * How a new merchant's e-mail is verified: a six-digit code, or a link (the custom one or
 * Firebase's own).
 */
package app.repository

enum class VerificationMethod {
    SIX_DIGIT_CODE,
    EMAIL_LINK
}
