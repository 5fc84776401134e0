/*
 * Checks an entered staff PIN against the stored one. A stored PIN is either plain digits (older
 * settings, and the "0000" default) or the lowercase hex SHA-256 of the PIN; isHashed tells the
 * two apart, and verifyPin compares in the matching form.
 */
package app.security

import java.security.MessageDigest

object PinHasher {
    fun isHashed(stored: String): Boolean =
        stored.length == 64 && stored.all { it in '0'..'9' || it in 'a'..'f' }

    /** False when nothing is stored. */
    fun verifyPin(pin: String, stored: String?): Boolean {
        if (stored.isNullOrBlank()) return false
        return if (isHashed(stored)) sha256(pin) == stored else pin == stored
    }

    private fun sha256(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
