package com.zaldevia.icourse.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.androidnetworking.error.ANError
import com.zaldevia.common.EventBus
import com.zaldevia.icourse.event.DownloadSuccess
import com.zaldevia.icourse.misc.ApiHelper
import com.zaldevia.icourse.misc.ICourseSingle
import com.zaldevia.icourse.model.RepoManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File

class DownloadItemViewModel: ViewModel() {
    lateinit var item: DownloadItem
    fun setDownloadItem(item: DownloadItem){
        this.item = item
        //重置状态数据
        state.value = item.state
        // Only a Downloading item bound for the first time starts a transfer, so a row bound to it
        // again while it downloads starts none; Downloaded and Failure items just mirror their state.
        if (item.state == DownloadState.Downloading && item.shownBy == null){
            val ware = item.courseware
            val file = ICourseSingle.getMrfPath(ware.id)
            task = getDownloadObservable(item, file)
                .onErrorResumeNext(Function<Throwable, Observable<String>> {
                    // Error code 501 runs ApiHelper.bind() and then retries the download once; any
                    // other error goes to the failure handler.
                    if ((it as ANError).errorCode != 501) Observable.error(it)
                    else ApiHelper.bind().flatMap {
                        //重新下载
                        getDownloadObservable(item, file)
                    }
                }).subscribeOn(Schedulers.io())
                .flatMap {
                    ICourseSingle.api.downloadOk(ware.id)
                }.map {
                    RepoManager.instance!!.repo.saveLocalWare(ware, file.path)
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    EventBus.post(DownloadSuccess(it))
                    // Written back to the item so that passing the same item to setDownloadItem
                    // again does not restart the download, and shown by the row now bound to it.
                    item.state = DownloadState.Downloaded
                    item.shownBy?.takeIf { it.item === item }?.state?.value = DownloadState.Downloaded
                },{
                    ApiHelper.reportDownloadError(it)
                    item.state = DownloadState.Failure
                    item.shownBy?.takeIf { it.item === item }?.state?.value = DownloadState.Failure
                })
        }
        item.shownBy = this
    }
    private var task: Disposable? = null
    val progress = MutableLiveData<Int>()
    val state = MutableLiveData<DownloadState>()
    /**
     * Shows at most 8 characters while downloading and up to 20 otherwise.
     */
    val itemName: String
    get() = if (state.value == DownloadState.Downloading) item.courseware.name.take(8) else item.courseware.name.take(20)

    override fun onCleared() {
        // Stops an unfinished download when the view model is discarded.
        task?.dispose()
        super.onCleared()
    }

    private fun getDownloadObservable(item: DownloadItem, saveTo: File): Observable<String> {
        val deviceId = ICourseSingle.sysInfo.deviceId
        // Progress is a percentage, e.g. 512 of 2048 bytes gives 25, shown by the row bound to the
        // item now.
        return ICourseSingle.api.fetchWare(item.courseware.id, deviceId, saveTo){
            completed, total ->
            item.shownBy?.takeIf { it.item === item }?.progress?.value = (completed.toDouble() * 100.0 / total.toDouble()).toInt()
        }
    }
}
