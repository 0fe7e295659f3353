/*
 * Encrypts a string with DES in CBC mode and returns the ciphertext as single-line Base64 text
 * from the app's Base64 helper.
 */
package com.seldelia.app.util

import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.IvParameterSpec

object DES {
    /**
     * DES/CBC/PKCS5Padding of the UTF-8 data with the 8-character key and iv, returned as Base64
     * text. Throws on a key or iv of the wrong length.
     */
    fun encryptDES(data: String, key: String, iv: String): String {
        // The key's UTF-8 bytes become the DES key, and the iv's UTF-8 bytes go to IvParameterSpec
        // unchanged.
        val secretKey = SecretKeyFactory.getInstance("DES").generateSecret(DESKeySpec(key.toByteArray()))
        val cipher = Cipher.getInstance("DES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, IvParameterSpec(iv.toByteArray()))
        return Base64.encodeBytes(cipher.doFinal(data.toByteArray()))
    }
}
