/*
 * Fetches a response body as a string, decrypts it with the triple-DES cipher, parses the
 * plaintext XML into alumni items and posts the list to a Handler in a Bundle. A failure in
 * fetching, decryption or parsing yields an empty list rather than an error, and the handler still
 * gets MSG_QUERY_SUCCESS.
 */
package com.zaldevia.icampus.asynctask

import android.net.http.AndroidHttpClient
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message

import com.zaldevia.encrypt.TrippleDesCipher
import com.zaldevia.icampus.data.AlumniItem
import com.zaldevia.icampus.data.AlumniQuery
import com.zaldevia.icampus.xmlparser.AlumniListParser

import java.io.ByteArrayInputStream

import org.apache.http.client.methods.HttpGet
import org.apache.http.impl.client.BasicResponseHandler

class AlumniQueryTask(private val handler: Handler) : AsyncTask<String, Int, ArrayList<AlumniItem>>() {

    override fun doInBackground(vararg urls: String): ArrayList<AlumniItem> {
        val client = AndroidHttpClient.newInstance("")
        val getter = HttpGet(urls[0])

        return try {
            // BasicResponseHandler returns the body as a string and throws for status codes of 300
            // and above, which lands in the catch below.
            val response = client.execute(getter, BasicResponseHandler())
            val decipher = TrippleDesCipher()
            val ret = decipher.decrypt(response)
            parseAlumniItem(ret)
        } catch (ex: Exception) {
            ArrayList()
        } finally {
            client.close()
        }
    }

    override fun onPostExecute(alumniDataList: ArrayList<AlumniItem>) {
        val b = Bundle()
        b.putParcelableArrayList(AlumniQuery.ALUMNI_LIST_KEY, alumniDataList)

        val msg = Message()
        msg.what = AlumniQuery.MSG_QUERY_SUCCESS
        msg.data = b
        handler.sendMessage(msg)
    }

    private fun parseAlumniItem(xml: String): ArrayList<AlumniItem> {
        // An empty decrypted string skips parsing and returns an empty list.
        if (xml.length > 0) {
            try {
                val utf8 = charset("UTF-8")
                val bytes = xml.toByteArray(utf8)
                val stream = ByteArrayInputStream(bytes)
                val parser = AlumniListParser()
                return parser.parse(stream)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }

        return ArrayList()
    }

}
