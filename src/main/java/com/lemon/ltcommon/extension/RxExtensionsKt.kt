/*
 * RxJava helpers: Observable and Single factories built from lambdas, a retryWhen handler that
 * waits for the network, and a subscribe that drops every event.
 */
package com.lemon.ltcommon.extension

import com.lemon.ltcommon.util.NetworkUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import io.reactivex.functions.Predicate
import java.util.concurrent.TimeUnit

fun <T> createObservable(block: ObservableEmitter<T>.() -> Unit): Observable<T> =
        Observable.create<T> {
            // The emitter is serialized, so the block may call onNext and related methods from
            // several threads.
            block(it.serialize())
        }

inline fun <T : Any> createSingle(crossinline block: () -> T): Single<T> =
        Single.create<T> {
            it.onSuccess(block())
        }

fun retryWhenNetworkAvailable(throwable: Observable<Throwable>, isWifiOnly: Boolean = false, delayMillis: Long = 0): Observable<Any> {
    return throwable.flatMap { error ->
        if (if (isWifiOnly) NetworkUtils.isWifi() else NetworkUtils.isConnected()) {
            Observable.error<Any>(error)
        } else {
            val any = NetworkUtils.observeNetworkType()
                    .filter(Predicate<NetworkUtils.NetworkType> { if (isWifiOnly) it == NetworkUtils.NetworkType.NETWORK_WIFI else NetworkUtils.isConnected() })
                    .take(1)

            if (delayMillis > 0) {
                // take(time) stops waiting after delayMillis; if no matching network arrived by
                // then, the empty result is replaced by a NoNetworkException error.
                any.take(delayMillis, TimeUnit.MILLISECONDS).switchIfEmpty(createObservable<NetworkUtils.NetworkType> { onError(NoNetworkException(isWifiOnly)) })
            } else {
                any
            }
        }
    }
}


fun <T> Observable<T>.subscribeIgnoringErrors() = this.subscribe({}, {}, {})
