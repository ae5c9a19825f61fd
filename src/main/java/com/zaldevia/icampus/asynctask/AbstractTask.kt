/*
 * Base for tasks that report to a listener: a background step that calls error records the
 * exception, and onPostExecute then routes to the fail callback instead of the finish one.
 */
package com.zaldevia.icampus.asynctask

import android.os.AsyncTask
import android.util.Log

abstract class AbstractTask<Params, Progress, Result> constructor(protected var mListener: AsyncTaskFinishListener<Result>) : AsyncTask<Params, Progress, Result>() {
    protected lateinit var mError: Exception

    override fun onPostExecute(result: Result) {
        if (this::mError.isInitialized) {
            mListener.taskFailAction(mError)
        } else
            mListener.taskFinishAction(result)
    }

    protected fun error(e: Exception): Result? {
        mError = e
        Log.e("zaldevia:AbstractTask", e.message, e)
        return null
    }
}
