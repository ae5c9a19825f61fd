/*
 * Encrypts strings with an RSA public key using PKCS#1 padding and returns Base64 text without
 * line breaks.
 */
package com.zaldevia.encrypt

import android.util.Base64
import java.security.PublicKey
import javax.crypto.Cipher

const val TRANSFORMATION = "RSA/ECB/PKCS1Padding"

class RSACipher(pubkey: PublicKey) {
    private val encryptCipher: Cipher = Cipher.getInstance(TRANSFORMATION)

    init {
        encryptCipher.init(Cipher.ENCRYPT_MODE, pubkey)
    }

    fun encrypt(s: String): String {
        return Base64.encodeToString(encryptCipher.doFinal(s.toByteArray()), Base64.NO_WRAP)
    }

    companion object {
        /**
         * Built on first read from RSAFactory's stored factory, so getFactory must have run first.
         */
        val singleton by lazy { RSAFactory.singleton.createCipher() }

    }
}
