package com.zaldevia.icampus.asynctask

import com.zaldevia.icampus.cache.FileCache

internal class MultiUrlFetchTask(private val mCache: FileCache, listener: AsyncTaskFinishListener<Array<String>>) : AbstractTask<String, Void, Array<String>>(listener) {

    override fun doInBackground(vararg urls: String): Array<String> {
        // entries stay empty for urls that could not be fetched
        val ret = Array<String>(urls.size) { "" }

        for (i in urls.indices) {
            try {
                // local cached copy of the remote file
                val lclfile = mCache.getRemoteFile(urls[i])
                ret[i] = lclfile.path
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return ret
    }
}
