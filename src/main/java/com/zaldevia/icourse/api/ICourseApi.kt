/*
 * Wraps the course server's HTTP endpoints with Rx2AndroidNetworking. Each method builds a GET or
 * download request against baseUrl and returns an Rx stream. The JSON endpoints parse their
 * replies into BindInfo or Course objects, and the others emit strings.
 */
package com.zaldevia.icourse.api

import com.rx2androidnetworking.Rx2AndroidNetworking
import io.reactivex.Observable
import io.reactivex.Single
import java.io.File

private const val COURSE_PATH = "data/all"

private const val LICENSE_PATH = "license/confirm"

/**
 * Shared Course with id 0 and every other field at its declared default.
 */
val fakeCourse = Course(0)

class ICourseApi(private val baseUrl: String) {

    companion object {
        const val BASE_URL = "https://courses.campus.example"
    }

    fun bind(username: String, ticket: String, device: String, lang: String, version: String): Observable<BindInfo> {
        // Path order is lang/device/username/ticket. For example, bind("u", "t", "phone", "en",
        // "2.1") requests baseUrl/en/phone/u/t/ with the query app=icampus, serial=android, an
        // empty mac and ver=2.1.
        return Rx2AndroidNetworking.get("$baseUrl/$lang/$device/$username/$ticket/")
            .addQueryParameter("app", "icampus")
            .addQueryParameter("serial", "android")
            .addQueryParameter("mac", "")
            .addQueryParameter("ver", version)
            .build()
            .getObjectObservable(BindInfo::class.java)
    }

    fun fetchData(username: String, ticket: String, device: String, clear: Boolean = false): Observable<List<Course>> {
        return Rx2AndroidNetworking.get("$baseUrl/$COURSE_PATH/$device/$username/$ticket/")
            .addQueryParameter("clear", if (clear) "1" else "0")
            .build()
            .getObjectListObservable(Course::class.java)
    }

    fun confirmLicense(version: String): Single<String> {
        // Emits the raw response body for the given license version.
        return Rx2AndroidNetworking.get("$baseUrl/$LICENSE_PATH/$version/")
            .build().stringSingle
    }

    fun fetchWare(wareId: Int, device: String, saveTo: File, progCallback: ((Long, Long) -> Unit)? = null): Observable<String> {
        // The target file is split into its parent directory and file name, which is the form the
        // download call takes.
        var request = Rx2AndroidNetworking.download(
            "$baseUrl/dl/getfile/",
            saveTo.parent, saveTo.name
        ).addQueryParameter("type", "mrf")
            .addQueryParameter("bookid", wareId.toString())
            .addQueryParameter("device", device)
            .build()

        // A progress listener is attached only when a callback is given. It forwards bytes
        // downloaded and total bytes unchanged.
        if (progCallback != null) {
            request = request.setDownloadProgressListener { bytesDownloaded, totalBytes -> progCallback(bytesDownloaded, totalBytes) }
        }
        return request.downloadObservable
    }

    fun downloadOk(wareId: Int): Observable<String> {
        // Reports a completed download of the given courseware id and emits the response body as a
        // string.
        return Rx2AndroidNetworking.get("$baseUrl/download_ok/$wareId/")
            .build().stringObservable
    }
}
