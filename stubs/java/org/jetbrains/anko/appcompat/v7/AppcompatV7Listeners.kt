// Stand-in for Anko (org.jetbrains.anko, not served by any registry): appcompat-v7 views and
// listeners.
package org.jetbrains.anko.appcompat.v7

import android.content.Context
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar

object `$$Anko$Factories$AppcompatV7View` {
    val TOOLBAR = { ctx: Context -> Toolbar(ctx) }
}

fun SearchView.onClose(l: () -> Boolean) = setOnCloseListener { l() }
