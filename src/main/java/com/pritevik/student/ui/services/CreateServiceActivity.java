/*
 * Collects a service request form and submits it through a ServicePresenter. Each row either opens
 * a picker dialog or starts a child activity with its own request code, and onActivityResult
 * writes the returned value into that row's view, keeping the chosen University as the view's tag
 * and the subjects and region key in fields. The complete menu item checks the form through
 * ServiceFormCheck and shows a confirm dialog; confirming runs submitService, which formats the
 * chosen dates and times as UTC and, only when a presenter is attached, builds the UTC periods and
 * calls sendService. The presenter is attached between onResume and onPause and answers through
 * onSubmitSuccess, which shows a success dialog that closes the screen, or through showMessage.
 */
package com.pritevik.student.ui.services;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.format.DateFormat;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pritevik.student.AmigoApplication;
import com.pritevik.student.online.R;
import com.pritevik.student.account.UserSession;
import com.pritevik.student.ui.EditPropertyActivity;
import com.pritevik.student.ui.ListDatasActivity;
import com.pritevik.student.ui.MutiEditPropertyActivity;
import com.pritevik.student.ui.StudentUniversityListActivity;
import com.pritevik.student.ui.dialog.DialogHelper;
import com.pritevik.student.ui.region.SelectRegionActivity;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.bean.ServiceBean;
import com.zenvavex.base.bean.ServiceSubject;
import com.zenvavex.base.bean.University;
import com.zenvavex.base.bean.User;
import com.zenvavex.base.common.RegionManager;
import com.zenvavex.base.common.RightHintTextView;
import com.zenvavex.base.presenter.service.CreateServiceView;
import com.zenvavex.base.mvp.contract.ServicePresenter;
import com.zenvavex.base.slidedatetimepicker.DatePickerDialog;
import com.zenvavex.base.slidedatetimepicker.TimePickerDialog;

import com.orhanobut.logger.Logger;
import com.tendcloud.tenddata.TCAgent;
import com.zenvavex.base.slidedatetimepicker.SlideDateTimeListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import rx.Observable;
import rx.Subscriber;
import rx.android.app.AppObservable;

/**
 * 创建订单
 */
public class CreateServiceActivity extends BaseActvity implements View.OnClickListener, CreateServiceView {
    //arguments
    public static final String ARG_C_UID = "arg_c_uid";
    /**
     * Parcelable User read from ARG_C_UID. When present, the university is fixed to theirs, the
     * success dialog names them and their uid is sent; when absent the uid sent is "0".
     */
    private User targetUser;
    //view
    protected RightHintTextView dateView;
    protected RightHintTextView timeView;
    protected RightHintTextView universityView;
    protected RightHintTextView subjectView;
    protected RightHintTextView detailView;
    protected RightHintTextView nameView;
    protected RightHintTextView ageView;
    protected RightHintTextView cityView;
    protected RightHintTextView sexView;
    /**
     * Display name of the chosen region, shown in cityView.
     */
    protected String regionValue;
    /**
     * Region key sent to the server; it starts as the user's city and is passed to
     * SelectRegionActivity as the recent region.
     */
    protected String regionKey;
    /**
     * Stays hidden until updateUsaTime has a university, a start date and a start time to convert.
     */
    protected TextView usaTimeView;

    //request code
    public static final int REQUEST_UNIVERSITY = 2;
    public static final int REQUEST_DETAIL = 3;
    public static final int REQUEST_NAME = 4;
    public static final int REQUEST_AGE = 6;
    public static final int REQUEST_REGION = 7;
    public static final int REQUEST_SEX = 8;
    public static final int REQUEST_SUBJECT = 9;

    // picker dialog
    DatePickerDialog datePicker;
    TimePickerDialog timePicker;
    //other
    protected User currentUser;
    /**
     * Null until the subject list returns; it is also sent back to that list so it opens with the
     * current choice.
     */
    protected ArrayList<ServiceSubject> selectedSubjects;
    protected MaterialDialog exitDialog;
    protected MaterialDialog confirmDialog;
    protected MaterialDialog successDialog;
    ServicePresenter presenter;
    /**
     * Deferred so CreateServicePrecondition checks the presenter when submitService subscribes,
     * not at field creation; the binding ties delivery to this activity.
     */
    private Observable<Boolean> submitObservable = AppObservable.bindActivity(this, Observable.defer(this::createObservable));

    @Override
    public void setCallbacks(Object listener) {
        // Any listener that is not a ServicePresenter throws ClassCastException here.
        setPresenter((ServicePresenter)listener);
    }

    final Observable createObservable() {
        return Observable.create(new CreateServicePrecondition(this));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_create_servicer);
        // initViews must run first: it loads currentUser and finds the views that bindUser writes
        // into.
        initViews();;
        bindUser();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AmigoApplication.from(this).getPresenterManager().attachView(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AmigoApplication.from(this).getPresenterManager().detachView(this);
    }

    @Override
    public void onBackPressed() {
        // Both Back and the home button land here, so leaving always asks first; only the dialog's
        // callback really goes back.
        exitDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_servicer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_complete: {
                // Records an analytics event for every tap, whether or not the form is complete.
                TCAgent.onEvent(CreateServiceActivity.this, "SendServiceButtonNumber");

                Observable<Boolean> observable = submitObservable;
                // ServiceFormCheck runs synchronously: a complete form shows the confirm dialog,
                // an incomplete one shows the error text as a toast.
                Observable.create(new ServiceFormCheck(this))
                        .subscribe(this::showConfirmDialog, this::showError);
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * isValid is unused; ServiceFormCheck only ever emits true.
     */
    final void showConfirmDialog(Boolean isValid) {
        confirmDialog.show();
    }

    private void showError(Throwable error) {
        Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, so a cancelled child leaves its row unchanged; each
        // branch also skips a null data intent.
        if (resultCode == RESULT_OK) {
            if(requestCode == REQUEST_UNIVERSITY && data != null) {
                University university = data.getParcelableExtra("result_university");
                if (university != null) {
                    universityView.setTag(university);
                    universityView.setText(UserSession.getUniversityName(getApplicationContext(), university));
                }
                // A new university changes the time zone, so the converted time is recomputed.
                updateUsaTime();
            } else if(requestCode == REQUEST_SUBJECT && data != null) {
                // The returned list replaces the selection even when it is missing or empty; the
                // count label changes only for a non-empty list, and isFormValid rejects the form
                // otherwise. Example: three subjects show the label formatted with 3.
                selectedSubjects = data.getParcelableArrayListExtra("select_bean");
                if(selectedSubjects != null && !selectedSubjects.isEmpty()) {
                    subjectView.setText(getString(R.string.selected_subject_count_label,
                            selectedSubjects.size()));
                }
            } else if(requestCode == REQUEST_DETAIL && data != null) {
                detailView.setText(data.getStringExtra("result_text"));
            } else if(requestCode == REQUEST_NAME && data != null) {
                nameView.setText(data.getStringExtra("result_text"));
            } else if(requestCode == REQUEST_AGE && data != null) {
                ageView.setText(data.getStringExtra("result_text"));
            } else if(requestCode == REQUEST_SEX && data != null) {
                // Sex is kept as display text; isFormValid and submitService map it back to 1 or 2
                // by comparing it with sex_arr.
                String sex = data.getStringExtra("result_text");
                sexView.setText(sex);
            } else if(requestCode == REQUEST_REGION && data != null) {
                // Key and value come from SelectRegionActivity's result extras, which it sets only
                // for a completed leaf selection.
                regionValue = data.getStringExtra(SelectRegionActivity.SELECTREGION_VALUE_PARAM);
                regionKey = data.getStringExtra(SelectRegionActivity.SELECTREGION_KEY_PARAM);
                cityView.setText(regionValue);
            }
        }
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.appointment_service_label);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_back_icon);
        currentUser = UserSession.getUser(this);
        // Read before initDialogs, which needs it for the name in the success dialog.
        targetUser = getIntent().getParcelableExtra(ARG_C_UID);

        initDatePicker();
        initTimePicker();
        initDialogs();

        findViewById(R.id.frame_date).setOnClickListener(this);
        dateView = (RightHintTextView) findViewById(R.id.textview_date);
        findViewById(R.id.frame_time).setOnClickListener(this);
        timeView = (RightHintTextView) findViewById(R.id.textview_time);

        universityView = (RightHintTextView) findViewById(R.id.textview_university);
        // With a target user the university row is disabled and prefilled, so the form always
        // carries their university; otherwise the user picks one.
        if(targetUser == null){
            findViewById(R.id.frame_university).setOnClickListener(this);
        } else {
            findViewById(R.id.frame_university).setEnabled(false);
            // The University object rides on the view's tag; isFormValid, updateUsaTime and
            // submitService read it back from there.
            universityView.setTag(targetUser.university);
            universityView.setText(UserSession.getUniversityName(getApplicationContext(), targetUser.university));
        }
        findViewById(R.id.frame_subject).setOnClickListener(this);
        subjectView = (RightHintTextView) findViewById(R.id.textview_subject);
        findViewById(R.id.frame_detail).setOnClickListener(this);
        detailView = (RightHintTextView) findViewById(R.id.textview_detail);
        findViewById(R.id.frame_initiator_name).setOnClickListener(this);
        nameView = (RightHintTextView) findViewById(R.id.textview_initiator_name);
        findViewById(R.id.frame_initiator_age).setOnClickListener(this);
        ageView = (RightHintTextView) findViewById(R.id.textview_initiator_age);
        findViewById(R.id.frame_initiator_sex).setOnClickListener(this);
        sexView = (RightHintTextView) findViewById(R.id.textview_initiator_sex);
        findViewById(R.id.frame_live_city).setOnClickListener(this);
        cityView = (RightHintTextView) findViewById(R.id.textview_live_city);

        usaTimeView = (TextView) findViewById(R.id.textview_select_usa_time);
    }

    private void initDialogs() {
        //exit
        exitDialog = DialogHelper.createExitDialog(this, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Calls the superclass onBackPressed directly; this class's own override would
                // only show this dialog again.
                CreateServiceActivity.super.onBackPressed();
            }
        });
        //confirm send dialog
        confirmDialog = DialogHelper.createConfirmDialog(this, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                confirmDialog.dismiss();
                submitService();
            }
        });
        //send success dialog
        successDialog = DialogHelper.createSuccessDialog(this, targetUser == null ? "" : targetUser.uname, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                successDialog.dismiss();
                // Closes the form once the user acknowledges the success dialog.
                finish();
            }
        });
    }

    /**
     * Prefills the initiator rows from currentUser. Sex 1 shows sex_arr[0] and 2 shows sex_arr[1];
     * any other value leaves the row empty, which isFormValid rejects until one is picked. Age
     * goes through String.valueOf, so an age of 0 shows "0" and passes the emptiness check.
     */
    protected void bindUser() {
        nameView.setText(currentUser.uname);
        String sexArrays[] = getResources().getStringArray(R.array.sex_arr);
        if(currentUser.sex == 1) {
            sexView.setText(sexArrays[0]);
        }else if(currentUser.sex == 2) {
            sexView.setText(sexArrays[1]);
        }
        ageView.setText(String.valueOf(currentUser.age));
        // regionKey starts as the user's city, and regionValue is that city's name from
        // RegionManager.
        regionKey = currentUser.city;
        regionValue = RegionManager.getInstance(this)
                                .getRegionName(currentUser.city);
        cityView.setText(regionValue);

    }

    /**
     * Requires a university tag, at least one subject, a start date, a start time, non-empty name
     * and age, and a sex text equal to one of the two sex_arr entries; detail and city are not
     * checked. Example: sex text that matches neither entry maps to 0 and makes the form invalid.
     */
    final boolean isFormValid() {
        String name = nameView.getText().toString();
        String age = ageView.getText().toString();
        int sex = sexView.getText().toString().equals(getResources().getStringArray(R.array.sex_arr)[0]) ? 1 :
                sexView.getText().toString().equals(getResources().getStringArray(R.array.sex_arr)[1]) ? 2 :
                        0;
        return !(universityView.getTag() == null ||
                (selectedSubjects == null || selectedSubjects.isEmpty()) ||
                datePicker.getStartDate() == null ||
                timePicker.getStartTime() == null  ||
                TextUtils.isEmpty(name) ||
                TextUtils.isEmpty(age) ||
                sex == 0);
    }

    final void submitService() {
        User targetUser = getIntent().getParcelableExtra(ARG_C_UID);
        String name = nameView.getText().toString();
        String age = ageView.getText().toString();
        // Same sex mapping as in isFormValid.
        int sex = sexView.getText().toString().equals(getResources().getStringArray(R.array.sex_arr)[0]) ? 1 :
                sexView.getText().toString().equals(getResources().getStringArray(R.array.sex_arr)[1]) ? 2 :
                        0;
        showWaitDialog();
        // The edited initiator details are written into currentUser; sendService reads sex and age
        // back from there.
        currentUser.uname = name;
        currentUser.sex = sex;
        // The age text must parse as an int, or parseInt throws NumberFormatException; the age
        // editor is opened with numeric input.
        currentUser.age = Integer.parseInt(age);
        currentUser.city = regionKey;

        // Start and end dates each combine a picked day with the picked start or end time,
        // formatted in UTC; the times are also formatted on their own.
        String startDate = com.zenvavex.base.common.DateUtils.formatUtcDate(datePicker.getStartDate(), timePicker.getStartTime());
        String endDate = com.zenvavex.base.common.DateUtils.formatUtcDate(datePicker.getEndDate(), timePicker.getEndTime());
        String startTime = com.zenvavex.base.common.DateUtils.formatUtcTime(timePicker.getStartTime());
        String endTime = com.zenvavex.base.common.DateUtils.formatUtcTime(timePicker.getEndTime());
        Logger.t(CreateServiceActivity.class.getSimpleName())
                .d("create service the  utc date : %s - %s , the time : %s - %s", startDate, endDate, startTime, endTime);

        final University university = (University) universityView.getTag();
        // With no presenter attached the precondition completes empty and nothing is sent;
        // otherwise the UTC periods are built and handed to sendService.
        submitObservable.flatMap(this::buildTimeZoneObservable)
                .subscribe(list -> sendService(startDate, endDate, startTime, endTime, university, name, targetUser,
                        (ArrayList<String>) list));
    }

    /**
     * Ignores its Boolean and wraps the UTC periods from both pickers as an Object, so the
     * subscriber in submitService can cast it to ArrayList<String>.
     */
    private Observable buildTimeZoneObservable(Boolean valid) {
        //UTC
        return Observable.just((Object) com.zenvavex.base.common.DateUtils.buildUtcPeriods(datePicker.getStartDate(), datePicker.getEndDate(), timePicker.getStartTime(), timePicker.getEndTime()));
    }

    /**
     * Passes the joined subject ids, the constant 1, the formatted dates and times, the university
     * id, the detail text, the name, the sex and age just stored in currentUser, regionKey, the
     * periods joined with commas, and the target's uid or "0". Example: periods p1 and p2 are sent
     * as "p1,p2".
     */
    final void sendService(String startDate, String endDate, String startTime,
                           final String endTime, University university, String name, User targetUser, ArrayList<String> processedTimezones) {
        presenter.createService(UserSession.getToken(getApplicationContext()),
                joinSubjectIds(), 1, startDate,
                endDate, startTime,
                endTime, university.id,
                detailView.getText().toString(),
                name,
                currentUser.sex,
                regionKey,
                currentUser.age,
                TextUtils.join(",", processedTimezones),
                targetUser == null ? "0" : targetUser.uid);
    }

    /**
     * Joins the ids of selectedSubjects with commas: ids 3 and 7 give "3,7"; a null selection
     * gives "" and so does an empty one.
     */
    private String joinSubjectIds() {
        String subjects = "";
        if(selectedSubjects != null) {
            Long[] subjectIds = new Long[selectedSubjects.size()];
            for(int i=0; i<selectedSubjects.size(); i++) {
                subjectIds[i] = selectedSubjects.get(i).id;
            }
            subjects = TextUtils.join(",", subjectIds);
        }
        return subjects;
    }

    private void initTimePicker() {
        // TimeSetListener shows the chosen range and recomputes the converted time each time times
        // are set.
        timePicker = new TimePickerDialog.CBuilder(this)
                .theme(Theme.LIGHT)
                .customView(R.layout.fragment_date_picker_dialog, false)
                .positiveText(R.string.confrim_label).negativeText(R.string.cancel_label)
                .dateSetListener(new TimeSetListener(this))
                .build();
    }

    private void initDatePicker() {
        datePicker = new DatePickerDialog.CBuilder(this)
                .theme(Theme.LIGHT)
                .customView(R.layout.fragment_date_picker_dialog, false)
                .positiveText(R.string.confrim_label).negativeText(R.string.cancel_label)
                .dateSetListener(new DateSetListener(this)).build();
        // The date picker opens two days ahead; adding to DATE rolls over month and year ends.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 2);
        Date date = calendar.getTime();
        datePicker.setDefaultDate(date);
    }

    /**
     * Converts the picked start and end times into the university's time zone and shows them; it
     * returns early until university, start date and start time are all set, so calls from either
     * picker or the university result show text only once all three exist.
     */
    final void updateUsaTime() {
        University university = (University) universityView.getTag();
        if(university == null || datePicker.getStartDate() == null || timePicker.getStartTime() == null) {
            return;
        }
        String demonator = "-";
        String usaDate = "";


        String startTimeString = com.zenvavex.base.common.DateUtils.formatTime(timePicker.getStartTime());
        String endTimeString = com.zenvavex.base.common.DateUtils.formatTime(timePicker.getEndTime());

        // Only the times are converted; the picked dates serve just as the presence check above.
        String startDate = com.zenvavex.base.common.DateUtils.convertTimeZone(startTimeString, university.timezone);
        String endDate = com.zenvavex.base.common.DateUtils.convertTimeZone(endTimeString, university.timezone);

        // Decided by string comparison of the converted values: start less than end gives
        // "start-end", start greater means the end falls on the next day and gets that label, and
        // equal values show start alone. Example: with "22:00" and "01:00", start compares
        // greater, so the end gets the next-day label.
        if (startDate.compareTo(endDate) < 0) {
            usaDate = startDate
                    + demonator + endDate;
        }
        else if (startDate.compareTo(endDate) > 0) {
            usaDate = startDate
                    + " - " + getString(R.string.next_day) + endDate;
        } else {
            usaDate = startDate;
        }
        usaTimeView.setText(getString(R.string.usa_time_alert, usaDate));
        usaTimeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frame_university:
                Intent universityIntent = new Intent(this, StudentUniversityListActivity.class);
                // Passes the current university, or null if none is chosen yet.
                universityIntent.putExtra("result_university", (University) universityView.getTag());
                startActivityForResult(universityIntent, REQUEST_UNIVERSITY);
                break;
            case R.id.frame_subject:
                Intent subjectIntent = new Intent(this, SelecedSubjectListActivity.class);
                if (selectedSubjects != null) {
                    subjectIntent.putExtra("select_bean", selectedSubjects);
                }
                subjectIntent.putExtra("arg_type", 1);
                startActivityForResult(subjectIntent, REQUEST_SUBJECT);
                break;
            case R.id.frame_detail:
                Intent detailIntent = new Intent(this, MutiEditPropertyActivity.class);
                detailIntent.putExtra("default_text", detailView.getText().toString());
                detailIntent.putExtra("actionbar_title", getString(R.string.project_detail_label));
                // Passes a maximum of 150 characters to the editor.
                detailIntent.putExtra("max_character_count", 150);
                startActivityForResult(detailIntent, REQUEST_DETAIL);
                break;
            case R.id.frame_date:
                datePicker.show();
                break;
            case R.id.frame_time:
                timePicker.show();
                break;
            case R.id.frame_initiator_name:
                openPropertyEditor(getString(R.string.name_label), nameView.getText().toString(),
                        REQUEST_NAME);
                break;
            case R.id.frame_initiator_sex:
                Intent sex = new Intent(this, ListDatasActivity.class);
                // Lists both sex_arr entries with the current text as the recent pick; the
                // returned text must equal one of them for the form to pass.
                sex.putExtra("datas", getResources().getStringArray(R.array.sex_arr));
                sex.putExtra("recentlyData", sexView.getText().toString());
                sex.putExtra("actionbar_title", getString(R.string.modify_sex_label));
                startActivityForResult(sex, REQUEST_SEX);
                break;
            case R.id.frame_initiator_age:
                openPropertyEditor(getString(R.string.age_label), ageView.getText().toString(),
                        REQUEST_AGE);
                break;
            case R.id.frame_live_city:

                Intent liveCityIntent = new Intent(this, SelectRegionActivity.class);
                UserSession.getUser(this);

                // Passing regionKey lets SelectRegionActivity move the current city to the top of
                // its list; country code "CN" picks the sub-regions it loads first.
                liveCityIntent.putExtra(SelectRegionActivity.RECENTLY_REGION_PARAM, regionKey);
                liveCityIntent.putExtra(SelectRegionActivity.COUNTRY_CODE_PARAM, "CN");
                startActivityForResult(liveCityIntent, REQUEST_REGION);
                break;
        }
    }

    private void openPropertyEditor(String title, String recentlyProperty, int requestCode) {
        Intent edittextIntent = new Intent(this, EditPropertyActivity.class);
        edittextIntent.putExtra("default_text", recentlyProperty);
        edittextIntent.putExtra("actionbar_title", title);
        // Only the age editor is asked for numeric input; the other fields stay free text.
        if (requestCode == REQUEST_AGE) {
            edittextIntent.putExtra("input_type", InputType.TYPE_CLASS_NUMBER);
        }
        startActivityForResult(edittextIntent, requestCode);
    }

    @Override
    public void onSubmitSuccess(Pair<ServiceBean, String> messagePair) {
        // The message pair is not shown; the success dialog's button finishes the activity.
        hideWaitDialog();
        successDialog.show();
    }

    @Override
    public void showMessage(String message) {
        // Closes the wait dialog before showing the presenter's message.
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
    static final class CreateServicePrecondition implements Observable.OnSubscribe<Boolean> {
        private final CreateServiceActivity activity;

        CreateServicePrecondition(CreateServiceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void call(Subscriber<? super Boolean> subscriber) {
            // With no presenter it completes empty, so the flatMap in submitService produces
            // nothing and sendService is not called.
            if (activity.presenter != null) subscriber.onNext(true);
            subscriber.onCompleted();
        }
    }

    /** The form must be complete (see isFormValid); else the error says so. */
    static final class ServiceFormCheck implements Observable.OnSubscribe<Boolean> {
        private final CreateServiceActivity activity;

        ServiceFormCheck(CreateServiceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void call(Subscriber<? super Boolean> subscriber) {
            // Runs isFormValid on the subscribing thread; the error carries the text that
            // showError toasts.
            if (activity.isFormValid()) {
                subscriber.onNext(true);
                subscriber.onCompleted();
            } else {
                subscriber.onError(new IllegalArgumentException(activity.getString(R.string.service_form_incomplete_alert)));
            }
        }
    }

    /** The hours chosen: shown as "start - end", and in the university's time zone. */
    static final class TimeSetListener extends SlideDateTimeListener {
        private final CreateServiceActivity activity;

        TimeSetListener(CreateServiceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDateTimeSet(Date start, Date end) {
            // Shows the range and recomputes the converted time; updateUsaTime still does nothing
            // until a university and a date are chosen.
            activity.timeView.setText(com.zenvavex.base.common.DateUtils.formatTime(start) + " - "
                    + com.zenvavex.base.common.DateUtils.formatTime(end));
            activity.updateUsaTime();
        }
    }

    /** The days chosen: shown as "start - end", and the hours again in the university's time zone. */
    static final class DateSetListener extends SlideDateTimeListener {
        private final CreateServiceActivity activity;

        DateSetListener(CreateServiceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDateTimeSet(Date start, Date end) {
            // Uses the device's date format for both ends; the converted time is recomputed, since
            // the date row may be the last of the three to be set.
            activity.dateView.setText(DateFormat.getDateFormat(activity).format(start) + " - "
                    + DateFormat.getDateFormat(activity).format(end));
            activity.updateUsaTime();
        }
    }
}
