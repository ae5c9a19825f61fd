/*
 * Downloads an APK through HttpHelper on a background thread and hands the file, or null on
 * failure, to ServicesActivity.
 */
package com.zaldevia.icampus.asynctask

import android.content.Context
import android.os.AsyncTask

import com.zaldevia.common.HttpHelper
import com.zaldevia.icampus.ServicesActivity

import java.io.File

class ApkDownloadTask(private val context: Context) : AsyncTask<String, Int, File>() {
    private lateinit var mAppId: String
    private lateinit var mAppName: String

    /**
     * Positional arguments: app id, app name, APK URL; the first two are kept for onPostExecute.
     */
    override fun doInBackground(vararg args: String): File? {
        mAppId = args[0]
        mAppName = args[1]
        val urlApk = args[2]
        try {
            return HttpHelper.fetchRemoteApk(context, urlApk)
        } catch (ex: Exception) {
            ex.printStackTrace()
            return null
        }
    }

    override fun onPostExecute(file: File?) {
        // The context must be a ServicesActivity, or this cast throws.
        val activity = context as ServicesActivity
        activity.appDownloadOk(file, mAppId, mAppName)
    }
}
