/*
 * A DataException listing missing fields; any cause must be another MissingFieldsException.
 */
package app.errors

class MissingFieldsException(
    val missingFields: List<MissingField>,
    message: String?,
    cause: MissingFieldsException?,
) : DataException(message, cause)
