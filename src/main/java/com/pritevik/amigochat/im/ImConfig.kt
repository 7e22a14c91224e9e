package com.pritevik.amigochat.im

/**
 * The IM account settings: the app id and account type the IM login sends, and the folder under
 * filesDir where received images and voice clips are cached.
 */
object ImConfig {
    const val FileDirectory = "/im/"
    const val appId = "1400000001"
    const val accountType = "1"

    fun getFileDirectory() = FileDirectory
}
