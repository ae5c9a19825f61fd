/*
 * Reads a text file from the app's assets into a string and strips the whitespace after every '>'
 * so the result holds no indentation between tags. getRequestXml applies this to
 * request_content.xml. IO errors are rethrown unchecked, and the reader is closed in all cases.
 */
package com.zaldevia.icampus

import android.content.Context

import java.io.IOException
import java.io.InputStreamReader
import java.io.Reader

object ClientUtils {
    fun getRequestXml(ctx: Context): String {
        return getPresavedXml(ctx, "request_content.xml")
    }

    fun getPresavedXml(ctx: Context, filename: String): String {
        var reader: Reader? = null
        try {
            reader = InputStreamReader(ctx.assets.open(filename))
            val buffer = StringBuilder()
            val cb = CharArray(1024)
            var charsRead = reader.read(cb)
            // Reads until read() returns -1; a count shorter than the buffer may still be followed
            // by more.
            while (charsRead > 0) {
                buffer.append(cb, 0, charsRead)
                charsRead = reader.read(cb)
            }
            // read() returns -1 at end of stream
            if (charsRead > 0) {
                buffer.append(cb, 0, charsRead)
            }
            // For example, "<a>\n  <b> x</b>\n</a>" becomes "<a><b>x</b></a>", which also trims
            // leading spaces in text content.
            return buffer.toString().replace(">\\s+".toRegex(), ">")
        } catch (e: IOException) {
            // Wrapping in an unchecked exception lets callers skip handling IOException.
            throw RuntimeException(e)
        } finally {
            if (reader != null) {
                try {
                    // Close errors are ignored so they cannot replace the returned string or the
                    // exception already thrown.
                    reader.close()

                } catch (e: Exception) {
                }

            }
        }
    }
}
