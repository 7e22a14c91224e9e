/*
 * No-op error action that makes loadHomePage failures pass silently.
 */
package com.pritevik.student.present

import rx.functions.Action1

internal object HomeErrorIgnoreAction : Action1<Throwable> {
    override fun call(t: Throwable?) {
    }
}
