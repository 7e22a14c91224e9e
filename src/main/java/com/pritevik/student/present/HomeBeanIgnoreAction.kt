/*
 * No-op default for homeCallback, used until a real handler is assigned.
 */
package com.pritevik.student.present

import com.pritevik.amigodata.bean.HomeBean

internal object HomeBeanIgnoreAction : (HomeBean) -> Unit {
    override fun invoke(p1: HomeBean) {
    }
}
