package app.util

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Sha512Hasher {
    /**
     * Hashes the given text with sha512 algorithm and returns the output
     * as hex-string.
     */
    @JvmStatic
    @Throws(NoSuchAlgorithmException::class)
    fun sha512Hex(text: String): String {
        // Kotlin's toByteArray encodes the text as UTF-8.
        val bytes = MessageDigest
            .getInstance("SHA-512")
            .digest(text.toByteArray())
        val hexString = StringBuilder()
        for (byte in bytes) {
            // Adding 256 forces three hex digits, and dropping the first one keeps the leading
            // zero: 0x0A gives "10a", then "0a". The output is always 128 lowercase hex
            // characters.
            val hex = Integer.toString((byte.toInt() and 0xff) + 256, 16)
            hexString.append(hex.substring(1))
        }
        return hexString.toString()
    }
}
