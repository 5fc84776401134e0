/*
 * The signed-in user's id and ID token; both null when no one is signed in.
 */
package app.billing

data class AuthUserToken(val uid: String?, val token: String?)
