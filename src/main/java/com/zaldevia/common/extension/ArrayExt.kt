/*
 * Copies len bytes beginning at start into a new array.
 */
package com.zaldevia.common.extension

fun ByteArray.subArray(start: Int, len: Int): ByteArray {
    val ans = ByteArray(len)
    System.arraycopy(this, start, ans, 0, len)
    return ans
}
