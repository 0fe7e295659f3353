/*
 * Encodes bytes as one-line Base64 text through Android's own encoder.
 */
package com.seldelia.app.util

object Base64 {
    /**
     * Standard Base64 on one line, with no line breaks.
     */
    fun encodeBytes(source: ByteArray): String =
        android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP)
}
