/*
 * Collects free-text feedback and posts it to the server. onCreate sets up the toolbar and the
 * text field, and the toolbar's send item passes the field's text to submitFeedback, which shows
 * the wait dialog and sends the request. Each raw reply is parsed in createRequest on the IO
 * scheduler. Results come back on the main thread: success closes the screen, and failure keeps it
 * open with an error toast.
 */
package com.pritevik.student.ui.setting;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.pritevik.student.account.UserSession;
import com.pritevik.student.online.R;
import com.pritevik.student.dialogs.AccountHelper;
import com.ralvarex.system.DeviceInfo;
import com.ralvarex.system.SystemUtils;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.http.ApiService;
import com.zenvavex.base.api.ApiCalls;
import com.zenvavex.base.api.ApiClient;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedbackActivity extends BaseActvity {

    private EditText contentEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_back_icon);
        // Kept as a field because onOptionsItemSelected reads its text only when the send item is
        // tapped.
        contentEditText = (EditText) findViewById(R.id.edittext_content);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_feedback, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean consumed = true;
        // The home arrow enabled in onCreate goes back. Home and send are reported as consumed,
        // and any other id is left to the superclass.
        if( id == android.R.id.home ){
            onBackPressed();
        }else if( id == R.id.menu_send ){
            // The text is passed as typed, and no length or emptiness check is made before the
            // request.
            submitFeedback(contentEditText.getText().toString());
        }else{
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    /**
     * Sends the text with the session token, the app version, the platform, the OS codename, the
     * device model and the device id. The wait dialog stays up until the request succeeds or fails.
     */
    private void submitFeedback(String  content){
        showWaitDialog();
        // The version argument is the word student joined to the version name with no separator.
        // Each reply string goes through createRequest, and the subscriber runs on the main
        // thread, so both callbacks can touch the dialog and views.
        ApiClient.getRetrofit().create(ApiService.class)
                .sendFeedback(UserSession.getToken(getApplicationContext()),
                        "student" + AccountHelper.INSTANCE.getVersionName(getApplicationContext()), content,
                        "android", Build.VERSION.CODENAME, DeviceInfo.getModel(getApplicationContext()),
                        SystemUtils.getDeviceId(getApplicationContext()))
                .flatMap(FeedbackActivity::createRequest).observeOn(AndroidSchedulers.mainThread()).subscribe(
                FeedbackActivity.this::onCommitSuccess, e -> {
                    hideWaitDialog();
                    Toast.makeText(FeedbackActivity.this, ApiCalls.failure(e), Toast.LENGTH_SHORT).show();
                    onRequestError(e);
                });
    }

    static Observable<String> createRequest(final String json){
        // Wraps the parser in an Observable subscribed on the IO scheduler, so parsing runs off
        // the main thread. Any error it emits reaches the failure callback in submitFeedback.
        return Observable.create(ApiClient.parseResponse(json)).subscribeOn(Schedulers.io());
    }

    private static void onRequestError(Throwable e) {

    }

    final void onCommitSuccess(String result){
        hideWaitDialog();
        onBackPressed();
        Toast.makeText(this, R.string.commit_success, Toast.LENGTH_SHORT).show();
    }
}
