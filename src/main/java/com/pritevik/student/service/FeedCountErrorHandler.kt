/*
 * Acts as the Rx error callback for feed-count polling, passing each error to onError, which
 * discards it.
 */
package com.pritevik.student.service

import rx.functions.Action1

object FeedCountErrorHandler : Action1<Throwable> {
    override fun call(throwable: Throwable?) {
        onError(throwable)
    }

    // Polling errors are ignored.
    fun onError(error: Throwable?) {
    }
}
