/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as 32 lowercase hex characters, or
 * null if any exception occurs.
 */
package e.a.a.launcher

import java.nio.charset.Charset
import java.security.MessageDigest

object Md5Util {
    @JvmStatic
    fun md5(input: String): String? {
        return try {
            val digest = MessageDigest.getInstance("MD5")
            val bytes = digest.digest(input.toByteArray(Charset.forName("UTF-8")))
            buildString(bytes.size * 2) {
                for (b in bytes) {
                    val i = b.toInt() and 0xff
                    // Bytes below 16 get a leading zero, so 0x0a becomes "0a" rather than "a", and
                    // each byte always takes two characters.
                    if (i < 16) append("0")
                    append(Integer.toHexString(i))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
