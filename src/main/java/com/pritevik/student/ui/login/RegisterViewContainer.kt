/*
 * A sign-up form layout that checks what the user typed, asks the login activity's presenter to
 * send an email code or register an account, and shows a 60-second lockout on the code button. It
 * borrows its presenter from the enclosing LoginActivity. It points the presenter's message
 * callback at itself each time it is attached to a window. Both requests go through that one
 * presenter. The countdown subscription is stored so that detaching from the window can stop it.
 */
package com.pritevik.student.ui.login

import android.content.Context
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.text.Html
import android.text.InputFilter
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.pritevik.amigochat.im.ImSession
import com.pritevik.amigodata.config.Constants
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.dialogs.AnalyticsEvents
import com.pritevik.student.online.R
import com.pritevik.student.ui.AmigoWebActivity
import com.pritevik.student.ui.main.LoginActivity
import com.pritevik.student.views.EmailAutoCompleteEditText
import com.tendcloud.tenddata.TCAgent
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * The view must be inflated inside a LoginActivity, because every cast of context below assumes
 * this.
 */
class RegisterViewContainer(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs), ImSession, AnkoLogger {

    /**
     * The presenter is resolved on first use, so the activity is only read once the view is
     * attached or clicked.
     */
    private val loginPresenter by lazy { (context as LoginActivity).presenter }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        findViewById<TextView>(R.id.timeBtn).setText(R.string.c7)
        findViewById<TextView>(R.id.agreementBtn).text = Html.fromHtml(context.getString(R.string.ai))
        // Input is capped at 16 characters, and the register check needs at least 6, so accepted
        // passwords are 6 to 16 characters long.
        findViewById<EditText>(R.id.passwordEdit).filters = arrayOf(InputFilter.LengthFilter(16))
        // This replaces any earlier callback on the shared presenter at every attach. A message
        // from it ends the loading state and appears as a toast.
        loginPresenter.messageCallback = callback@ {
            val loginActivity = context as LoginActivity
            loginActivity.hideLoading()
            loginActivity.toast(it)
        }

        bindClickListeners()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // The countdown is stopped here so its ticks no longer update this view's children after
        // it leaves the window.
        timerSubscription?.apply {
            if (!isUnsubscribed) {
                unsubscribe()
            }
        }
    }

    private var timerSubscription: Subscription? = null

    private fun bindClickListeners() {
        findViewById<ImageButton>(R.id.closeBtn).onClick {
            (context as LoginActivity).onBackPressed()
        }

        findViewById<Button>(R.id.registerBtn).onClick {
            TCAgent.onEvent(context, AnalyticsEvents.REGISTER)
            val emailPhone = findViewById<EmailAutoCompleteEditText>(R.id.emailPhomeEdit).text.toString()
            val password = findViewById<EditText>(R.id.passwordEdit).text.toString()
            val nickname = findViewById<EditText>(R.id.nicknameEdit).text.toString()
            val secureCode = findViewById<EditText>(R.id.codeEdit).text.toString()

            // The branches are tested in order and only the first failing one shows a toast. An
            // empty address is reported before any format, code, password or nickname problem, and
            // registration starts only when every check passes.
            when {
                TextUtils.isEmpty(emailPhone) -> context.toast(R.string.dt)
                !AccountHelper.isEmail(emailPhone) -> context.toast(R.string.e0)
                TextUtils.isEmpty(secureCode) -> context.toast(R.string.dr)

                password.length < 6 -> context.toast(R.string.dz)
                password.length < 6 -> context.toast(R.string.dz)
                TextUtils.isEmpty(nickname) -> context.toast(R.string.dx)

                nickname.length > 0 && nickname.trim().isEmpty() -> context.toast(R.string.dv)
                !AccountHelper.isEmail(emailPhone) -> context.toast(R.string.e0)

                else -> {
                    (context as LoginActivity).showMessage(context.getString(R.string.b9))
                    // Besides the form fields, this sends the JPush registration ID and the
                    // device's ANDROID_ID.
                    loginPresenter.register(emailPhone, password, secureCode, JPushInterface.getRegistrationID(context),
                            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID), nickname)
                }
            }
        }

        findViewById<TextView>(R.id.agreementBtn).onClick {
            context.startActivity(context.intentFor<AmigoWebActivity>(
                    AmigoWebActivity.EXTRA_URL to Constants.ApiUrls.copyrightUrl,
                    AmigoWebActivity.EXTRA_TITLE to " "))
        }

        findViewById<TextView>(R.id.timeBtn).onClick {
            val emailPhone = findViewById<EmailAutoCompleteEditText>(R.id.emailPhomeEdit).text.toString()

            when {
                TextUtils.isEmpty(emailPhone) -> context.toast(R.string.dt)
                !AccountHelper.isEmail(emailPhone) -> context.toast(R.string.e0)
                else -> {
                    // The countdown starts before the presenter call, so the button locks at once
                    // whatever that call leads to.
                    timerSubscription = startCountdown()
                    (context as LoginActivity).showMessage(context.getString(R.string.c8))
                    loginPresenter.sendEmail(emailPhone)
                }
            }
        }

    }

    /**
     * Observable.interval emits 0, 1, 2 and so on, one value per second, the first after one
     * second, and takeWhile keeps 0 to 60, which is 61 values. Ticks 0 to 59 disable the button
     * and show 60 - second, counting from 60 down to 1. Tick 60, about 61 seconds after the start,
     * restores the label, colour and enabled state, and the next value then ends the stream.
     * observeOn moves the ticks to the main thread before they touch views.
     */
    private fun startCountdown(): Subscription {
        return Observable
                .interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .takeWhile { it <= 60 }
                .subscribe { second ->
                    if (second < 60) {
                        findViewById<TextView>(R.id.timeBtn).isEnabled = false
                        findViewById<TextView>(R.id.timeBtn).text = context.getString(R.string.f8, 60 - second)
                        findViewById<TextView>(R.id.timeBtn).setTextColor(ContextCompat.getColor(context, R.color.a_))
                    } else {
                        findViewById<TextView>(R.id.timeBtn).setText(R.string.c6)
                        findViewById<TextView>(R.id.timeBtn).setTextColor(ContextCompat.getColor(context, R.color.x))
                        findViewById<TextView>(R.id.timeBtn).isEnabled = true
                    }
                }
    }
}
