/*
 * Changes the account password. The three typed fields are checked against the password stored in
 * shared preferences and against each other, and only a passing check calls the presenter. The
 * check runs in a synchronous Observable that sends an error toast or continues to the request. On
 * success the new password replaces the stored one and the screen closes.
 */
package com.pritevik.student.ui.infor;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.pritevik.student.AmigoApplication;
import com.pritevik.student.online.R;
import com.pritevik.student.account.UserSession;
import com.ralvarex.preference.SharedPreferenceHelper;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.common.PerefenceKey;
import com.zenvavex.base.presenter.user.ModifyPasswordView;
import com.zenvavex.base.presenter.user.UserPresenter;

import rx.Observable;
import rx.android.app.AppObservable;

public class StudentModifyPasswordActivity extends BaseActvity implements ModifyPasswordView {
    protected String oldPassword;
    protected String newPassword;
    protected String confirmPassword;
    protected UserPresenter presenter;
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    /**
     * Holds the current password under PerefenceKey.password in the "app_system_preference" store;
     * submitPasswordChange checks against it and onRequestSuccess overwrites it.
     */
    private SharedPreferenceHelper preferences;
    // Bound to this activity; each subscription defers to createSaveObservable()
    protected Observable<Boolean> updateAction = AppObservable.bindActivity(this, Observable.defer(() -> createSaveObservable()));

    final Observable<Boolean> createSaveObservable(){
        return Observable.<Boolean>create(subscriber -> {
            subscriber.onNext(true);
            subscriber.onCompleted();
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_back_icon);
        // Registers with the presenter manager; the presenter arrives later through setCallbacks
        // and requestPasswordChange depends on it.
        AmigoApplication.from(this).getPresenterManager().attach(this);
        preferences = SharedPreferenceHelper.getInstance(this, "app_system_preference");
        oldPwdEdit = (EditText) findViewById(R.id.edittext_old_pwd);
        newPwdEdit = (EditText) findViewById(R.id.edittext_new_pwd);
        confirmPwdEdit = (EditText) findViewById(R.id.edittext_confrim_pwd);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_modify_password, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the done and up items; any other item returns whatever the superclass
        // reports.
        boolean flag = true;
        int id = item.getItemId();
        if (id == R.id.done_menu) {
            submitPasswordChange();
        }else  if (id == android.R.id.home) {
            onBackPressed();
        }else {
            flag = super.onOptionsItemSelected(item);
        }

        return flag;
    }

    private void submitPasswordChange() {
        // Stored in fields because requestPasswordChange and onRequestSuccess read these same
        // values after validation.
        oldPassword = oldPwdEdit.getText().toString();
        newPassword = newPwdEdit.getText().toString();
        confirmPassword = confirmPwdEdit.getText().toString();
        final String savedPassword = preferences.getString(PerefenceKey.password.name());
        Observable<Boolean> action = updateAction;
        // Checks run in order and the first failure goes to showError with its message. For
        // example, a correct old password with new "abc" and confirm "abd" fails the second check
        // and no request is sent.
        Observable.<Boolean>create(subscriber -> {
            // Checks the typed old password against the saved one before requesting the change
            if (!oldPassword.equals(savedPassword)) {
                subscriber.onError(new IllegalArgumentException("旧密码错误"));
            } else if (!newPassword.equals(confirmPassword)) {
                subscriber.onError(new IllegalArgumentException("新密码与确认密码不一致"));
            } else {
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        }).subscribe(aBoolean -> onValidated(aBoolean), throwable -> showError(throwable));
    }

    /**
     * The wait dialog opened here is closed by onRequestSuccess or onRequestFailed.
     */
    private void onValidated(Boolean aBoolean) {
        showWaitDialog();
        requestPasswordChange();
    }

    private void showError(Throwable throwable) {
        Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestFailed(String message) {
        hideWaitDialog();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void setPresenter(UserPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isModal() {
        return false;
    }

    @Override
    public void onRequestSuccess(String message) {
        hideWaitDialog();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        // Saving the new password makes the next change compare against it.
        preferences.putString(PerefenceKey.password.name(), newPassword);
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AmigoApplication.from(this).getPresenterManager().detach(this);
    }

    protected void requestPasswordChange() {
        // Sends the session token with the old and new passwords; the confirm field is not sent.
        presenter.modifyPassword(UserSession.getToken(this), oldPassword, newPassword);
    }

    @Override
    public void setCallbacks(Object callback) {
        setPresenter((UserPresenter) callback);
    }

}
