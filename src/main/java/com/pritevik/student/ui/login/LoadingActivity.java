/*
 * Runs the start-up screen, which either waits briefly or logs in again with saved credentials
 * before opening HomeActivity. onCreate attaches to the presenter manager, starts the
 * home-pictures update service and reads the saved username and password from the
 * "app_system_preference" preferences. With no saved user session, a 2-second delayed task opens
 * the home screen. Otherwise autoLogin subscribes to a deferred Observable that calls
 * presenter.login. Both onLoginResult and onFailure open HomeActivity and finish, so a login ends
 * with the home screen whatever its outcome.
 */
package com.pritevik.student.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.pritevik.student.AmigoApplication;
import com.pritevik.student.online.R;
import com.pritevik.student.account.UserSession;
import com.pritevik.student.thread.AmigoService;
import com.pritevik.student.thread.HomePicsUpdateTask;
import com.pritevik.student.ui.HomeActivity;
import com.ralvarex.preference.SharedPreferenceHelper;
import com.ralvarex.system.SystemUtils;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.bean.User;
import com.zenvavex.base.common.PerefenceKey;
import com.zenvavex.base.mvp.account.AccountPresenter;
import com.zenvavex.base.mvp.account.LoginView;

import rx.Observable;
import rx.android.app.AppObservable;

public class LoadingActivity extends BaseActvity implements LoginView {
    AccountPresenter presenter;

    /**
     * Observable.defer builds a fresh one-shot stream from createObservable on each subscription,
     * bound to this activity; autoLogin subscribes to it.
     */
    private Observable<Boolean> subscription = AppObservable.bindActivity(this, Observable.defer(() -> createObservable()));


    @Override
    public void setCallbacks(Object presenter) {
        setPresenter((AccountPresenter) presenter);
    }

    /**
     * Kept as fields because onLoginResult copies them into the returned User before saving it.
     */
    private String username;
    private String password;

    final Observable<Boolean> createObservable(){
        return Observable.<Boolean>create(subscriber -> subscriber.onNext(true));
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);
        // Attached here and detached in onDestroy, so the activity stays attached for its whole
        // life; the attach comes before the presenter calls below.
        AmigoApplication.get(this).getPresenterManager().attach(this);
        // the start pictures' update runs on its schedule from here on (the service sets its alarm)
        startService(new HomePicsUpdateTask(this).createServiceIntent());
        SharedPreferenceHelper perferenceHelper = SharedPreferenceHelper.getInstance(getApplicationContext(), "app_system_preference");
        username = perferenceHelper.getString(PerefenceKey.username.name());
        password = perferenceHelper.getString(PerefenceKey.password.name());
        // Without a saved session the screen shows for 2000 ms before going home; with one, the
        // login callbacks do the navigation instead.
        if(UserSession.getUser(getApplicationContext()) == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startHomeActivity();
                }
            }, 2000L);
        }else {
            autoLogin(username, password);
        }
        presenter.initialize("");
    }

    final void startHomeActivity(){
        LoadingActivity.this.startActivity(new Intent(LoadingActivity.this, HomeActivity.class));
        // finish removes this screen from the back stack, so Back from the home screen does not
        // return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AmigoApplication.get(this).getPresenterManager().detach(this);
    }

    private void autoLogin(String username, String password){
        // An error from this stream is only printed; presenter failures come back through
        // onFailure.
        subscription.subscribe(aBoolean -> submitLogin(username, password, aBoolean), Throwable::printStackTrace);
    }

    final void submitLogin(String username, String password, Boolean aBoolean){
        // The emitted flag is ignored; the stored credentials go with the device id and the JPush
        // registration id.
        presenter.login(username, password, SystemUtils.getDeviceId(getApplicationContext()), String.valueOf(1), JPushInterface.getRegistrationID(getApplicationContext()));
    }

    @Override
    public void onLoginResult(Pair<User, String> stringUserPair) {
        // Only a non-null user is stored: its pwd and email are overwritten with the saved
        // preference values, then AmigoService is started with it as "arg_user" and settings flags
        // 1 and 2 are set for the user id.
        if(stringUserPair.first != null ){
            stringUserPair.first.pwd = password;
            stringUserPair.first.email = username;
            UserSession.saveUser(this, stringUserPair.first);
            startService(new Intent(this, AmigoService.class).setAction("com.pritevik.app.start_qavsdk_action").putExtra("arg_user", stringUserPair.first));
            AmigoApplication.get(this).getSettings().setFlag(UserSession.getUserId(getApplicationContext()), 1, true);
            AmigoApplication.get(this).getSettings().setFlag(UserSession.getUserId(getApplicationContext()), 2, true);
        }
        // Runs even when the returned user is null, so the screen still moves on.
        this.startActivity(new Intent(this, HomeActivity.class));
        this.finish();
    }

    @Override
    public void onFailure(String error) {
        // A failed login also goes on to the home screen after showing the error.
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        this.startActivity(new Intent(this, HomeActivity.class));
        this.finish();
    }

    @Override
    public boolean isModal() {
        return false;
    }

    public void setPresenter(AccountPresenter presenter) {
        this.presenter = presenter;
    }
}
