/*
 * Turns a contacts URL into parsed alumni contacts. FileCache supplies a freshly downloaded or
 * still-fresh cached file, which is read as UTF-8 text and passed to AlumniContacts.parse.
 */
package com.zaldevia.icampus.cache

import com.zaldevia.icampus.data.AlumniContacts
import org.apache.http.entity.FileEntity
import org.apache.http.util.EntityUtils
import java.io.File

internal class ContactFetcher(cacheDir: File, cacheDuration: Long) : FileCache(cacheDir, cacheDuration) {
    fun getContacts(url: String): AlumniContacts {
        val cFile = getRemoteFile(url)
        val entity = FileEntity(cFile, "application/json; charset=\"UTF-8\"")
        val text = EntityUtils.toString(entity)
        return AlumniContacts.parse(text)
    }
}
