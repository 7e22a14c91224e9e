// Stand-in for Anko (org.jetbrains.anko, not served by any registry): support-v4 listeners.
package org.jetbrains.anko.support.v4

import android.support.v4.widget.SwipeRefreshLayout

fun SwipeRefreshLayout.onRefresh(l: () -> Unit) = setOnRefreshListener { l() }
