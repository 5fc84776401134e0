/*
 * A reset or sign-in asked for an email address that no shop is registered with.
 */
package firebase

class UnregisteredEmailException(message: String? = null) : Exception(message)
