/*
 * Derives a 32-byte key with PBKDF2 and hex-encodes a key and salt into the byte form of
 * SQLCipher's raw-key literal.
 */
package app.database

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

// Derives keys and formats a derived key/salt for SQLCipher's raw-key syntax: PRAGMA key = "x'<hex>'".
object SqlCipherKeys {

    // PBKDF2 iteration count
    private const val PBKDF2_ITERATIONS = 256_000
    private const val HMAC_SHA512 = "HmacSHA512"

    /**
     * PBKDF2-HMAC-SHA512 over the raw key bytes, 256 000 iterations, 32-byte output.
     * [salt] must be 16 bytes.
     */
    fun deriveKey(key: ByteArray, salt: ByteArray): ByteArray {
        require(salt.size == 16) { "SQLCipher salts are 16 bytes." }
        val mac = Mac.getInstance(HMAC_SHA512)
        mac.init(SecretKeySpec(key, HMAC_SHA512))
        mac.update(salt)
        // Block index 1, big-endian. One 64-byte HMAC-SHA512 block is enough for a 32-byte key.
        mac.update(byteArrayOf(0, 0, 0, 1)) // INT(1)
        var u = mac.doFinal()
        val out = u.copyOf()
        // U2 through U256000 are each folded into out by XOR.
        repeat(PBKDF2_ITERATIONS - 1) {
            u = mac.doFinal(u)
            for (i in out.indices) out[i] = (out[i].toInt() xor u[i].toInt()).toByte()
        }
        return out.copyOf(32)
    }

    /** Builds the raw-key literal x'<key hex><salt hex>'; [key] must be 32 bytes and [salt] 16. */
    fun toRawKeyLiteral(key: ByteArray, salt: ByteArray): ByteArray {
        require(key.size == 32 && salt.size == 16)
        // 32 + 16 bytes give 96 hex characters. With x' and the closing quote, the result is 99
        // bytes.
        return ("x'" + key.joinToString("") { "%02x".format(it) } + salt.joinToString("") { "%02x".format(it) } + "'").toByteArray()
    }
}
