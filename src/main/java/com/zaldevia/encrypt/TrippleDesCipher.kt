/*
 * Encrypts and decrypts text and bytes with triple DES in CBC mode, using a key and IV built once
 * in the constructor from fixed strings. Encryption pads the input with padder, runs doCipher,
 * then may Base64-encode the result without line breaks. Decryption undoes these steps in reverse
 * order. The String overloads convert through UTF-8 and pass the work to the ByteArray overloads,
 * and failures are rethrown wrapped in RuntimeException.
 */
package com.zaldevia.encrypt

import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class TrippleDesCipher {
    companion object {
        private const val INIT_VEC = "init Vec"
        private const val DES_KEY = "abcdefghijklmnopqrstuvwx"
        val singleton = TrippleDesCipher()
    }

    private var key: ByteArray = ByteArray(0)
    private lateinit var keySpec: SecretKeySpec
    private lateinit var iVec : IvParameterSpec
    /**
     * doCipher uses NoPadding, so doFinal throws unless this padder's encode output is a whole
     * number of 8-byte blocks; decrypt strips the padding with decode after deciphering.
     */
    private val padder = PKCS7(8)


    init {
        try {
            val UTF8 = Charset.forName("UTF8")
            key = DES_KEY.toByteArray(UTF8)
            // DESede takes a 24-byte key, so a longer UTF-8 encoding is cut to its first 24 bytes.
            if(key.size > 24)
                key = key.copyOf(24) // use only first 24 bytes

            keySpec = SecretKeySpec(key, "DESede")
            iVec = IvParameterSpec(INIT_VEC.toByteArray(UTF8))


        } catch (e: Exception) {
            throw RuntimeException(e)
        }

    }

    @JvmOverloads
    fun encrypt(str: String, base64: Boolean = true): String {
        try {
            val UTF8 = Charset.forName("UTF8")
            val bytes = str.toByteArray(UTF8)
            val rets = encrypt(bytes, base64)
            return String(rets)
        } catch (e: Exception) {
            throw RuntimeException(e)
        }

    }

    fun encrypt(_bytes: ByteArray, base64: Boolean): ByteArray {
        try {
            var bytes = padder.encode(_bytes)
            bytes =  doCipher(bytes, Cipher.ENCRYPT_MODE)
            return if(base64) {
                android.util.Base64.encode(bytes, android.util.Base64.NO_WRAP)
            }
            else  bytes
        } catch (e: Exception) {
            throw RuntimeException(e)
        }

    }

    fun encryptUrl(str: String): String {
        // In a query string, '+' and '/' in the Base64 text would be read specially, so they are
        // percent-encoded; '=' is left unchanged.
        return encrypt(str).replace("+","%2B").replace("/", "%2F")
    }

    @JvmOverloads
    fun decrypt(str: String, base64: Boolean = true): String {
        try {
            val UTF8 = Charset.forName("UTF8")
            val bytes = str.toByteArray(UTF8)
            val rets = decrypt(bytes, base64)
            return String(rets)
        } catch (e: Exception) {
            throw RuntimeException(e)
        }

    }
    fun decrypt(_bytes: ByteArray, base64: Boolean): ByteArray {
        try {
            // The steps run in the reverse order of encrypt: Base64 decode, then decipher, then
            // unpad.
            var bytes = if(base64)   android.util.Base64.decode(_bytes, android.util.Base64.NO_WRAP) else _bytes
            bytes = doCipher(bytes, Cipher.DECRYPT_MODE)
            bytes = padder.decode(bytes)
            return bytes;
        } catch (e: Exception) {
            throw RuntimeException(e)
        }

    }

    fun doCipher(data: ByteArray, mode: Int) : ByteArray {
        // A new Cipher is made on each call, so concurrent calls on the shared singleton don't
        // share cipher state.
        val tripleDes = Cipher.getInstance("DESede/CBC/NoPadding")
        tripleDes.init(mode, keySpec, iVec)
        return tripleDes.doFinal(data)
    }
}
