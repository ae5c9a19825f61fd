/*
 * Fetches data over HTTP GET and can save an APK into a Download folder under the app's external
 * directory. fetchRemoteApk builds the target path from the URL, rejects any path that escapes
 * that folder, and then streams the httpUrlGet response into the file. A TLS socket factory is
 * also built lazily, backed by a trust manager that defers to the platform trust store.
 */
package com.zaldevia.common

import android.content.Context
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object HttpHelper {

    private val trustManager = object : X509TrustManager {

        // Certificates are checked against the platform trust store
        private val platformTrustManager: X509TrustManager by lazy {
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                    .apply { init(null as KeyStore?) }
                    .trustManagers
                    .filterIsInstance<X509TrustManager>()
                    .first()
        }

        override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) {
            platformTrustManager.checkClientTrusted(chain, authType)
        }

        override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) {
            platformTrustManager.checkServerTrusted(chain, authType)
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> { return arrayOf() }
    }

    private val sslSocketFactory by lazy {
        SSLContext.getInstance("TLS")
        .also { it.init(null, arrayOf(trustManager), SecureRandom()) }
        .socketFactory
    }

    fun fetchRemoteApk(context: Context, url: String): File {
        val u = URL(url)
        val downloadDir = File(Util.getExternalDir(context), "Download")
        // u.file keeps the query string, so /app.apk?v=2 becomes the file name app.apk?v=2.
        val apkFile = File(downloadDir, u.file)
        // Canonical paths resolve .. segments, so a URL path like /../x.apk lands outside the
        // folder and throws. The separator suffix stops a sibling folder such as Download2 from
        // passing the check.
        if (!apkFile.canonicalPath.startsWith(downloadDir.canonicalPath + File.separator)) {
            throw IOException("Invalid download path: ${u.file}")
        }
        httpUrlGet(u).use { inputStream ->
            apkFile.also {
                it.parentFile.apply {
                    if (!exists()) {
                        mkdirs()
                    }
                }
                Util.copyStream(inputStream, it)
            }
            return apkFile
        }
    }

    fun httpUrlGet(url: String): InputStream {
        return httpUrlGet(URL(url))
    }

    fun httpUrlGet(url: URL): InputStream {
        // The caller owns the returned stream and must close it. An error status makes reading
        // inputStream throw IOException.
        return (url.openConnection() as HttpURLConnection).also {
            it.requestMethod = "GET"
            it.connect()
        }.inputStream
    }
}
