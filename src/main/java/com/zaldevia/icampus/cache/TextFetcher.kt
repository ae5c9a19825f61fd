/*
 * Reads the cached response for a URL as UTF-8 text, naming the cache file after mName rather than
 * after the URL.
 */
package com.zaldevia.icampus.cache

import org.apache.http.entity.FileEntity
import org.apache.http.util.EntityUtils
import java.io.File

internal class TextFetcher(cacheDir: File, cacheDuration: Long, internal var mName: String) : FileCache(cacheDir, cacheDuration) {

    fun getContent(url: String): String {
        // Since the key is mName, every URL fetched under one name shares a single cache file
        // until it expires.
        val cFile = getRemoteFile(url, mName)
        val entity = FileEntity(cFile, "application/json; charset=\"UTF-8\"")
        return EntityUtils.toString(entity)
    }
}
