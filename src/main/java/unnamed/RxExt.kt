/*
 * Adds scheduleIO to Observable, Single and Maybe. Each one runs the upstream subscription on the
 * IO scheduler and delivers every emission to subscribers on the Android main thread.
 */
package unnamed

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun <T> Observable<T>.scheduleIO()
        = this.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

fun <T> Single<T>.scheduleIO()
        = this.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

fun <T> Maybe<T>.scheduleIO()
        = this.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
