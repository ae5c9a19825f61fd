/*
 * Downloads an XML document from the first URL, parses it into fetch items and replaces the
 * caller's shared list in place, then tells the alumni query the list was updated. The result code
 * is 0 for a 200 response that parsed, 1 otherwise.
 */
package com.zaldevia.icampus.asynctask

import android.net.http.AndroidHttpClient
import android.os.AsyncTask

import com.zaldevia.icampus.data.AlumniQuery
import com.zaldevia.icampus.data.XmlFetchItem
import com.zaldevia.icampus.xmlparser.XmlFetchItemParser

import org.apache.http.HttpStatus
import org.apache.http.client.methods.HttpGet

class AlumniFieldsTask(private val alumni: AlumniQuery, private val items: MutableList<XmlFetchItem>) : AsyncTask<String, Int, Int>() {

    override fun doInBackground(vararg urls: String): Int? {
        val client = AndroidHttpClient.newInstance("")
        val get = HttpGet(urls[0])

        try {
            val response = client.execute(get)
            val status = response.statusLine
            if (status.statusCode == HttpStatus.SC_OK) {
                val entity = response.entity
                val inputStream = entity.content
                // Parsed apart, so a failed fetch leaves the list as it was, not cleared or partial.
                val fetched = mutableListOf<XmlFetchItem>()
                val parser = XmlFetchItemParser()
                parser.parse(inputStream, fetched)
                items.clear()
                items.addAll(fetched)
                return 0
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            // Closed in finally so the client is released on success, error and non-200 responses
            // alike.
            client.close()
        }

        return 1
    }

    /**
     * Called whatever the result code, so on failure the query is handed the list unchanged.
     */
    override fun onPostExecute(result: Int?) {
        alumni.listUpdated(items)
    }
}
