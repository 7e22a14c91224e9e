/*
 * Shows one consultant's quotation for a service and lets the student accept it as an order.
 * onCreate reads the quotation, service name and type from the intent, looks up the views, and
 * fills them in bindQuotation; the subjects bar toggles the topic list. The choose button opens a
 * choice dialog whose positive callback af runs submitOrder, which calls the application
 * controller's createOrder with the quotation id. onOrderCreated opens the home screen and then
 * the order detail, and onRequestError hides the wait dialog and shows the message. The UI is
 * attached to the controller only while resumed.
 */
package com.pritevik.student.ui.services;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pritevik.student.AmigoApplication;
import com.pritevik.student.online.R;
import com.pritevik.student.ui.HomeActivity;
import com.pritevik.student.ui.dialog.DialogHelper;
import com.pritevik.student.ui.order.StudentServiceOrderDetailActivity;
import com.pritevik.student.account.UserSession;
import com.bumptech.glide.Glide;
import com.ralvarex.view.custom.scrollview.NotScrollListView;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.adapter.ServiceSubjectAdapter;
import com.zenvavex.base.bean.Order;
import com.zenvavex.base.bean.ServiceQuotation;
import com.zenvavex.base.common.DateUtils;
import com.zenvavex.base.controller.service.QuotationUi;
import com.zenvavex.base.controller.service.ServiceUiCallbacks;
import com.tendcloud.tenddata.TCAgent;

import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;

public class ReviewServicePlanActivity extends BaseActvity implements View.OnClickListener,
                                                                                                                    QuotationUi {

    /**
     * Intent keys read in onCreate.
     */
    public static final String EXTRA_SELECTED_QUOTATION = "selected_quotation";
    public static final String EXTRA_SELECTED_SERVICE_NAME = "selected_service_name";
    public static final String EXTRA_SERVICE_TYPE = "arg_service_type";
    private ImageView consultantHeader;
    private TextView consultantName;
    private TextView projectName;
    private TextView projectPrice;
    private TextView serviceUniversity;
    private TextView serviceTime;
    private ListView subjectList;
    private TextView subjectsBar;

    private ServiceQuotation quotation;
    private String serviceName;
    private MaterialDialog chooseDialog;
    private ServiceUiCallbacks presenter;
    /**
     * Overwritten in onCreate from the intent, where a missing extra gives 1.
     */
    private long serviceType = 0L;

    @Override
    public void setCallbacks(Object o) {
        // The cast throws ClassCastException if the object is not a ServiceUiCallbacks.
        setPresenter((ServiceUiCallbacks)o);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_review_service_plan);
        TCAgent.onEvent(this, "ProgramInformationPage");
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_back_icon);
        getSupportActionBar().setTitle(R.string.review_plan_label);
        // Quotation and name must be read before bindQuotation; a missing quotation leaves every
        // view as laid out.
        quotation = getIntent().getParcelableExtra(EXTRA_SELECTED_QUOTATION);
        serviceName = getIntent().getStringExtra(EXTRA_SELECTED_SERVICE_NAME);
        serviceType = getIntent().getLongExtra(EXTRA_SERVICE_TYPE, 1);
        initViews();
        bindQuotation();
        chooseDialog = DialogHelper.createChoiceDialog(this, new af(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attached while resumed and detached in onPause, so the two calls stay paired.
        AmigoApplication.from(this).getController().attachUi(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AmigoApplication.from(this).getController().detachUi(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Up acts as back, and the item counts as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textview_service_subjects_bar:
                // isShown decides the state: an open list closes and gets a down arrow, and a
                // hidden one opens and gets an up arrow.
                if (subjectList.isShown()) {
                    subjectList.setVisibility(View.GONE);
                    subjectsBar.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                    R.mipmap.arrow_down, 0);
                } else {
                    subjectList.setVisibility(View.VISIBLE);
                    subjectsBar.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                    R.mipmap.arrow_up, 0);
                }
                break;
            case R.id.button_choice:
                TCAgent.onEvent(this, "ProgramInformationSelectUserButton");
                chooseDialog.show();
                break;
        }
    }

    private void initViews() {
        ((ScrollView) findViewById(R.id.scrollview)).smoothScrollTo(0, 0);
        findViewById(R.id.textview_service_subjects_bar).setOnClickListener(this);
        findViewById(R.id.button_choice).setOnClickListener(this);
        // These lookups must happen before bindQuotation fills the views.
        subjectList = (NotScrollListView) findViewById(R.id.listview_services_subjects);
        consultantHeader = (ImageView) findViewById(R.id.imageview_consultant_header);
        consultantName = (TextView) findViewById(R.id.textview_consultant_name);
        projectName = (TextView) findViewById(R.id.textview_project_name);
        projectPrice = (TextView) findViewById(R.id.textview_project_price);
        serviceTime = (TextView) findViewById(R.id.textview_service_time);
        serviceUniversity = (TextView) findViewById(R.id.textview_service_university);
        subjectsBar = (TextView) findViewById(R.id.textview_service_subjects_bar);
    }

    private void bindQuotation() {
        if (quotation != null) {
            // Consultant fields are filled only when c_user is present; the project name, price,
            // time and topics below are filled regardless.
            if (quotation.c_user != null) {
                // Without headimg, the image view keeps what the layout gives it.
                if (quotation.c_user.headimg != null) {
                    Glide.with(consultantHeader.getContext())
                                    .load(quotation.c_user.headimg.thumb)
                                    .placeholder(R.mipmap.default_user_head_pic)
                                    .centerCrop()
                                    .crossFade()
                                    .into(consultantHeader);
                }
                serviceUniversity.setText(UserSession
                                .getUniversityName(getApplicationContext(), quotation.c_user.university));
                consultantName.setText(quotation.c_user.uname);
                // Sex 1 gets the man icon; any other value, including 0, gets the women icon.
                if (quotation.c_user.sex == 1) {
                    consultantName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                    R.mipmap.man_icon, 0);
                } else {
                    consultantName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                    R.mipmap.women_icon, 0);
                }
            }

            projectName.setText(serviceName);
            projectPrice.setText("￥" + quotation.price);
            // The start time is formatted by DateUtils and inserted into the service_time_label
            // string.
            String serviceTimeLabel = DateUtils.formatServiceTime(quotation.stime);

            serviceTime.setText(getString(R.string.service_time_label, serviceTimeLabel));

            // Without topics, the list gets no adapter and the bar keeps its layout text.
            if (quotation.topics != null) {
                ServiceSubjectAdapter adapter = new ServiceSubjectAdapter(quotation.topics, this);
                subjectList.setAdapter(adapter);

                String numberString = String.valueOf(quotation.topics.size());
                SpannableString spannableString = new SpannableString(
                                getString(R.string.service_subject_lable,
                                                quotation.topics.size()));
                // Colours the first place the count appears in the label; with 3 topics, the first
                // "3" in the formatted text gets color_333333.
                int start = TextUtils.indexOf(spannableString, numberString);
                int end = start + numberString.length();
                spannableString.setSpan(
                                new ForegroundColorSpan(
                                                getResources().getColor(R.color.color_333333)),
                                start,
                                end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                subjectsBar.setText(spannableString);
            }
        }

    }

    final void submitOrder() {
        // The wait dialog is hidden by onOrderCreated or onRequestError.
        showWaitDialog();
        // The order goes through the application controller, not the stored presenter, and the
        // quotation id is sent as a string.
        AmigoApplication.from(this).getController().createOrder(
                        UserSession.getToken(getApplicationContext()),
                        String.valueOf(quotation.id));
    }

    @Override
    public void onOrderCreated(Order orderBean) {
        hideWaitDialog();
        // A null order only hides the wait dialog and leaves this screen open.
        if (orderBean != null) {
            Intent mainIntent = new Intent(this, HomeActivity.class);
            // If a HomeActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP brings it forward
            // and finishes the activities above it, so the detail screen started next sits on top
            // of home.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);

            Intent orderDetailIntent = new Intent(this, StudentServiceOrderDetailActivity.class);
            orderDetailIntent
                            .putExtra("order_bean",
                                            orderBean.id);
            startActivity(orderDetailIntent);

        }
    }

    @Override
    public void onRequestError(String msg) {
        hideWaitDialog();
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void setPresenter(ServiceUiCallbacks presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isModal() {
        return false;
    }

    /** The choice dialog's positive button: the quotation is taken and its order made. */
    static final class af implements MaterialDialog.SingleButtonCallback {
        private final ReviewServicePlanActivity activity;

        af(ReviewServicePlanActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            // Dismissed before submitOrder shows the wait dialog.
            dialog.dismiss();
            activity.submitOrder();
        }
    }
}
