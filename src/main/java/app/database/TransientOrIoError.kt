package app.database

/** A transient or I/O error; the file itself may be healthy. */
internal data class TransientOrIoError(val error: Throwable) : VerifyOutcome()
