/*
 * Pads data to a multiple of paddingLen with bytes holding the pad count; decode trims by the last
 * byte's value.
 */
package com.zaldevia.encrypt

class PKCS7(val paddingLen: Int) {

    fun encode(data: ByteArray): ByteArray {
        val oldLen = data.size
        // 20 bytes with 16 gives 32 (twelve 12s); 16 bytes gains a full block.
        val newLen = oldLen + paddingLen - oldLen % paddingLen
        val newByte = ByteArray(newLen)
        System.arraycopy(data, 0, newByte, 0, oldLen)

        for (i in oldLen until newLen) {
            newByte[i] = (newLen - oldLen).toByte()
        }
        return newByte
    }

    fun decode(data: ByteArray): ByteArray {
        val len = data.size
        val newLen = len - data[len - 1]
        val newByte = ByteArray(newLen)
        System.arraycopy(data, 0, newByte, 0, newLen)
        return newByte
    }
}
