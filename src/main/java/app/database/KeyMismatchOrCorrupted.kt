package app.database

/** A key mismatch or an unreadable/corrupt file. */
internal data class KeyMismatchOrCorrupted(val error: Throwable) : VerifyOutcome()
