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

/**
 * Complaint form for the order in ORDER_ID_EXTRA. It is sent through the presenter attached while
 * resumed.
 */
public class ComplaintActivity extends BaseActvity  implements ComplaintView {
    public static final String ORDER_ID_EXTRA = "arg_order_id";
    private EditText mobileInput;
    private EditText contentInput;
    private EditText emailInput;
    private MaterialDialog sendDialog;
    OrderListPresenter presenter;

    @Override
    public void setCallbacks(Object callbacks) {
        // The callbacks must be an OrderListPresenter, or the cast throws ClassCastException.
        setPresenter((OrderListPresenter) callbacks);
    }

    private TextView limitView;
    private rx.a_2<Boolean>  submitObservable = rx.android.a.a_2.a(this, rx.a_2.a(this::createObservable));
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
        SharedPreferenceHelper sharedPreferenceHelper = SharedPreferenceHelper.getInstance(this, "app_system_preference");
        String username = sharedPreferenceHelper.getString(PerefenceKey.username.name());
        mobileInput.setText(sharedPreferenceHelper.getString(PerefenceKey.username.name()));
        // The stored username must be non-null. The cursor goes after the prefilled text.
        mobileInput.setSelection(username.length());
        // The 200 here and in updateCountLimit must stay equal.
        contentInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(200)});
        rx.android.f.s.a(contentInput).f(this::updateCountLimit);
        sendDialog = DialogHelper.createComplaintConfirmDialog(this, new ComplaintConfirmCallback(this));
    }

    private void updateCountLimit(rx.android.f.r event) {
        // Shows the characters left. With 37 typed it shows 163.
        limitView.setText(String.valueOf(200 - event.b().length()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attaching here pairs with detaching in onPause.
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
        // The base class decides the return value even for handled items.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showSuccess(String successMsg) {
        hideWaitDialog();
        Toast.makeText(this, R.string.complaint_success_alert, Toast.LENGTH_SHORT).show();
        // Both the order detail and order list are told to refresh before leaving.
        EventBus.getInstance().post("com.example.base.refresh_order_detail_action", "");
        EventBus.getInstance().post("com.example.base.refresh_order_list_action", "");
        onBackPressed();
    }

    @Override
    public void showError(String errorMsg) {
        hideWaitDialog();
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
    }

    public void setPresenter(OrderListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isModal() {
        return false;
    }


     final rx.a_2 createObservable() {
        return rx.a_2.a(new ComplaintObservableSource(this));
    }


    final void submit() {

        final String mobile = mobileInput.getText().toString();
        final String email = emailInput.getText().toString();
        final String reason = contentInput.getText().toString();
        rx.a_2<Boolean> submitObservable = this.submitObservable;
        // Validates the values read at this moment. On success the complaint is sent, and on
        // failure the error message is shown as a toast.
        rx.a_2.a(new ComplaintInputValidator(this, mobile, email, reason))
                .b(result -> submitComplaint(mobile, email, reason, result), this::showThrowable);

    }

    final void submitComplaint(final String mobile, final String email, final String reason, Boolean aBoolean) {
        // The wait dialog is hidden again in showSuccess or showError.
        showWaitDialog();
        // A missing order id becomes 0.
        long orderId = getIntent().getLongExtra(ORDER_ID_EXTRA, 0l);
        presenter.complain(UserSession.getToken(getApplicationContext()), orderId, mobile, email, reason);
    }

    private void showThrowable(Throwable throwable) {
        Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
    }


}
