/*
 * AES in CBC mode with no padding inside the Cipher. The encrypt and decrypt ciphers are created
 * lazily and reused, so successive update calls continue one chained stream until finishEncrypt or
 * finishDecrypt ends it. encrypt adds PKCS7 padding, and removePadding strips it in a separate
 * call.
 */
package com.zaldevia.encrypt

import com.zaldevia.common.extension.subArray
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

private const val MIN_UNIT_LEN = 16 // 加密块最小长度 AES使用16

class AESCipher(key: ByteArray, initVec: ByteArray) {
    private val key = SecretKeySpec(key, "AES")
    private val initVec = IvParameterSpec(initVec)
    private val encrypter by lazy { getCipher(Cipher.ENCRYPT_MODE) }
    private val decrypter by lazy { getCipher(Cipher.DECRYPT_MODE) }
    private val padder by lazy { PKCS7(MIN_UNIT_LEN) }


    fun encrypt(bytes: ByteArray): ByteArray {
        // Only input that is not a multiple of 16 bytes is padded; aligned input gets no padding
        // block.
        val data = if (bytes.size % MIN_UNIT_LEN != 0) padder.encode(bytes) else bytes
        return encrypter.update(data)
    }

    fun decrypt(bytes: ByteArray): ByteArray {
        return decrypter.update(bytes)
    }

    fun finishDecrypt(): ByteArray {
        return decrypter.doFinal()
    }

    fun finishEncrypt(): ByteArray {
        return encrypter.doFinal()
    }

    fun removePadding(bytes: ByteArray): ByteArray {
        val last = bytes.last()
        // For example, 16 bytes ending in 2,2 give the range 14..14, which matches and returns 14
        // bytes; a final byte of 1 gives an empty range and no trimming.
        val range = bytes.size - last..bytes.size - 2
        if (!range.isEmpty() && range.all { bytes[it] == last }) {
            return bytes.subArray(0, bytes.size - last)
        }
        return bytes
    }

    private fun getCipher(mode: Int): Cipher {
        val instance = Cipher.getInstance("AES/CBC/NoPadding")
        instance.init(mode, key, initVec)
        return instance
    }
}
