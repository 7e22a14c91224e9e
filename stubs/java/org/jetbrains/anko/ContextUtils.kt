// Stand-in for Anko (org.jetbrains.anko, not served by any registry): context helpers.
package org.jetbrains.anko

import android.content.Context
import android.util.DisplayMetrics

val Context.displayMetrics: DisplayMetrics
    get() = resources.displayMetrics
