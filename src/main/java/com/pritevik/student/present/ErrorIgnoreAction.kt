/*
 * No-op error action that makes checkVersion failures pass silently.
 */
package com.pritevik.student.present

import rx.functions.Action1

internal object ErrorIgnoreAction : Action1<Throwable> {
    override fun call(t: Throwable?) {

    }
}
