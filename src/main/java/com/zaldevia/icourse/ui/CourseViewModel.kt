/*
 * Loads one course's courseware list and its local-ware map from the repository in parallel on the
 * IO scheduler, and delivers both together on the main thread. localWares is filled before
 * coursewares gets its value. Reading localWares before that first delivery throws, since it is
 * lateinit. The load is disposed when the view model is cleared.
 */
package com.zaldevia.icourse.ui

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zaldevia.icourse.model.CourseData
import com.zaldevia.icourse.model.Courseware
import com.zaldevia.icourse.model.LocalWare
import com.zaldevia.icourse.model.RepoManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

class CourseViewModel(val course: CourseData) : ViewModel() {
    val coursewares: MutableLiveData<List<Courseware>> = MutableLiveData()
    lateinit var localWares: MutableMap<Int, LocalWare>
    private var task: Disposable

    init {
        val repo = RepoManager.instance!!.repo

        // zip emits only once both calls return. If either throws, the error is only logged, and
        // coursewares and localWares are never set.
        task = Observable.zip(
            Observable.fromCallable { repo.wareList(course) },
            Observable.fromCallable { repo.localWareList(course) },
            BiFunction<List<Courseware>, Map<Int, LocalWare>, Pair<List<Courseware>, Map<Int, LocalWare>>> { t1, t2 -> Pair(t1, t2) }
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // observers of coursewares read localWares right away
                localWares = it.second.toMutableMap()
                coursewares.value = it.first
            }, {
                Log.e("CourseViewModel/init", "$it")
            })
    }

    override fun onCleared() {
        // Disposing stops delivery to a cleared view model if the load is still running.
        task.dispose()
        super.onCleared()
    }
}
