/*
 * Holds an action code string as an ActionCode with value-based equality.
 */
package app.repository

data class FirebaseActionCode(
    override val code: String
) : ActionCode()
