/*
 * Fetches a URL's body as a string off the main thread and reports it to an InformationSource, as
 * fetchEnd with the content or fetchFail with the exception text.
 */
package com.zaldevia.icampus.asynctask

import android.net.http.AndroidHttpClient
import android.os.AsyncTask

import com.zaldevia.icampus.data.InformationSource

import org.apache.http.client.methods.HttpGet
import org.apache.http.impl.client.BasicResponseHandler

class HttpXmlFetcher(private val infoSrc: InformationSource) : AsyncTask<String, Int, String?>() {
    /**
     * Kept as a field so onPostExecute or onCancelled can close it once the task ends.
     */
    private var httpClnt: AndroidHttpClient? = null
    private var failure: String? = null

    override fun doInBackground(vararg params: String): String? {
        httpClnt = AndroidHttpClient.newInstance("")
        val httpGet = HttpGet(params[0])
        try {
            // BasicResponseHandler throws for status codes of 300 and above, so these go to
            // fetchFail too.
            return httpClnt!!.execute(httpGet, BasicResponseHandler())
        } catch (tr: Exception) {
            // reported through fetchFail on the main thread
            failure = tr.toString()
            return null
        }
    }

    // A cancelled task gets no onPostExecute, so its client is closed here.
    override fun onCancelled(content: String?) {
        httpClnt?.close()
    }

    override fun onPostExecute(content: String?) {
        try {
            if (content == null) infoSrc.fetchFail(failure!!) else infoSrc.fetchEnd(content)
        } finally {
            httpClnt!!.close()
        }
    }
}
