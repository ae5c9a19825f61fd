/*
 * Downloads and decodes one portrait image and posts it to a Handler together with the list
 * position it belongs to, so the receiver can match the bitmap to its item.
 */
package com.zaldevia.icampus.asynctask

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.http.AndroidHttpClient
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message

import org.apache.http.HttpStatus
import org.apache.http.client.methods.HttpGet

class PortraitDownloadTask(private val handler: Handler, private val index: Int) : AsyncTask<String, Void, Bitmap>() {

    override fun doInBackground(vararg urls: String): Bitmap? {
        val client = AndroidHttpClient.newInstance("")
        val getter = HttpGet(urls[0])

        try {
            val response = client.execute(getter)
            val status = response.statusLine
            // Non-200 responses, exceptions and undecodable images all end in null, and
            // onPostExecute then sends nothing.
            if (status.statusCode == HttpStatus.SC_OK) {
                val entity = response.entity
                val inputStream = entity.content
                val bitmap = BitmapFactory.decodeStream(inputStream)
                inputStream.close()
                return bitmap
            }
        } catch (ex: Exception) {
        } finally {
            client.close()
        }
        return null
    }

    override fun onPostExecute(bmp: Bitmap?) {
        if (bmp != null) {
            val msg = Message()
            // Message code 0 carries the position under "Item Position" and the bitmap under "Item
            // Portrait"; the receiver must read the same keys.
            msg.what = 0
            val b = Bundle()
            b.putInt("Item Position", index)
            b.putParcelable("Item Portrait", bmp)
            msg.data = b
            handler.sendMessage(msg)
        }
    }
}
