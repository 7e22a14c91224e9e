/*
 * Supplies a MaterialDialog input callback whose onInput discards each typed value and does
 * nothing.
 */
package com.pritevik.student.ui.user

import com.afollestad.materialdialogs.MaterialDialog

internal object BlockInputListener : MaterialDialog.InputCallback {
    override fun onInput(dialog: MaterialDialog, input: CharSequence) {
        // ignore
    }
}
