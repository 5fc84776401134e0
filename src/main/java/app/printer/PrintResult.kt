package app.printer

/**
 * Result of a print job attempt.
 */
data class PrintResult(
    val success: Boolean,
    val state: ConnectionState,
    val message: String?,
)
