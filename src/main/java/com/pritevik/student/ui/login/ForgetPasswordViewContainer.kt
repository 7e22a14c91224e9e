/*
 * The forgotten-password panel of the login screen checks the entered account and asks a
 * LoginPresenter to send a reset code. On success it passes the account to the hosting
 * LoginActivity and shows the reset step. The presenter is attached when the view is attached or
 * made visible, and detached when it is hidden or removed. The host context is cast straight to
 * LoginActivity and BaseActivity, so it must be both.
 */
package com.pritevik.student.ui.login

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.online.R
import com.pritevik.student.present.LoginPresenter
import com.pritevik.student.ui.BaseActivity
import com.pritevik.student.ui.main.LoginActivity
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class ForgetPasswordViewContainer(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {


    /**
     * One presenter per panel, reused across every show and hide cycle.
     */
    private val presenter = LoginPresenter()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        bindPresenter()

        findViewById<ImageButton>(R.id.backBtn).onClick {
            (context as LoginActivity).showLogin()
        }

        findViewById<Button>(R.id.nextStepBtn).onClick {
            val edit = findViewById<EditText>(R.id.loginEdit)
            val username = edit.text.toString()
            // The account must be given either as an e-mail address or as a phone number
            val validated = if (TextUtils.isEmpty(username)) {
                context.toast(R.string.du)
                false
            } else if (AccountHelper.isEmail(username) || AccountHelper.isPhoneNumber(username)) {
                true
            } else {
                context.toast(R.string.e1)
                false
            }

            if (validated) {
                (context as LoginActivity).showLoading()
                presenter.sendResetCode(username)

            }

        }

    }

    /**
     * Hiding the panel detaches the presenter, and showing it attaches again, so callbacks only
     * arrive while it is visible.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == View.VISIBLE) {
            bindPresenter()
        } else {
            presenter.detach()
        }
    }

    /**
     * The callback reads the field when the code arrives, so it stores whatever text the field
     * holds at that moment.
     */
    private fun bindPresenter() {
        presenter.attach(context as BaseActivity)
        // On success, hand the entered account to the activity and move on to the reset step
        presenter.onCodeSent = {

            (context as LoginActivity).setPendingValue(findViewById<EditText>(R.id.loginEdit).text.toString())
            (context as LoginActivity).showResetPassword()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter.detach()
    }
}
