/*
 * Sends a complaint about one order: a phone number, an e-mail and a reason of at most 200
 * characters, with the characters left shown as they type. The send menu opens a confirm dialog;
 * confirming runs submit, which checks the form through ComplaintInputValidator and, if it passes,
 * calls the presenter's complain with the session token and the order id from ORDER_ID_EXTRA. The
 * activity is attached to the application's order presenter only while resumed; setCallbacks is
 * where it receives that presenter, and showSuccess or showError end the wait. Success posts
 * refresh events for the order detail and list and goes back.
 */
package com.pritevik.student.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pritevik.student.AmigoApplication;
import com.pritevik.student.online.R;
import com.pritevik.student.ui.dialog.DialogHelper;
import com.pritevik.student.account.UserSession;
import com.ralvarex.preference.SharedPreferenceHelper;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.common.PerefenceKey;
import com.pritevik.amigodata.bus.EventBus;
import com.zenvavex.base.mvp.order.ComplaintView;
import com.zenvavex.base.mvp.order.OrderListPresenter;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Patterns;

import com.afollestad.materialdialogs.DialogAction;

import rx.Observable;
import rx.Subscriber;
import rx.android.app.AppObservable;
import rx.android.widget.OnTextChangeEvent;
import rx.android.widget.WidgetObservable;

public class ComplaintActivity extends BaseActvity  implements ComplaintView {
    public static final String ORDER_ID_EXTRA = "arg_order_id";
    private EditText mobileInput;
    private EditText contentInput;
    private EditText emailInput;
    private MaterialDialog sendDialog;
    OrderListPresenter presenter;

    @Override
    public void setCallbacks(Object callbacks) {
        // callbacks must be an OrderListPresenter; anything else fails the cast.
        setPresenter((OrderListPresenter) callbacks);
    }

    private TextView limitView;
    /**
     * defer calls createObservable afresh for each subscriber, so each subscription reads
     * presenter as it is at that moment.
     */
    private Observable<Boolean>  submitObservable = AppObservable.bindActivity(this, Observable.defer(this::createObservable));
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_complaint);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_back_icon);
         mobileInput = (EditText) findViewById(R.id.edittext_mobile);
        emailInput =(EditText) findViewById(R.id.edittext_email);
      contentInput = (EditText) findViewById(R.id.edittext_content);
        limitView = (TextView) findViewById(R.id.textview_limit_count);
        // The mobile field starts with the stored username and the cursor after it; the stored
        // value must not be null, since its length is taken.
        SharedPreferenceHelper sharedPreferenceHelper = SharedPreferenceHelper.getInstance(this, "app_system_preference");
        String username = sharedPreferenceHelper.getString(PerefenceKey.username.name());
        mobileInput.setText(sharedPreferenceHelper.getString(PerefenceKey.username.name()));
        mobileInput.setSelection(username.length());
        // The filter and updateCountLimit share the limit 200: 35 characters typed shows "165".
        contentInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(200)});
        WidgetObservable.text(contentInput).subscribe(this::updateCountLimit);
        sendDialog = DialogHelper.createComplaintConfirmDialog(this, new ComplaintConfirmCallback(this));
    }

    private void updateCountLimit(OnTextChangeEvent event) {
        limitView.setText(String.valueOf(200 - event.text().length()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attached in onResume and detached in onPause, so presenter results reach this view only
        // while it is in the foreground.
        AmigoApplication.from(this).getOrderPresenter().attachView(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AmigoApplication.from(this).getOrderPresenter().detachView(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_feedback, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if(item.getItemId() == R.id.menu_send) {
            sendDialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showSuccess(String successMsg) {
        // Shows a fixed success text rather than successMsg, then asks order detail and list
        // screens to refresh before leaving.
        hideWaitDialog();
        Toast.makeText(this, R.string.complaint_success_alert, Toast.LENGTH_SHORT).show();
        EventBus.getInstance().post("com.zenvavex.base.refresh_order_detail_action", "");
        EventBus.getInstance().post("com.zenvavex.base.refresh_order_list_action", "");
        onBackPressed();
    }

    @Override
    public void showError(String errorMsg) {
        hideWaitDialog();
        // The presenter's message is shown as it is.
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
    }

    public void setPresenter(OrderListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isModal() {
        return false;
    }


     final Observable createObservable() {
        return Observable.create(new ComplaintObservableSource(this));
    }


    final void submit() {

        // The fields are read when the confirm button is pressed.
        final String mobile = mobileInput.getText().toString();
        final String email = emailInput.getText().toString();
        final String reason = contentInput.getText().toString();
        Observable<Boolean> submitObservable = this.submitObservable;
        // The validator runs on subscribe: success leads to submitComplaint, failure to a toast
        // with the validator's message.
        Observable.create(new ComplaintInputValidator(this, mobile, email, reason))
                .subscribe(result -> submitComplaint(mobile, email, reason, result), this::showThrowable);

    }

    final void submitComplaint(final String mobile, final String email, final String reason, Boolean aBoolean) {
        showWaitDialog();
        // With no order id extra, 0 is sent.
        long orderId = getIntent().getLongExtra(ORDER_ID_EXTRA, 0l);
        // presenter must be set by this point; the wait dialog shown above closes in showSuccess
        // or showError.
        presenter.complain(UserSession.getToken(getApplicationContext()), orderId, mobile, email, reason);
    }

    private void showThrowable(Throwable throwable) {
        Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
    }


    /** The confirm dialog's positive button: the form is sent. */
    static final class ComplaintConfirmCallback implements MaterialDialog.SingleButtonCallback {
        private final ComplaintActivity activity;

        ComplaintConfirmCallback(ComplaintActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            dialog.dismiss();
            activity.submit();
        }
    }

    /** Emits true once the screen has its presenter to send through. */
    static final class ComplaintObservableSource implements Observable.OnSubscribe<Boolean> {
        private final ComplaintActivity activity;

        ComplaintObservableSource(ComplaintActivity activity) {
            this.activity = activity;
        }

        @Override
        public void call(Subscriber<? super Boolean> subscriber) {
            if (activity.presenter != null) subscriber.onNext(true);
            subscriber.onCompleted();
        }
    }

    /**
     * The form's check: a phone number or an e-mail address to answer on (an e-mail, when given,
     * must look like one) and a reason. A failure carries the message to show.
     */
    static final class ComplaintInputValidator implements Observable.OnSubscribe<Boolean> {
        private final ComplaintActivity activity;
        private final String mobile;
        private final String email;
        private final String reason;

        ComplaintInputValidator(ComplaintActivity activity, String mobile, String email, String reason) {
            this.activity = activity;
            this.mobile = mobile;
            this.email = email;
            this.reason = reason;
        }

        @Override
        public void call(Subscriber<? super Boolean> subscriber) {
            int error = 0;
            // Checks run in order and only the first failure is reported: blank phone and e-mail
            // give the contact alert even when the reason is blank too. Whitespace-only input
            // counts as blank.
            if (TextUtils.isEmpty(mobile.trim()) && TextUtils.isEmpty(email.trim())) {
                error = R.string.complaint_contact_empty_alert;
            } else if (!TextUtils.isEmpty(email.trim()) && !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
                error = R.string.complaint_email_error_alert;
            } else if (TextUtils.isEmpty(reason.trim())) {
                error = R.string.complaint_content_empty_alert;
            }
            // 0 means no check failed, since a string resource id is never 0.
            if (error != 0) {
                subscriber.onError(new IllegalArgumentException(activity.getString(error)));
            } else {
                subscriber.onNext(true);
                subscriber.onCompleted();
            }
        }
    }
}
