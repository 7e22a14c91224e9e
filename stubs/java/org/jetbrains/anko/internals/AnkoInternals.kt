// Stand-in for Anko (org.jetbrains.anko, not served by any registry): the internals that Anko's
// views, intents and the app's Java callers use.
package org.jetbrains.anko.internals

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import org.jetbrains.anko.AnkoContext
import java.io.Serializable

object AnkoInternals {
    /**
     * Anko throws AnkoException here; this stub throws UnsupportedOperationException.
     */
    fun noGetter(): Nothing = throw UnsupportedOperationException("Property does not have a getter")

    /**
     * A wrong parent gives IllegalArgumentException in this stub, where Anko throws AnkoException,
     * and addView below does the same.
     */
    fun getContext(manager: ViewManager): Context = when (manager) {
        is ViewGroup -> manager.context
        is AnkoContext<*> -> manager.ctx
        else -> throw IllegalArgumentException("$manager is the wrong parent")
    }

    fun <T : View> addView(manager: ViewManager, view: T) = when (manager) {
        is ViewGroup -> manager.addView(view)
        is AnkoContext<*> -> manager.addView(view, null)
        else -> throw IllegalArgumentException("$manager is the wrong parent")
    }

    /** An explicit Intent for [clazz] that carries each pair as an extra. */
    @JvmStatic
    fun <T> createIntent(ctx: Context, clazz: Class<out T>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(ctx, clazz)
        for ((key, value) in params) {
            when (value) {
                null -> intent.putExtra(key, null as Serializable?)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is CharSequence -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
                is Parcelable -> intent.putExtra(key, value)
                else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
            }
        }
        return intent
    }
}
