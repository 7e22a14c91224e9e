/*
 * No-op default for messageCallback, which drops sendEmail messages until a handler is set.
 */
package com.pritevik.student.present

internal object MessageIgnoreAction : (String) -> Unit {
    override fun invoke(p1: String) {
    }
}
