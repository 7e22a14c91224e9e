/*
 * Shows a password-reset panel for the login value taken from the hosting LoginActivity, and runs
 * a 60-second Rx countdown that keeps the resend button disabled. Once the button is enabled
 * again, tapping it shows loading and asks the presenter to resend. Submit checks the code and
 * both passwords locally before calling resetPassword. The presenter's onPasswordReset callback
 * returns to the login view. The presenter is attached or detached as visibility changes, and the
 * timer is stopped on detach.
 */
package com.pritevik.student.ui.login

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.InputFilter
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.pritevik.student.online.R
import com.pritevik.student.present.LoginPresenter
import com.pritevik.student.ui.BaseActivity
import com.pritevik.student.ui.main.LoginActivity
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1

class ResetPasswordViewContainer(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs){

    private val presenter = LoginPresenter()

    private var timerSubscription : Subscription? = null

    /**
     * Read once, on first use, from the host activity; the context must be a LoginActivity or the
     * cast throws.
     */
    val loginStr: String by lazy {
        (context as LoginActivity).getPendingValue()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        attachPresenter()

        (findViewById(R.id.backBtn) as ImageButton).onClick {
            (context as LoginActivity).showLoginFromReset()
        }

        (findViewById(R.id.loginLabelView) as TextView).text = "验证码已发送至${loginStr}"

        (findViewById(R.id.timeBtn) as TextView).isEnabled = false
        (findViewById(R.id.timeBtn) as TextView).text = context.getString(R.string.f8, 60)

        // The text already reads 60 before this starts, because interval emits its first value
        // only after one second.
        timerSubscription = startCountdown()
        (findViewById(R.id.timeBtn) as TextView).onClick {
            (context as LoginActivity).showLoading()
            presenter.sendResetCode(loginStr)
            // Tapping the re-enabled button calls sendResetCode again and starts a new 60-second
            // countdown.
            timerSubscription = startCountdown()
        }

        (findViewById(R.id.newNewEdit) as EditText).filters = arrayOf(InputFilter.LengthFilter(16))
        (findViewById(R.id.confrimNewPwdEdit) as EditText).filters = arrayOf(InputFilter.LengthFilter(16))

        (findViewById(R.id.commitBtn) as Button).onClick {
            val code = (findViewById(R.id.codeEdit) as EditText).text.toString()
            val newPwd = (findViewById(R.id.newNewEdit) as EditText).text.toString()
            val confirmPwd = (findViewById(R.id.confrimNewPwdEdit) as EditText).text.toString()

            // Checks stop at the first failure: empty code, new password under 6 characters, empty
            // confirmation, then mismatch. The length filters cap both passwords at 16, so a valid
            // one has 6 to 16 characters; "abc" fails on length before the mismatch check runs.
            if (TextUtils.isEmpty(code)) {
                context.toast(R.string.dr)
            } else if (newPwd.length < 6) {
                context.toast(R.string.dz)
            }else if (confirmPwd.isEmpty()) {
                context.toast(R.string.ds)
            } else if (newPwd != confirmPwd) {
                context.toast(R.string.dq)
            } else {

                (context as LoginActivity).showLoading()
                presenter.resetPassword(code, newPwd,loginStr)
            }

        }

    }

    // Counts down 60 seconds on the resend button, then re-enables it
    private fun startCountdown(): Subscription {
        return Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .takeWhile(CountdownFinished)
                .subscribe {
                    // Tick values start at 0, so the label counts 60, 59 … 1 for values 0 to 59,
                    // and value 60 enables the button.
                    if (it < 60) {
                        (findViewById(R.id.timeBtn) as TextView).isEnabled = false
                        (findViewById(R.id.timeBtn) as TextView).text = context.getString(R.string.f8,60-it)

                        (findViewById(R.id.timeBtn) as TextView).setTextColor(
                                ContextCompat.getColor(context, R.color.a_)
                        )
                    } else {

                        (findViewById(R.id.timeBtn) as TextView).setText(R.string.c6)
                        (findViewById(R.id.timeBtn) as TextView).setTextColor(
                                ContextCompat.getColor(context,R.color.x)
                        )
                        (findViewById(R.id.timeBtn) as TextView).isEnabled = true
                    }
                }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stopping the timer keeps later ticks from updating views on a panel that is no longer
        // attached.
        if (!timerSubscription?.isUnsubscribed!!) {
            timerSubscription?.unsubscribe()
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // The presenter is bound only while the panel is visible, so a hidden panel receives no
        // presenter results.
        if (visibility == View.VISIBLE) {
            attachPresenter()
        } else {
            presenter.detach()
        }
    }


    private fun attachPresenter() {
        presenter.attach(context as BaseActivity)
        // The callback is set again on every attach, so a successful reset always switches back to
        // the login view.
        presenter.onPasswordReset = {
            (context as LoginActivity).showLoginFromReset()
        }
    }

    private object CountdownFinished : Func1<Long, Boolean> {
        override fun call(it: Long): Boolean {
            // Lets values 0 to 60 through, so takeWhile ends the stream at 61, one tick after the
            // button is enabled.
            return it <= 60
        }
    }

}
