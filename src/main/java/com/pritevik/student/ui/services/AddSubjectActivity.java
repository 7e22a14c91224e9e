/*
 * Screen for typing a new subject name and saving it through a ServicePresenter. The presenter
 * arrives through setCallbacks while the view is attached, between onResume and onPause. Tapping
 * the done item runs SubjectInputCheck on the typed text: a blank name shows its error as a toast,
 * otherwise saveSubject shows a wait dialog and asks the presenter to add the subject under the
 * session token and the subject type from the intent. The presenter answers through onSubjectSaved
 * or showMessage, both of which close the wait dialog.
 */
package com.pritevik.student.ui.services;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.pritevik.student.AmigoApplication;
import com.pritevik.student.online.R;
import com.pritevik.student.account.UserSession;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.bean.ServiceSubject;
import com.pritevik.amigodata.bus.EventBus;
import com.zenvavex.base.presenter.service.AddSubjectView;

import android.text.TextUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.app.AppObservable;
import com.zenvavex.base.mvp.contract.ServicePresenter;

public class AddSubjectActivity extends BaseActvity implements AddSubjectView {
    public static  final  String ARG_TYPE = "arg_type";
    /**
     * From ARG_TYPE, or 1 when the intent has no such extra; passed with every addSubject call.
     */
    private int subjectType;
    private EditText propertyEditText;
    /**
     * Set through setCallbacks; null until a presenter is handed over.
     */
    ServicePresenter presenter;
    /**
     * Deferred, so AddSubjectPrecondition checks the presenter at each subscription rather than
     * when the field is built.
     */
    private Observable<Boolean> submitObservable = AppObservable.bindActivity(this, Observable.defer(this::createObservable));

    @Override
    public void setCallbacks(Object listener) {
        // Any listener that is not a ServicePresenter throws ClassCastException here.
        setPresenter((ServicePresenter) listener);
    }
    final Observable createObservable() {
        return Observable.create(new AddSubjectPrecondition(this));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_subject);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_back_icon);

        subjectType = getIntent().getIntExtra(ARG_TYPE, 1);

        propertyEditText = (EditText) findViewById(R.id.edittext_property);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attached only while resumed; detachView in onPause undoes it.
        AmigoApplication.from(this).getPresenterManager().attachView(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AmigoApplication.from(this).getPresenterManager().detachView(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_subject_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if(item.getItemId() == R.id.done_menu) {
            submitSubject();
        }
        return  super.onOptionsItemSelected(item);
    }

    private void submitSubject() {
        // The text is captured at tap time, and the untrimmed value is what gets saved.
        final String subject = propertyEditText.getText().toString();
        Observable<Boolean> observable = submitObservable;
        // SubjectInputCheck runs synchronously on subscribe, so saveSubject or showError has run
        // before this method returns.
        Observable.create(new SubjectInputCheck(this, subject))
                .subscribe(isValid -> saveSubject(subject, isValid), this::showError);
    }

    /**
     * isValid is always true here, since SubjectInputCheck emits nothing but true.
     */
    final void saveSubject(String subject, Boolean isValid) {
        showWaitDialog();
        // The presenter must already be set; its reply arrives through onSubjectSaved or
        // showMessage.
        presenter.addSubject(UserSession.getToken(getApplicationContext()), subjectType, subject);
    }

    private void showError(Throwable error) {
        Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSubjectSaved(Pair<ServiceSubject, String> subject) {
        hideWaitDialog();

        // A null first means nothing was saved: the wait dialog is already hidden, no message is
        // shown and the screen stays open.
        if(subject.first != null) {
            Toast.makeText(this, subject.second, Toast.LENGTH_SHORT).show();
            //通知其他页面新增的科目
            EventBus.getInstance().post("com.zenvavex.base.add_subject_action", subject.first);
            finish();
        }
    }

    @Override
    public void showMessage(String message) {
        hideWaitDialog();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void setPresenter(ServicePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isModal() {
        return false;
    }

    /** Emits true once the screen has its presenter to send through. */
    static final class AddSubjectPrecondition implements Observable.OnSubscribe<Boolean> {
        private final AddSubjectActivity activity;

        AddSubjectPrecondition(AddSubjectActivity activity) {
            this.activity = activity;
        }

        @Override
        public void call(Subscriber<? super Boolean> subscriber) {
            // With no presenter it completes without emitting, so nothing downstream receives a
            // value.
            if (activity.presenter != null) subscriber.onNext(true);
            subscriber.onCompleted();
        }
    }

    /** A subject name must be typed in; else the error says so. */
    static final class SubjectInputCheck implements Observable.OnSubscribe<Boolean> {
        private final AddSubjectActivity activity;
        private final String subject;

        SubjectInputCheck(AddSubjectActivity activity, String subject) {
            this.activity = activity;
            this.subject = subject;
        }

        @Override
        public void call(Subscriber<? super Boolean> subscriber) {
            // trim makes whitespace-only input count as empty: "  " raises the error, while " Math
            // " passes and is saved untrimmed.
            if (TextUtils.isEmpty(subject.trim())) {
                subscriber.onError(new IllegalArgumentException(activity.getString(R.string.subject_empty_alert)));
            } else {
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        }
    }
}
