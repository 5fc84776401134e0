package app.auth

/**
 * Describes the conflict dialog shown to the user.
 */
data class ConflictDialogState(
    val title: String,
    val message: String,
    val canSignInInstead: Boolean = true,
)
