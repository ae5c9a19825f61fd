/*
 * Delivers each posted object to every consumer subscribed to its type through one shared subject.
 * Each subscriber's subscriptions sit in a CompositeDisposable keyed by that subscriber, so
 * unsubscribe drops them all at once.
 */
package com.zaldevia.common

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

object EventBus {

    val publisher: PublishSubject<Any> = PublishSubject.create()

    val disposables: MutableMap<Any, CompositeDisposable> = mutableMapOf()

    inline fun <reified T> subscribe(subscriber: Any, noinline consumer: (T) -> Unit) {
        val disposable = publisher
                .ofType(T::class.java)
                .subscribe {
                    consumer(it)
                }
        // Reuses the subscriber's existing group, so repeated subscribe calls add up under the
        // same key.
        val cpl = disposables[subscriber] ?: CompositeDisposable().also { disposables[subscriber] = it }
        cpl.add(disposable)
    }

    fun unsubscribe(subscriber: Any) {
        disposables[subscriber]?.clear()
        disposables.remove(subscriber)
    }

    fun post(event: Any) {
        publisher.onNext(event)
    }
}
