/*
 * Shows a bare, full-screen screen while MultiDex is installed off the main thread, records the
 * dex SHA-1 through AmigoApplication, then finishes and ends the process.
 */
package com.pritevik.student.ui.main

import android.os.Bundle
import android.support.multidex.MultiDex
import android.view.Window
import android.view.WindowManager
import com.pritevik.student.AmigoApplication
import com.pritevik.student.online.R
import com.pritevik.student.ui.BaseActivity
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class LoadResActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window feature is requested before super.onCreate and setContentView, because the
        // window must not have content yet.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Passing 0 for both animations turns off the opening transition.
        overridePendingTransition(0, 0)
        setContentView(R.layout.a_)
        // Installs the secondary dex files off the main thread, then ends the process
        doAsync {
            MultiDex.install(application)
            (application as AmigoApplication).saveDexSha1(application)
            uiThread { _: LoadResActivity ->
                finish()
                System.exit(0)
            }
        }
    }

    /**
     * Back presses do nothing, so the user cannot leave before the install finishes.
     */
    override fun onBackPressed() {}
}
