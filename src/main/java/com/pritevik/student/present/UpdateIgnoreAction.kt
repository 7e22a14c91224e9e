/*
 * No-op default for updateCallback, which drops checkVersion results until a handler is set.
 */
package com.pritevik.student.present

internal object UpdateIgnoreAction : (String, Int, String, String) -> Unit {
    override fun invoke(p1: String, p2: Int, p3: String, p4: String) {
    }
}
