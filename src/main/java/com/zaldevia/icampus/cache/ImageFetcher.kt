/*
 * Decodes a bitmap from the file that FileCache downloads or reuses for a URL.
 */
package com.zaldevia.icampus.cache

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

internal class ImageFetcher(cacheDir: File, cacheDuration: Long) : FileCache(cacheDir, cacheDuration) {

    fun getImage(url: String): Bitmap {
        val cFile = getRemoteFile(url)
        var input: InputStream? = null
        return try {
            input = FileInputStream(cFile)
            BitmapFactory.decodeStream(input)
        } finally {
            // The stream is closed whether or not decoding succeeds; an error while closing is
            // only printed, so it never replaces the result or the decode error.
            try {
                input?.close()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
}
