/*
 * A SerializationException listing missing fields; any cause must be another MissingFieldsException.
 */
package app.errors

import kotlinx.serialization.SerializationException

class MissingFieldsException(
    val missingFields: List<String>,
    message: String?,
    cause: MissingFieldsException?,
) : SerializationException(message, cause)
