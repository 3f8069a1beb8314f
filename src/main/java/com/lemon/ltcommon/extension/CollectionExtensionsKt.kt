/*
 * Adapters from LongSparseArray to an Iterable and a Sequence of key-value pairs, plus a shallow
 * list copy and an RxJava Observable over a list.
 */
package com.lemon.ltcommon.extension

import android.util.LongSparseArray
import io.reactivex.Observable

fun <V> LongSparseArray<V>.toIterable(): Iterable<Pair<Long, V>> {
    val size = this.size()
    var index = 0

    val iterator = object : Iterator<Pair<Long, V>> {
        override fun next(): Pair<Long, V> {
            val current = index++
            return keyAt(current) to valueAt(current)
        }

        override fun hasNext() = index < size
    }

    return object : Iterable<Pair<Long, V>> {
        /**
         * Every call returns the same iterator, so the Iterable, and the Sequence built on it,
         * yields its pairs only once; size is fixed when toIterable runs.
         */
        override fun iterator() = iterator
    }
}

fun <T> LongSparseArray<T>.toSequence() = toIterable().asSequence()


fun <T> List<T>.copyToList(): List<T> {
    val list: MutableList<T> = ArrayList()
    for (item in this) {
        list.add(item)
    }
    return list
}

fun <T> List<T>.toObservable() = Observable.fromIterable(this)
