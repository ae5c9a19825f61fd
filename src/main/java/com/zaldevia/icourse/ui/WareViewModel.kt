/*
 * Wraps one courseware item and its optional local download, and exposes the download state as an
 * icon resource. An item counts as downloaded only when the courseware flag is set and a local
 * ware exists.
 */
package com.zaldevia.icourse.ui

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zaldevia.icourse.R
import com.zaldevia.icourse.model.Courseware
import com.zaldevia.icourse.model.LocalWare
import com.zaldevia.icourse.model.RepoManager
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class WareViewModel(
    val courseware: Courseware,
    localWare: LocalWare?, val categoryVisible: Boolean
) : ViewModel() {

    val wareIconRes = MutableLiveData<Int>()
    val localWare = MutableLiveData<LocalWare>()

    init {
        if (localWare != null)
            this.localWare.value = localWare
        wareIconRes.value = if (getDownloaded()) R.drawable.success else R.drawable.download_small
    }

    fun getDownloaded() = courseware.downloaded && localWare.value != null

    /**
     * Throws if no local ware is set, and a true getDownloaded guarantees one is.
     */
    fun getWarePath() = localWare.value!!.path

    fun deleteLocalWare() {
        // Requires a local ware and an existing RepoManager instance. Room refuses the main thread,
        // so the rows and the file are deleted on the IO pool.
        val ware = localWare.value!!
        Observable.fromCallable { RepoManager.getInstance()!!.repo.deleteLocalWare(courseware, ware) }
            .subscribeOn(Schedulers.io())
            .subscribe({}, { Log.e("WareViewModel/delete", "$it") })
        // Cleared without waiting for the background delete, so the item shows as not downloaded
        // even if the deletion later fails.
        localWare.value = null
        wareIconRes.value = R.drawable.download_small
    }

}
