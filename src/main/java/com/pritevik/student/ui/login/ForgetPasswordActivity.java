/*
 * Runs the password-reset screen, where a phone number gets an SMS code and the code plus a new
 * password are sent to reset the account. Button presses go through onClick, which subscribes a
 * one-shot Observable that shows the wait dialog and calls the AccountPresenter. Replies come back
 * through onSmsCodeSent, onPasswordReset and onFailure, each of which hides that dialog. The
 * presenter field is set only through setCallbacks, and the activity is attached to the presenter
 * manager in onResume and detached in onPause. After a code is sent, a Handler counts the SMS
 * button down from 60 seconds before enabling it again.
 */
package com.pritevik.student.ui.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pritevik.student.AmigoApplication;
import com.pritevik.student.online.R;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.bean.User;
import com.zenvavex.base.mvp.account.AccountPresenter;
import com.zenvavex.base.mvp.account.ResetPasswordView;
import com.zenvavex.base.mvp.account.SmsCodeView;

import rx.Observable;
import rx.android.app.AppObservable;

public class ForgetPasswordActivity extends BaseActvity implements View.OnClickListener, SmsCodeView, ResetPasswordView {

    /**
     * Kept as a field because onSmsCodeSent and the countdown handler change its text, enabled
     * state and background.
     */
    Button smsCodeButton;
    private EditText usernameInput;
    private EditText codeInput;
    private EditText passwordInput;
    /**
     * Assigned only by setPresenter, which setCallbacks calls with the cast object; resetPassword
     * and requestSmsCode send their requests through it.
     */
    AccountPresenter presenter;

    /**
     * Observable.defer runs createObservable again on each subscription, and bindActivity ties the
     * stream to this activity.
     */
    protected Observable<Boolean> subscription = AppObservable.bindActivity(this, Observable.defer(() -> createObservable()));

    @Override
    public void setCallbacks(Object presenter) {
        setPresenter((AccountPresenter) presenter);
    }

    /**
     * Emits a single true and never calls onCompleted.
     */
    final Observable<Boolean> createObservable(){
        return Observable.<Boolean>create(subscriber -> subscriber.onNext(true));
    }

    @Override
    protected void setupViews() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_forget_password);
        usernameInput = (EditText) findViewById(R.id.edittext_username);
        // Caps the phone number at 11 characters and, below, the SMS code at 6.
        usernameInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });

        codeInput = (EditText) findViewById(R.id.edittext_code);
        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

        passwordInput = (EditText) findViewById(R.id.edittext_password);

        smsCodeButton = (Button) findViewById(R.id.button_sms_code);

        // The reset, SMS and back buttons all share onClick, which tells them apart by view id.
        findViewById(R.id.button_reset).setOnClickListener(this);
        findViewById(R.id.button_sms_code).setOnClickListener(this);
        findViewById(R.id.button_back).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AmigoApplication.get(this).getPresenterManager().attach(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AmigoApplication.get(this).getPresenterManager().detach(this);
    }

    @Override
    protected void onDestroy() {
        // The null token removes every pending countdown message, so none can reach the button
        // after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.button_reset){
            final String username = usernameInput.getText().toString();
            final String code = codeInput.getText().toString();
            final String password = passwordInput.getText().toString();
            Observable<Boolean> current = subscription;
            // The field texts are read at click time and captured, and the inline Observable emits
            // true as soon as it is subscribed, so resetPassword runs at once on this thread; an
            // error only shows its message in a toast.
            Observable.<Boolean>create(subscriber -> subscriber.onNext(true))
                    .subscribe(aBoolean -> resetPassword(username, code, password, aBoolean), throwable -> showResetError(throwable));
        }else if(view.getId() == R.id.button_sms_code){
            final String phonenum = usernameInput.getText().toString();
            Observable<Boolean> current = subscription;
            Observable.<Boolean>create(subscriber -> subscriber.onNext(true))
                    .subscribe(aBoolean -> requestSmsCode(phonenum, aBoolean), throwable -> showSmsError(throwable));
            if(TextUtils.isEmpty(phonenum)){
            }
        }else if(view.getId() == R.id.button_back) {
            onBackPressed();
        }
    }

    /**
     * The emitted flag is not read; the wait dialog shown here stays up until onPasswordReset or
     * onFailure hides it.
     */
    final void resetPassword(String username, String code, String password, Boolean aBoolean){
        showWaitDialog();
        presenter.resetPassword(username, code, password);
    }

    private void showResetError(Throwable throwable) {
        Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_SHORT).show();

    }

    final void requestSmsCode(String phonenum, Boolean aBoolean){
        showWaitDialog();
        presenter.requestSmsCode(phonenum, 2);

    }

    private void showSmsError(Throwable throwable) {
        Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoginResult(Pair<User, String> pair) {
        
    }

    @Override
    public void onSmsCodeSent() {
        hideWaitDialog();
        Toast.makeText(this , R.string.get_sms_code_success, Toast.LENGTH_SHORT).show();
        smsCodeButton.setEnabled(false);
        smsCodeButton.setBackgroundResource(R.drawable.gray_rect);
        handler.post(new Runnable() {
            @Override
            public void run() {
                startCountdown();
            }
        });
    }

    // Counts down the seconds until a new SMS code may be requested.
    Handler handler = new Handler(){
        // Each message's what field holds the seconds left: a non-zero value shows as, e.g., "60s"
        // and queues what-1 one second later, so 60 counts down to 0 in about 60 s, and 0 restores
        // the label, the enabled state and the orange background.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==0){
                smsCodeButton.setText(getString(R.string.get_sms_code));
                smsCodeButton.setEnabled(true);
                smsCodeButton.setBackgroundResource(R.drawable.orange_rect);
            }else {
                smsCodeButton.setText(msg.what + "s");
                sendEmptyMessageDelayed(msg.what-1,1000);
            }
        }
    };

    /**
     * Starts the countdown at once at 60 seconds.
     */
    final void startCountdown(){
        handler.sendEmptyMessage(60);
    }

    @Override
    public void onPasswordReset(String message) {
        // Leaves the screen first, then shows the server's message as a toast.
        hideWaitDialog();
        this.onBackPressed();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(String error) {
        // Shared by the SMS and reset requests, so either failure ends here.
        hideWaitDialog();
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    public void setPresenter(AccountPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isModal() {
        return false;
    }


}
