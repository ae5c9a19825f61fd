/*
 * Loads a bitmap through ImageFetcher in the background and sets it on an ImageView whose tag
 * still points at this task, so a recycled view does not show a stale image.
 */
package com.zaldevia.icampus.asynctask

import android.graphics.Bitmap
import android.os.AsyncTask
import android.widget.ImageView

import com.zaldevia.icampus.cache.ImageFetcher

import java.lang.ref.WeakReference

internal class ImageFetchTask(private val mImgFetcher: ImageFetcher, imgView: ImageView) : AsyncTask<String, Void, Bitmap>() {
    var url: String = ""
        private set
    /**
     * Weak so a pending task does not keep a discarded view alive.
     */
    private val mImgRef: WeakReference<ImageView> = WeakReference(imgView)

    override fun doInBackground(vararg urls: String): Bitmap? {
        try {
            url = urls[0]
            return mImgFetcher.getImage(url)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return null
    }

    override fun onPostExecute(bmp: Bitmap?) {
        // Cancelled or failed loads leave the view untouched.
        if (isCancelled || bmp == null) return

        val imgView = mImgRef.get()
        if (imgView != null) {
            // only update the view if it is still bound to this task
            if (imgView.tag === this) {
                imgView.setImageBitmap(bmp)
            }
        }
    }
}
