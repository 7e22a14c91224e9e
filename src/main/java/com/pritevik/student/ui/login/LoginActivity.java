/*
 * Runs the phone-number login form and groups the number as it is typed. initViews fills in the
 * saved username, wires the buttons and registers this activity as the username field's
 * TextWatcher. Sign-in strips the spaces and calls presenter.login through a one-shot Observable.
 * On a non-null user, onLoginResult saves the user and account, starts AmigoService, posts a login
 * event on the EventBus and closes the screen. The presenter is set through setCallbacks, and the
 * activity is attached in onResume and detached in onPause.
 */
package com.pritevik.student.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.pritevik.student.AmigoApplication;
import com.pritevik.student.online.R;
import com.pritevik.student.account.UserSession;
import com.pritevik.student.thread.AmigoService;
import com.pritevik.student.ui.RegisterActivity;
import com.ralvarex.preference.SharedPreferenceHelper;
import com.ralvarex.system.SystemUtils;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.bean.User;
import com.zenvavex.base.common.PerefenceKey;
import com.pritevik.amigodata.bus.EventBus;
import com.zenvavex.base.mvp.account.AccountPresenter;
import com.zenvavex.base.mvp.account.LoginView;

/**
 * A login screen that offers login via phone number/password.
 */
import rx.Observable;
import rx.android.app.AppObservable;

public class LoginActivity extends BaseActvity implements TextWatcher, View.OnClickListener, LoginView {

    private EditText usernameInput;
    private EditText passwordInput;
    /**
     * Assigned only by setPresenter, through setCallbacks.
     */
    AccountPresenter presenter;


    /**
     * Observable.defer runs createObservable on each subscription; the result is bound to this
     * activity.
     */
    private Observable<Boolean> subscription = AppObservable.bindActivity(this, Observable.defer(() -> createObservable()));


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_login);
        initViews();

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
    protected void setupViews() {
    }

    @Override
    public void onBackPressed() {
        // The slide animations are set before the default back handling; cancel, the home item,
        // register and a successful login all close the screen through here.
        overridePendingTransition(android.support.design.R.anim.abc_slide_in_bottom, android.support.design.R.anim.abc_slide_out_bottom);
        super.onBackPressed();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()){
            case android.R.id.home:
                this.onBackPressed();
                break;
            default:
                break;
        }
        // The home item is still passed on to the default handling after going back.
        return super.onOptionsItemSelected(menuItem);
    }


    private void initViews() {

        usernameInput = (EditText) findViewById(R.id.edittext_username);
        usernameInput.addTextChangedListener(this);
        // 13 characters allows 11 digits plus the two grouping spaces of "xxx xxxx xxxx".
        usernameInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(13) });
        passwordInput = (EditText) findViewById(R.id.edittext_password);
        TextInputLayout userWrapper = (TextInputLayout) findViewById(R.id.username_wrapper);
        TextInputLayout passwordWrapper = (TextInputLayout) findViewById(R.id.password_wrapper);
        userWrapper.setHint(getString(R.string.please_input_phonenum));
        passwordWrapper.setHint(getString(R.string.please_input_password));
        String username = SharedPreferenceHelper.getInstance(this, "app_system_preference").getString(PerefenceKey.username.name());
        usernameInput.setText(username);
        // Puts the cursor after the prefilled number.
        usernameInput.setSelection(username.length());
        findViewById(R.id.button_signin).setOnClickListener(this);
        findViewById(R.id.textview_just_register).setOnClickListener(this);
        findViewById(R.id.button_cancel).setOnClickListener(this);
        findViewById(R.id.textview_forget_password).setOnClickListener(this);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    // Groups the phone number as "xxx xxxx xxxx" and keeps the cursor in place.
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Spaces are dropped except at input positions 3 and 8, and when the result reaches length
        // 4 or 9 without a trailing space, one is inserted before its last character; typing
        // "1381" builds "138" and then "1381", which becomes "138 1".
        if(s != null  && s.length() != 0) {
            StringBuilder string = new StringBuilder();
            for (int i=0;i<s.length();i++){
                if(i  !=3 && i!=8 && s.charAt(i) == ' '){
                    continue;
                }
                string.append(s.charAt(i));
                if((string.length() == 4 || string.length() == 9) && string.charAt(string.length()-1) != ' '){
                    string.insert(string.length()-1,' ');
                }
            }
            // setText fires onTextChanged again, but the second pass rebuilds an equal string,
            // e.g. "138 1" stays "138 1", so the loop stops.
            if(!string.toString().equals(s.toString()))
            {
                // The cursor goes after the edited character; if the rebuilt text has a space
                // there, an insert skips past it and a deletion steps back before it, while any
                // other one-character deletion steps back one. Typing the fourth digit of "1381"
                // gives start 3 and before 0, so the index becomes 5, after the "1".
                int index = start + 1;
                if (string.charAt(start) == ' ') {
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

                usernameInput.setText(string.toString());
                usernameInput.setSelection(index);
            }

        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.textview_forget_password:
                // Register opens RegisterActivity and closes this screen; forget-password opens
                // its screen on top of this one.
                this.startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
            case R.id.button_signin:
                attemptLogin();
                break;
            case R.id.button_cancel:
                onBackPressed();
                break;
            case R.id.textview_just_register:
                this.startActivity(new Intent(this, RegisterActivity.class));
                this.onBackPressed();
                break;

        }
    }


    /**
     * Attempts to sign in with the phone number and password from the login form.
     */
    private void attemptLogin() {


        // Spaces from the grouping are removed, so the presenter gets digits only.
        final String username = usernameInput.getText().toString().replace(" ", "");
        final String password = passwordInput.getText().toString();
        Observable<Boolean> current = subscription;
        // The inline Observable emits true as soon as it is subscribed, so submitLogin runs at
        // once; any error only shows a toast.
        Observable.<Boolean>create(subscriber -> subscriber.onNext(true))
                .subscribe(aBoolean -> submitLogin(username, password, aBoolean), throwable -> showLoginError(throwable));
    }


    private void showLoginError(Throwable throwable) {
        Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
    }

    final Observable<Boolean> createObservable(){
        return Observable.<Boolean>create(subscriber -> subscriber.onNext(true));
    }




    @Override
    public void setCallbacks(Object presenter) {
        setPresenter((AccountPresenter) presenter);
    }

    @Override
    public void onFailure(String error) {
        // Hides the wait dialog that submitLogin showed.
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

    final void submitLogin(String username , String password , Boolean aBoolean){
        showWaitDialog();
        // Sends the same arguments as the start-up auto-login: the credentials, the device id, "1"
        // and the JPush registration id.
        presenter.login(username, password, SystemUtils.getDeviceId(getApplicationContext()), String.valueOf(1), JPushInterface.getRegistrationID(getApplicationContext()));
    }


    @Override
    public void onLoginResult(Pair<User, String> stringUserPair) {

        hideWaitDialog();
        // For a null user only the dialog is hidden and the form stays open. Otherwise pwd and
        // email are taken from the form, with spaces stripped as in attemptLogin, and saved as
        // both user and account; the service is started, the second element is shown as a toast
        // and the login event is posted before the screen closes.
        if(stringUserPair.first != null ){
            stringUserPair.first.pwd = passwordInput.getText().toString();
            stringUserPair.first.email = usernameInput.getText().toString().replace(" ", "");
            UserSession.saveUser(this, stringUserPair.first);
            UserSession.saveAccount(this, stringUserPair.first);
            startService(new Intent(this, AmigoService.class).setAction("com.pritevik.app.start_qavsdk_action").putExtra("arg_user", stringUserPair.first));
            Toast.makeText(this, stringUserPair.second, Toast.LENGTH_SHORT).show();
            EventBus.getInstance().post("com.example.base.login_action", stringUserPair.first);
            this.onBackPressed();
        }
    }

}
