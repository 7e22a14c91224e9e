/*
 * Runs the sign-up screen. It collects a phone number, a password, an SMS code and a licence
 * checkbox, checks them locally, and then passes them to an AccountPresenter along with the device
 * id and the push registration id. The presenter reaches this screen through setCallbacks, and its
 * answers come back through onSmsCodeSent, onRegisterResult and onError, which close the wait
 * dialog that the request opened. After an SMS code is sent, a Handler counts the resend button
 * down one second per message. While the user types, the phone field is reformatted into groups of
 * 3-4-4 digits.
 */
package com.pritevik.student.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.pritevik.student.AmigoApplication;
import com.pritevik.student.account.UserSession;
import com.pritevik.student.online.R;
import com.pritevik.student.thread.AmigoService;
import com.ralvarex.system.SystemUtils;
import com.pritevik.student.dialogs.AccountHelper;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.bean.User;
import com.zenvavex.base.mvp.account.AccountPresenter;
import com.zenvavex.base.presenter.account.RegisterUi;

import rx.Observable;
import rx.android.app.AppObservable;
import rx.Subscriber;

public class RegisterActivity extends BaseActvity implements TextWatcher, View.OnClickListener, RegisterUi {

    /**
     * The cast assumes the callbacks object is an AccountPresenter; any other type throws
     * ClassCastException. The register path uses the presenter without checking it, so it must be
     * set before the user submits.
     */
    @Override
    public void setCallbacks(Object callbacks) {
        setPresenter((AccountPresenter) callbacks);
    }

    private EditText usernameEdit;
    private EditText passwordEdit;
    private CheckBox licenseCheckBox;
    Button smsCodeButton;
    private EditText smsCodeEdit;
    /**
     * Because of defer, buildObservable runs on every subscription rather than at field
     * initialisation, when the views are still null. The fields must therefore be filled by
     * initViews before anything subscribes.
     */
    private Observable<Boolean> actionObservable = AppObservable.bindActivity(this, Observable.defer(this::buildObservable));

    /**
     * Builds a stream that never completes. It emits whether a field is non-empty on each edit of
     * the three fields, and the checkbox state on each toggle. Each subscription adds another
     * watcher to every field and replaces the checkbox listener.
     */
    final Observable<Boolean> buildObservable() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                usernameEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Watchers are never removed, so this check is what silences the ones left
                        // behind by earlier subscribers.
                        if (!subscriber.isUnsubscribed()) {
                            final int length = s.length();
                            subscriber.onNext(length > 0);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                passwordEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (!subscriber.isUnsubscribed()) {
                            final int length = s.length();
                            subscriber.onNext(length > 0);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                smsCodeEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (!subscriber.isUnsubscribed()) {
                            final int length = s.length();
                            subscriber.onNext(length > 0);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                licenseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                       // Unlike the watchers, this has no unsubscribe check.
                       // setOnCheckedChangeListener keeps only the newest listener, so only the
                       // latest subscriber hears toggles.
                       subscriber.onNext(isChecked);
                    }
                });
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_register);
        // Must run before actionObservable is first subscribed, because buildObservable
        // dereferences these views.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with detachUi in onPause, so the controller holds this screen only between resume
        // and pause.
        AmigoApplication.get(this).getAccountController().attachUi(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AmigoApplication.get(this).getAccountController().detachUi(this);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending countdown message, which can be up to a second away at each step of
        // the 60-step countdown, so the handler does not touch the button after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void setupViews() {

    }

    private void initViews() {
        usernameEdit = (EditText) findViewById(R.id.edittext_username);
        // This activity is the username watcher, and its onTextChanged does the digit grouping.
        usernameEdit.addTextChangedListener(this);
        // 13 characters is 11 digits plus the two spaces the formatter inserts, as in "123 4567
        // 8901".
        usernameEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(13)});
        passwordEdit = (EditText) findViewById(R.id.edittext_password);
        // At most 16 characters here; submit rejects fewer than 6.
        passwordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        findViewById(R.id.button_signup).setOnClickListener(this);
        findViewById(R.id.textview_just_login).setOnClickListener(this);
        licenseCheckBox = (CheckBox) findViewById(R.id.checkbox_linsence);
        TextView linsenceButton = (TextView) findViewById(R.id.textview_linsence);
        SpannableString spannableString = new SpannableString(getString(R.string.register_linsence_str));
        // Colours from character 6 to the end, so the string resource must be at least 6
        // characters long or setSpan throws.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.register_button_default_color)), 6, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        linsenceButton.setText(spannableString);
        linsenceButton.setOnClickListener(this);
        findViewById(R.id.button_cancel).setOnClickListener(this);
        smsCodeButton = (Button) findViewById(R.id.button_sms_code);
        smsCodeButton.setOnClickListener(this);
        smsCodeEdit = (EditText) findViewById(R.id.edittext_code);
        smsCodeEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
    }

    /**
     * Only the first failing check is reported, in this order: empty phone, empty password,
     * invalid phone, short password, empty code, unchecked licence. Spaces are stripped first, so
     * "123 4567 8901" is validated as "12345678901".
     */
    private void submit() {
        final String username = usernameEdit.getText().toString().replace(" ", "");
        final String password = passwordEdit.getText().toString();
        if(TextUtils.isEmpty(username)){
            usernameEdit.setError(getString(R.string.please_input_phonenum1));
        }else if (TextUtils.isEmpty(password)){
            passwordEdit.setError(getString(R.string.please_input_password));
        }else if(AccountHelper.INSTANCE.isPhoneNumber(username) == false){
            usernameEdit.setError(getString(R.string.please_input_right_num));
        }else if(password.length() < 6){
            passwordEdit.setError(getString(R.string.password_lenght_error));
        }else{
            final String smsCode = smsCodeEdit.getText().toString();
            if(TextUtils.isEmpty(smsCode)) {
                smsCodeEdit.setError(getString(R.string.smscode_error));
            } else if(licenseCheckBox.isChecked() == false){
                Toast.makeText(this, R.string.linsence_unchecked_error, Toast.LENGTH_SHORT).show();
            } else {
                // registers on the press itself: the form alone emits only on a later edit
                actionObservable.startWith(true).first().subscribe(checked -> doRegister(username, password, smsCode, checked), Throwable::printStackTrace);
            }
        }
    }

    /**
     * Opens the wait dialog that onRegisterResult or onError closes. The checked argument is not
     * read here.
     */
    final void doRegister(String username, String password, String smsCode, Boolean checked) {
        showWaitDialog();
        presenter.register(username, password, smsCode, SystemUtils.getDeviceId(getApplicationContext()), JPushInterface.getRegistrationID(getApplicationContext()));
    }

    @Override
    public boolean isModal() {
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Formats the phone number as "xxx xxxx xxxx" while typing and keeps the cursor in place.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Keeps characters at indexes 3 and 8 even when they are spaces, drops every other space,
        // and inserts a space whenever the builder reaches length 4 or 9 and its last character is
        // not one. Typing "1234" builds "123 4".
        if(s == null || s.length() == 0) return;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (i == 3 || i == 8 || s.charAt(i) != ' ') {
                sb.append(s.charAt(i));
                if ((sb.length() == 4 || sb.length() == 9) && sb.charAt(sb.length() - 1) != ' ') {
                    sb.insert(sb.length() - 1, ' ');
                }
            }
        }

        // setText re-enters this watcher, and the second pass finds the text already formatted,
        // which ends the recursion. Without this equality check it would loop.
        if (!sb.toString().equals(s.toString())) {
            // The cursor goes just past the edit, shifted across an inserted or deleted space.
            // Typing "4" gives start 3 and before 0; sb.charAt(3) is a space, so index goes 4 then
            // 5, which is the end of "123 4".
            int index = start + 1;
            if (sb.charAt(start) == ' ') {
                if (before == 0) {
                    index++;
                } else {
                    index--;
                }
            } else {
                if (before == 1) {
                    index--;
                }
            }
            usernameEdit.setText(sb.toString());
            usernameEdit.setSelection(index);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel and the "just login" link both just go back.
            case R.id.button_cancel:
                onBackPressed();
                break;
            case R.id.button_signup:
                submit();
                break;
            case R.id.textview_linsence:
                // Opens the licence text in AgreeMentActivity, passing the page address under
                // "arg_url".
                Intent linsenceIntent = new Intent(this, AgreeMentActivity.class);
                linsenceIntent.putExtra("arg_url", "http://www.school-app.example/index.php/home/index/article?ac=copyright");
                startActivity(linsenceIntent);
                break;
            case R.id.button_sms_code:
                // The same space-stripping as submit; only emptiness is checked before the
                // request. The second argument, 1, is passed as given.
                final String smsUsername = usernameEdit.getText().toString().replace(" ","");
                if(TextUtils.isEmpty(smsUsername)) {
                    Toast.makeText(this, R.string.please_input_phonenum, Toast.LENGTH_SHORT).show();
                }else {
                    // onSmsCodeSent or onError is what closes this dialog.
                    showWaitDialog();
                    if(presenter != null) {
                        presenter.requestSmsCode(smsUsername, 1);
                    }
                }
                break;
            case R.id.textview_just_login:
                onBackPressed();
                break;
        }
    }

    AccountPresenter presenter;

    @Override
    public void onSmsCodeSent() {
        hideWaitDialog();
        Toast.makeText(this, R.string.get_sms_code_success, Toast.LENGTH_SHORT).show();
        smsCodeButton.setEnabled(false);
        smsCodeButton.setBackgroundResource(R.drawable.register_button_unenable_background);
        handler.post(new Runnable() {
            @Override
            public void run() {
                startCountdown();
            }
        });

    }

    /**
     * msg.what carries the seconds left. Each positive value shows "(n)" on the button and sends
     * n-1 one second later; a value of 0 or below restores the background, label and enabled
     * state. Starting at 60 shows "(60)" down to "(1)", and the button is re-enabled about 60
     * seconds later.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what <= 0){
                smsCodeButton.setBackgroundResource(R.drawable.register_button_selector);
                smsCodeButton.setText(R.string.resend_code_label);
                smsCodeButton.setEnabled(true);
            }else {
                smsCodeButton.setText(getString(R.string.resend_code_label) + "(" + msg.what + ")");
                handler.sendEmptyMessageDelayed(msg.what - 1, 1000);
            }
            return true;
        }
    });

    final void startCountdown() {
        // Sends the first message immediately; the following 60 each arrive one second apart.
        handler.sendEmptyMessage(60);
    }

    @Override
    public void onRegisterResult(Pair<User, String> data) {
        hideWaitDialog();
        Toast.makeText(this,data.second,Toast.LENGTH_SHORT).show();
        if(data.first != null) {
            data.first.pwd = passwordEdit.getText().toString();
            data.first.email = usernameEdit.getText().toString().replace(" ", "");
            UserSession.saveUser(this, data.first);
            UserSession.saveAccount(this, data.first);
            startService(new Intent(this, AmigoService.class).setAction("com.pritevik.app.start_qavsdk_action").putExtra("arg_user", data.first));
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

    }

    @Override
    public void onError(String error) {
        // Closes whichever wait dialog is open, from either the SMS request or registration, and
        // shows the presenter's message.
        hideWaitDialog();
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }


    public void setPresenter(AccountPresenter presenter) {
        this.presenter = presenter;
    }
}
