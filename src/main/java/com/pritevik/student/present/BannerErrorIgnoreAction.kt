/*
 * No-op error action that makes loadBanner failures pass silently.
 */
package com.pritevik.student.present

import rx.functions.Action1

internal object BannerErrorIgnoreAction : Action1<Throwable> {
    override fun call(t: Throwable?) {
    }
}
