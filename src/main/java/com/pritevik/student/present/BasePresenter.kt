package com.pritevik.student.present

import com.pritevik.student.ui.BaseActivity
import org.jetbrains.anko.toast
import rx.subscriptions.CompositeSubscription

/**
 * Base of the presenters: holds the screen between attach and detach, and the requests started
 * for it, which detach ends.
 */
abstract class BasePresenter {

    var activity: BaseActivity? = null
        private set

    val subscriptions = CompositeSubscription()

    /** Runs instead of the result handler when the start-up requests fail. */
    var pendingAction: () -> Unit = {}

    open fun attach(activity: BaseActivity) {
        this.activity = activity
        onAttached()
    }

    abstract fun onAttached()

    open fun detach() {
        subscriptions.clear()
        activity = null
    }

    /** Runs block only while a screen is attached. */
    fun runIfAttached(block: () -> Unit) {
        if (activity != null) {
            block()
        }
    }

    /** Ends the loading state and shows why the request failed, for example the server's message. */
    fun showError(error: Throwable) {
        activity?.hideLoading()
        activity?.toast(error.message ?: error.javaClass.simpleName)
    }
}
