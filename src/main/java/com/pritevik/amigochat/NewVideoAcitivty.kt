package com.pritevik.amigochat

import android.os.Environment

/**
 * Holds the folder where chat videos and their pictures are cached.
 */
object NewVideoAcitivty {
    fun getVideoDirectory(): String = Environment.getExternalStorageDirectory().absolutePath + "/amigo/video/"
}
