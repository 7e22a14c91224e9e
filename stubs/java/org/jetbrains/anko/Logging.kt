// Stand-in for Anko (org.jetbrains.anko, not served by any registry): logging to android.util.Log
// under the class name.
package org.jetbrains.anko

import android.util.Log

interface AnkoLogger {
    val loggerTag: String
        get() = javaClass.simpleName.take(23)
}

fun AnkoLogger.debug(message: Any?, thr: Throwable? = null) {
    Log.d(loggerTag, message.toString(), thr)
}

fun AnkoLogger.info(message: Any?, thr: Throwable? = null) {
    Log.i(loggerTag, message.toString(), thr)
}

fun AnkoLogger.error(message: Any?, thr: Throwable? = null) {
    Log.e(loggerTag, message.toString(), thr)
}
