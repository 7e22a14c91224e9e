/*
 * Application subclass that sets up the Tencent IM SDK when the process starts: it makes sure the
 * SDK's file directory exists under the app's files directory, initializes TIMManager, and, in the
 * main process only, routes offline push notifications to offlinePushHandler.
 */
package com.pritevik.amigochat

import android.util.Log
import com.pritevik.amigochat.im.ImConfig
import com.tencent.TIMManager
import com.tencent.TIMOfflinePushListener
import com.tencent.TIMOfflinePushNotification
import com.tencent.qalsdk.sdk.MsfSdkUtils
import com.zenvavex.base.BaseApplication
import java.io.File

open class ChatApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()

        initTim()
    }

    override fun onTerminate() {
        super.onTerminate()
    }

    /**
     * Does nothing by default; assign it to act on offline pushes, which are forwarded only in the
     * main process.
     */
    var offlinePushHandler: (TIMOfflinePushNotification) -> Unit = {
    }

    private fun initTim() {
        //文件存储初始化
        val fileDir = File(filesDir.absolutePath + ImConfig.FileDirectory)
        if (!fileDir.exists()) {
            fileDir.mkdirs()
        }

        try {
            //初始化 SDK
            TIMManager.getInstance().init(this)

            if (MsfSdkUtils.isMainProcess(this)) {
                Log.d("ChatApplication", "main process")
                //设置离线推送监听器，收到离线推送时，通过此监听器回调
                TIMManager.getInstance().setOfflinePushListener(object : TIMOfflinePushListener {
                    override fun handleNotification(notification: TIMOfflinePushNotification) {
                        Log.d("ChatApplication", "reciver offline msg")
                        offlinePushHandler(notification)
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
