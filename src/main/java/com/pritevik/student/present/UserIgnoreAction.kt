/*
 * No-op default for userCallback, which ignores user info events until a handler is set.
 */
package com.pritevik.student.present

import com.pritevik.amigodata.bean.User

internal object UserIgnoreAction : (User) -> Unit {
    override fun invoke(p1: User) {
    }
}
