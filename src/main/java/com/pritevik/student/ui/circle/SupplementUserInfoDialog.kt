package com.pritevik.student.ui.circle

import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.view.View
import com.pritevik.student.online.R
import com.pritevik.student.ui.BaseActivity
import com.pritevik.student.ui.user.SuppleUserInfoActivity
import org.jetbrains.anko.displayMetrics
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.onClick

class SupplementUserInfoDialog(context: Context?, themeResId: Int) : Dialog(context, themeResId) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is only set for a ContextWrapper, which is the same cast the click handler
        // relies on.
        if (context is ContextWrapper) {
            setContentView(R.layout.dt)
        }
        val params = window.attributes
        // Anchored at 0,0 and sized to the display's pixel dimensions so the dialog covers the
        // whole screen.
        params.x = 0
        params.y = 0
        params.height = context.displayMetrics.heightPixels
        params.width = context.displayMetrics.widthPixels
        window.attributes = params
        findViewById<View>(R.id.lp).onClick {
            ((context as ContextWrapper).baseContext as BaseActivity).startActivityForResult(context.intentFor<SuppleUserInfoActivity>(), REQUEST_CODE)
            dismiss()
        }
    }

    companion object {
        const val REQUEST_CODE = 77
    }

}
