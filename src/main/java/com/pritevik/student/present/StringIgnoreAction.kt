/*
 * No-op default for stringCallback, which ignores string events until a handler is set.
 */
package com.pritevik.student.present

internal object StringIgnoreAction : (String) -> Unit {
    override fun invoke(p1: String) {
    }
}
