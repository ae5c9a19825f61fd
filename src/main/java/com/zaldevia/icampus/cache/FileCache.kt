package com.zaldevia.icampus.cache

import com.zaldevia.common.Util
import java.io.File
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

internal open class FileCache(
    private val mCacheDir: File,
    private val mCacheDuration: Long) {
    @JvmOverloads
    fun getRemoteFile(url: String, name: String? = null): File {
        val current = System.currentTimeMillis()
        // The cache file is named by the md5 of name when one is given, otherwise of url.
        val cFile = File(mCacheDir, Util.md5(name ?: url))

        // Download again when the file is missing or older than mCacheDuration milliseconds.
        // Download errors propagate after the stream is closed, and the partial file is removed so
        // that it is not served as cached.
        if (!cFile.exists() || current - cFile.lastModified() > mCacheDuration) {
            var input: InputStream? = null

            try {
                val request = URL(url).openConnection() as HttpURLConnection
                request.requestMethod = "GET"
                request.connect()
                input = request.inputStream
                Util.copyStream(input, cFile)
            } catch (e: Exception) {
                cFile.delete()
                throw e
            } finally {
                try {
                    input?.close()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }

        return cFile
    }
}
