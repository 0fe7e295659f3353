/*
 * Hashes text with MD5 into a hex string.
 */
package com.seldelia.app.util

import java.security.MessageDigest

object MD5Util {
    /**
     * MD5 of the UTF-8 text as 32 lower-case hex digits.
     */
    fun md5Text(text: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray())
        // Masking with 0xff keeps each byte positive, so byte -1 prints as ff and every byte gives
        // two digits.
        return digest.joinToString("") { "%02x".format(it.toInt() and 0xff) }
    }
}
