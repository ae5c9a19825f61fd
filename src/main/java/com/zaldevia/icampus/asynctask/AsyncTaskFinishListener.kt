package com.zaldevia.icampus.asynctask

interface AsyncTaskFinishListener<Result> {

    /**
     * Handle exception occurs.
     */
    fun taskFailAction(t: Throwable)

    /**
     * Handle result of the task.
     *
     * @param result
     * the result produced by the task.
     */
    fun taskFinishAction(result: Result)
}
