/*
 * Publishes the user's course list, a loading flag and error text through LiveData. Each load
 * first gets a user id, binding the account through the API when the user is not bound, then reads
 * cached courses or fetches, converts and saves remote ones. A failing step writes its message
 * into a shared field, and only the final subscriber publishes it. A timer reloads silently each
 * hour until onCleared stops it.
 */
package com.zaldevia.icourse.ui

import android.content.pm.PackageInfo
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.androidnetworking.error.ANError
import com.zaldevia.common.SystemInfo
import com.zaldevia.common.Util
import com.zaldevia.icourse.api.ICourseApi
import com.zaldevia.icourse.api.fakeCourse
import com.zaldevia.icourse.misc.ICourseSingle
import com.zaldevia.icourse.model.CourseData
import com.zaldevia.icourse.model.CourseRepo
import com.zaldevia.icourse.model.ICourseUser
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Timer
import java.util.TimerTask

private const val RELOAD_INTERVAL = 60 * 60 * 1000L // 1小时

class ShelfViewModel(private val courseRepo: CourseRepo) :
    ViewModel() {
    val loading = MutableLiveData<Boolean>()
    val courses = MutableLiveData<Array<CourseData>?>()
    val errorMsg = MutableLiveData<String>()
    private val api = ICourseSingle.api
    private val user = ICourseSingle.user
    private val sysInfo = ICourseSingle.sysInfo
    private val version = ICourseSingle.version
    /**
     * Holds only the latest load's subscription, since each load replaces it, so onCleared
     * disposes just that one.
     */
    private var task: Disposable? = null
    private var errMsg = ""
    /**
     * Runs on the Timer's background thread rather than the main thread, and always reloads
     * silently.
     */
    private val reloadTask = object : TimerTask() {
        override fun run() {
            loadRemoteCourses(true)
        }
    }

    private val timer = Timer()

    init {
        timer.schedule(reloadTask, RELOAD_INTERVAL, RELOAD_INTERVAL)
        loadCourses()
    }

    /**
     * Stops the pending load and the hourly timer so that no reload runs after the model is
     * cleared.
     */
    override fun onCleared() {
        task?.dispose()
        reloadTask.cancel()
        timer.cancel()
        super.onCleared()
    }

    // 后台刷新时，silentLoad为true，加载失败不显示错误消息
    fun loadRemoteCourses(silentLoad: Boolean = false) {
        if (!silentLoad)
            loading.value = true
        // Skips the local cache and goes straight to the remote fetch, and replaces the shown
        // course list when it succeeds.
        task = getUserId(user)
            .flatMap { fetchRemoteCourses() }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                if (!silentLoad)
                    loading.value = false
            }
            .subscribe(
                { courses.value = it }
            ) {
                if (!silentLoad && errMsg.isNotEmpty())
                    errorMsg.value = errMsg
            }
    }

    private fun loadCourses() {
        // Ignores the call while a load is already marked in progress, and clears errMsg so an
        // older message is not shown for this load.
        if (loading.value == true) return
        loading.value = true
        errMsg = ""
        val cacheObs = getUserId(user)
            .observeOn(Schedulers.io())
            .map { courseRepo.localCourses(it) }
            .filter { it.isNotEmpty() }
        val remoteObs = fetchRemoteCourses()
        // concat subscribes to the remote source only after the cache completes empty, so a cache
        // of 3 courses is shown and no network request is made.
        task = Observable.concat(cacheObs, remoteObs)
            .firstElement() // take the first emitted result
            .toObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { loading.value = false }
            .subscribe({ courses.value = it }, {
                if (errMsg.isNotEmpty())
                    errorMsg.value = errMsg
            })
    }

    private fun fetchRemoteCourses(): Observable<Array<CourseData>> {
        return Observable.concat<Array<CourseData>>(
            api.fetchData(user.username, user.ticket, sysInfo.deviceId)
                .subscribeOn(Schedulers.io())
                .onErrorReturn { err ->
                    if ((err as ANError).errorCode != 501) {
                        errMsg = "获取课件数据失败，$err"
                        throw err
                    }
                    listOf(fakeCourse) // -- simulate pass fetching data
                }
                .filter { it != listOf(fakeCourse) }
                .map { courseRepo.convertCourses(user.id!!, it) }
                .doOnNext { localSave(it) },
            bindThenReload()).firstElement().toObservable()
    }

    private fun getUserId(user: ICourseUser): Observable<Int> {
        return if (user.bound)
            Observable.just(user.id!!)
        else api.bind(
            user.username, user.ticket, sysInfo.deviceId,
            Util.currentLanguage, version.versionName
        )
            .subscribeOn(Schedulers.io())
            .map { it.id }
            .doOnNext { user.id = it }
            .doOnError {
                it as ANError
                errMsg = when (it.errorCode) {
                    501 -> "iCourse绑定失败，用户名/密码错误"
                    502 -> "当前设备已被iCourse绑定，请联系管理员解绑设备"
                    else -> "iCourse绑定出错, ${it.message}"
                }
            }
    }

    private fun bindThenReload(): Observable<Array<CourseData>> {
        return api.bind(
            user.username, user.ticket, sysInfo.deviceId,
            Util.currentLanguage, version.versionName
        )
            .flatMap {
                api.fetchData(user.username, user.ticket, sysInfo.deviceId)
            }
            .subscribeOn(Schedulers.io())
            .doOnError {
                it as ANError
                errMsg = when (it.errorCode) {
                    501 -> "绑定失败，用户名/密码错误"
                    502 -> "当前设备已被其他用户绑定，请联系管理员解绑设备"
                    else -> "获取课件数据出错, ${it.message}"
                }
            }
            .map { courseRepo.convertCourses(user.id!!, it) }
            .doOnNext { localSave(it) }
    }

    /**
     * The courses currently shown, or an empty array when there are none, are passed along as the
     * previous data.
     */
    private fun localSave(newCourses: Array<CourseData>) {
        courseRepo.saveCourseData(newCourses, courses.value ?: emptyArray())
    }
}
