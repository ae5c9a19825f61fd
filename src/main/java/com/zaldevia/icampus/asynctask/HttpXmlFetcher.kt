package com.zaldevia.icampus.asynctask

import android.net.http.AndroidHttpClient
import android.os.AsyncTask

import com.zaldevia.icampus.data.InformationSource

import org.apache.http.client.methods.HttpGet
import org.apache.http.impl.client.BasicResponseHandler

class HttpXmlFetcher(private val infoSrc: InformationSource) : AsyncTask<String, Int, String>() {
    private var httpClnt: AndroidHttpClient? = null

    override fun doInBackground(vararg params: String): String {
        httpClnt = AndroidHttpClient.newInstance("")
        val httpGet = HttpGet(params[0])
        try {
            val response = httpClnt!!.execute(httpGet, BasicResponseHandler())
            return response
        } catch (tr: Exception) {
            throw RuntimeException(tr)
        }
    }

    override fun onPostExecute(content: String) {
        try {
            infoSrc.fetchEnd(content)
        } finally {
            httpClnt!!.close()
        }
    }
}
