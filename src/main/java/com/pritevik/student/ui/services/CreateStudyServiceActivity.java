/*
 * Builds and sends a study-service reservation from a form holding a date range, an hour range,
 * subjects, detail text and the initiator's name, age, sex and city. Each row opens a picker
 * dialog or a child activity, and onActivityResult copies the returned value into that row's text,
 * which isFormValid and submitService later read. The complete menu item validates the form
 * through x and, if the form is complete, shows the confirm dialog, whose positive button runs
 * submitService. submitService writes the form into the session user and builds UTC date strings
 * and periods. It calls the presenter only when lifecycleSubject reports that a presenter is set,
 * and onServiceCreated or onRequestError then closes the wait dialog.
 */
package com.pritevik.student.ui.services;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pritevik.student.AmigoApplication;
import com.pritevik.student.online.R;
import com.pritevik.student.ui.EditPropertyActivity;
import com.pritevik.student.ui.ListDatasActivity;
import com.pritevik.student.ui.MutiEditPropertyActivity;
import com.pritevik.student.ui.dialog.DialogHelper;
import com.pritevik.student.ui.region.SelectRegionActivity;
import com.pritevik.student.account.UserSession;
import com.orhanobut.logger.Logger;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.bean.ServiceBean;
import com.zenvavex.base.bean.ServiceSubject;
import com.zenvavex.base.bean.User;
import com.zenvavex.base.common.DateUtils;
import com.zenvavex.base.common.RegionManager;
import com.zenvavex.base.common.RightHintTextView;
import com.zenvavex.base.controller.service.CreateServiceUi;
import com.zenvavex.base.controller.service.ServiceUiCallbacks;
import com.zenvavex.base.slidedatetimepicker.DatePickerDialog;
import com.zenvavex.base.slidedatetimepicker.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import android.support.annotation.NonNull;
import android.text.format.DateFormat;

import com.afollestad.materialdialogs.DialogAction;
import com.tendcloud.tenddata.TCAgent;
import com.zenvavex.base.slidedatetimepicker.SlideDateTimeListener;

import rx.Observable;
import rx.Subscriber;
import rx.android.app.AppObservable;

public class CreateStudyServiceActivity extends BaseActvity implements View.OnClickListener,
                                                                                                                       CreateServiceUi {

    /**
     * Sent both as arg_type to the subject picker and as the type argument of
     * presenter.createService.
     */
    public static final int ARG_TYPE_SUBJECT = 2;
    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them, so each row
     * must keep a distinct value.
     */
    public static final int REQUEST_DETAIL = 3;
    public static final int REQUEST_NAME = 4;
    public static final int REQUEST_AGE = 6;
    public static final int REQUEST_CITY = 7;
    public static final int REQUEST_SEX = 8;
    public static final int REQUEST_SUBJECTS = 9;
    protected RightHintTextView dateView;
    protected RightHintTextView timeView;
    protected RightHintTextView subjectView;
    protected RightHintTextView detailView;
    protected RightHintTextView nameView;
    protected RightHintTextView ageView;
    protected RightHintTextView cityView;
    protected RightHintTextView sexView;
    /**
     * regionName is only displayed; regionCode is what submitService stores in user.city and
     * createService sends.
     */
    protected String regionName;
    protected String regionCode;
    /**
     * Session user loaded in initViews; fillUserInfo reads it, and submitService overwrites its
     * name, sex, age and city.
     */
    protected User user;
    /**
     * Null until a selection is returned or a subclass sets it; isFormValid requires it to be
     * non-empty.
     */
    protected ArrayList<ServiceSubject> subjects;
    protected MaterialDialog exitDialog;
    protected MaterialDialog confirmDialog;
    protected MaterialDialog successDialog;
    /**
     * Set through setCallbacks; while it is null, lifecycleSubject emits nothing and no service is
     * sent.
     */
    ServiceUiCallbacks presenter;
    TimePickerDialog timePicker;
    DatePickerDialog datePicker;
    /**
     * Deferred, so each subscription builds a fresh w and checks presenter at subscription time,
     * not at construction; it emits true once or just completes.
     */
    private Observable<Boolean> lifecycleSubject = AppObservable.bindActivity(this, Observable.defer(this::createResultObservable));

    @Override
    public void setCallbacks(Object o) {
        // The cast throws ClassCastException if the object is not a ServiceUiCallbacks.
        setPresenter((ServiceUiCallbacks)o);
    }

    final Observable createResultObservable() {
        return Observable.create(new w(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before fillUserInfo, which writes into the views initViews looks up
        // and reads the user it loads.
        setContentView(R.layout.fragment_create_study_servicer);
        initViews();
        fillUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered with the controller only while resumed; onPause detaches, so the two calls
        // stay paired.
        AmigoApplication.from(this).getController().attachUi(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AmigoApplication.from(this).getController().detachUi(this);
    }

    @Override
    public boolean isModal() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; only the exit dialog's positive button, through y, calls
        // finish.
        exitDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_create_servicer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_complete:
                TCAgent.onEvent(this, "SendServiceButtonNumber");
                Observable<Boolean> isFormValidableObservable = lifecycleSubject;
                // x runs isFormValid synchronously on subscribe: a complete form reaches
                // showConfirmDialog, and an incomplete one reaches showError, which toasts the
                // service_form_incomplete_alert text.
                Observable.create(new x(this))
                        .subscribe(this::showConfirmDialog, this::showError);
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Both handled cases still return the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The Void item is always null; only its arrival matters.
     */
    private void showConfirmDialog(Void v) {
        confirmDialog.show();
    }

    private void showError(Throwable throwable) {
        Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results without data leave every row unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SUBJECTS && data != null) {
                // subjects is replaced even by an empty list, but the label changes only for a
                // non-empty one, so it can still show an older count while isFormValid fails.
                subjects = data.getParcelableArrayListExtra("select_bean");
                if (subjects != null && !subjects.isEmpty()) {
                    subjectView.setText(getString(R.string.selected_subject_count_label,
                                    subjects.size()));
                }
            } else if (requestCode == REQUEST_DETAIL && data != null) {
                // The name, age, sex and detail editors all return their value under result_text.
                String text = data.getStringExtra(
                                "result_text");
                detailView.setText(text);
            } else if (requestCode == REQUEST_NAME && data != null) {
                String text = data.getStringExtra(
                                "result_text");
                nameView.setText(text);
            } else if (requestCode == REQUEST_AGE && data != null) {
                String text = data.getStringExtra(
                                "result_text");
                ageView.setText(text);
            } else if (requestCode == REQUEST_SEX && data != null) {
                String text = data.getStringExtra(
                                "result_text");
                sexView.setText(text);
            } else if (requestCode == REQUEST_CITY && data != null) {
                // City needs both values: the name for display and the key for submission.
                regionName = data
                                .getStringExtra("selectregion_value_param");
                regionCode = data.getStringExtra("selectregion_key_param");
                cityView.setText(regionName);
            }
        }
    }

    private void initViews() {
        // The toolbar must be installed as the support action bar before getSupportActionBar() is
        // used below.
        setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.appointment_service_label);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_back_icon);
        user = UserSession.getUser(this);
        // Pickers and dialogs are built before any row or menu item can use them in onClick or
        // onOptionsItemSelected.
        initDatePicker();
        initTimePicker();
        initDialogs();
        // Each frame is the click target, and the text view inside it shows the value.
        findViewById(R.id.frame_date).setOnClickListener(this);
        dateView = (RightHintTextView)findViewById(R.id.textview_date);
        findViewById(R.id.frame_time).setOnClickListener(this);
        timeView = (RightHintTextView)findViewById(R.id.textview_time);
        findViewById(R.id.frame_subject).setOnClickListener(this);
        subjectView = (RightHintTextView)findViewById(R.id.textview_subject);
        findViewById(R.id.frame_detail).setOnClickListener(this);
        detailView = (RightHintTextView)findViewById(R.id.textview_detail);
        findViewById(R.id.frame_initiator_name).setOnClickListener(this);
        nameView = (RightHintTextView)findViewById(R.id.textview_initiator_name);
        findViewById(R.id.frame_initiator_age).setOnClickListener(this);
        ageView = (RightHintTextView)findViewById(R.id.textview_initiator_age);
        findViewById(R.id.frame_initiator_sex).setOnClickListener(this);
        sexView = (RightHintTextView)findViewById(R.id.textview_initiator_sex);
        findViewById(R.id.frame_live_city).setOnClickListener(this);
        cityView = (RightHintTextView)findViewById(R.id.textview_live_city);
    }

    private void initDialogs() {
        exitDialog = DialogHelper.createExitDialog(this, new y(this));
        confirmDialog = DialogHelper.createConfirmDialog(this, new z(this));
        successDialog = DialogHelper.createSuccessDialog(this, "", new aa(this));
    }

    protected void fillUserInfo() {
        nameView.setText(user.uname);
        String[] sexArr = getResources().getStringArray(R.array.sex_arr);
        // Sex codes 1 and 2 map to the first and second entries of sex_arr; any other code leaves
        // the row as laid out.
        if (user.sex == 1) {
            sexView.setText(sexArr[0]);
        } else if (user.sex == 2) {
            sexView.setText(sexArr[1]);
        }
        // Age is written even when it is 0, so the age row is never empty after this.
        ageView.setText(String.valueOf(user.age));
        // The code is kept for submission, and the row shows the name RegionManager finds for it.
        regionCode = user.city;
        regionName = RegionManager.getInstance(this).getRegionName(user.city);
        cityView.setText(regionName);
    }

    /**
     * Checks subjects, start date, start time, name, age and sex, but not detail, city or end
     * values. Example: two subjects, dates and times picked, name "A", age "20" and sex text equal
     * to sex_arr[0] give true; blank sex text maps to 0 and gives false.
     */
    final boolean isFormValid() {
        String name = nameView.getText().toString();
        String age = ageView.getText().toString();
        // 1 and 2 stand for the first and second entry of sex_arr, 0 for none
        int sex = sexView.getText().toString().equals(getResources()
                        .getStringArray(R.array.sex_arr)[0]) ? 1 :
                                        sexView.getText().toString().equals(
                                                        getResources()
                                                                        .getStringArray(
                                                                                        R.array.sex_arr)[1]) ?
                                                        2 : 0;
        return subjects != null && !subjects.isEmpty()
               && datePicker.getStartDate() != null && timePicker.getStartTime() != null && !TextUtils.isEmpty(name)
               &&
               !TextUtils.isEmpty(age) && sex != 0;
    }

    final void submitService() {
        String name = nameView.getText().toString();
        String age = ageView.getText().toString();
        // Same text-to-code mapping as isFormValid.
        int sex = sexView.getText().toString().equals(getResources()
                        .getStringArray(R.array.sex_arr)[0]) ? 1 :
                                        sexView.getText().toString().equals(
                                                        getResources()
                                                                        .getStringArray(
                                                                                        R.array.sex_arr)[1]) ?
                                                        2 : 0;
        // The wait dialog is hidden only by onServiceCreated or onRequestError.
        showWaitDialog();
        // The session user object is updated in memory before the request is sent.
        user.uname = name;
        user.sex = sex;
        user.age = Integer.parseInt(age);
        user.city = regionCode;

        // Start and end timestamps combine the date picker's days with the time picker's hours.
        String utcDateStart = DateUtils
                        .formatUtcDate(datePicker.getStartDate(), timePicker.getStartTime());
        String utcDateEnd = DateUtils
                        .formatUtcDate(datePicker.getEndDate(), timePicker.getEndTime());

        String timeStart = DateUtils
                        .formatUtcTime(timePicker.getStartTime());
        String timeEnd = DateUtils
                        .formatUtcTime(timePicker.getEndTime());
        Logger.t(CreateServiceActivity.class.getSimpleName()).d(
                        "create service the  utc date : %s - %s , the time : %s - %s", utcDateStart,
                        utcDateEnd,
                        timeStart, timeEnd);

        // Form values are captured before subscribing; the period list is built and createService
        // is called only when lifecycleSubject emits, that is, when a presenter is set.
        lifecycleSubject
                        .flatMap(this::buildDateTimeObservable)
                        .subscribe(list -> createService(utcDateStart, utcDateEnd, timeStart,
                                        timeEnd, name, (ArrayList) list));
    }

    /**
     * The Boolean only gates the call and is otherwise ignored; the periods come from the picked
     * day range and hour range.
     */
    private Observable buildDateTimeObservable(Boolean aBoolean) {
        return Observable.just(
                        (Object)DateUtils
                                        .buildUtcPeriods(datePicker.getStartDate(), datePicker.getEndDate(), timePicker.getStartTime(),
                                                        timePicker.getEndTime()));
    }

    /**
     * The subjectIds parameter receives the period list from buildDateTimeObservable and is sent
     * comma-joined near the end; the actual subject ids come from getSubjectIds.
     */
    final void createService(String sdate, String edate, String stime, String etime,
                    String initName,
                    ArrayList subjectIds) {
        // The token, type 2 and the form values go to the presenter, whose answer arrives in
        // onServiceCreated or onRequestError.
        presenter.createService(UserSession.getToken(getApplicationContext()), getSubjectIds(),
                        ARG_TYPE_SUBJECT,
                        sdate, edate, stime, etime, 0L, detailView.getText().toString(),
                        initName,
                        user.sex, regionCode, user.age, TextUtils.join(",", subjectIds),
                        "0");
    }

    /**
     * Joins the selected subjects' ids with commas, so ids 5 and 12 give "5,12"; no selection
     * gives an empty string.
     */
    private String getSubjectIds() {
        String subjectIds;
        if (subjects != null) {
            Long[] ids = new Long[subjects.size()];
            for (int i = 0; i < subjects.size(); i++) {
                ids[i] = subjects.get(i).id;
            }
            subjectIds = TextUtils.join(",", ids);
        } else {
            subjectIds = "";
        }
        return subjectIds;
    }

    private void initTimePicker() {
        // ab only sets the label; isFormValid and submitService read the chosen times back from
        // the picker itself.
        timePicker = new TimePickerDialog.CBuilder(this)
                        .theme(Theme.LIGHT)
                        .customView(R.layout.fragment_date_picker_dialog, false)
                        .positiveText(R.string.confrim_label)
                        .negativeText(R.string.cancel_label)
                        .dateSetListener(new ab(this)).build();
    }

    private void initDatePicker() {
        datePicker = new DatePickerDialog.CBuilder(this)
                        .theme(Theme.LIGHT)
                        .customView(R.layout.fragment_date_picker_dialog, false)
                        .positiveText(R.string.confrim_label)
                        .negativeText(R.string.cancel_label)
                        .dateSetListener(new ac(this)).build();
        // The date picker opens on the day two days after today, so on the 10th it defaults to the
        // 12th.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 2);
        datePicker.setDefaultDate(cal.getTime());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frame_subject:
                Intent subjectIntent = new Intent().setClass(this,
                                SelecedSubjectListActivity.class);
                // The current selection is passed along so the list can start from it.
                if (subjects != null) {
                    subjectIntent.putExtra("select_bean",
                                    subjects);
                }
                subjectIntent.putExtra("arg_type", ARG_TYPE_SUBJECT);
                startActivityForResult(subjectIntent, REQUEST_SUBJECTS);
                break;
            case R.id.frame_detail:
                Intent detailIntent = new Intent(this, MutiEditPropertyActivity.class);
                detailIntent
                                .putExtra("default_text",
                                                detailView.getText().toString());
                detailIntent
                                .putExtra("actionbar_title",
                                                getString(R.string.project_detail_label));
                // The detail editor caps input at 150 characters.
                detailIntent
                                .putExtra(
                                                "max_character_count",
                                                150);
                startActivityForResult(detailIntent, REQUEST_DETAIL);
                break;
            case R.id.frame_date:
                datePicker.show();
                break;
            case R.id.frame_time:
                timePicker.show();
                break;
            case R.id.frame_initiator_name:
                openEditor(getString(R.string.name_label), nameView.getText().toString(),
                                REQUEST_NAME);
                break;
            case R.id.frame_initiator_sex:
                Intent sexIntent = new Intent(this, ListDatasActivity.class);
                // The list offers the same sex_arr entries that isFormValid compares against, so a
                // picked entry can match that comparison.
                sexIntent.putExtra("datas",
                                getResources().getStringArray(R.array.sex_arr));
                sexIntent.putExtra("recentlyData", sexView.getText().toString());
                sexIntent.putExtra("actionbar_title",
                                getString(R.string.modify_sex_label));
                startActivityForResult(sexIntent, REQUEST_SEX);
                break;
            case R.id.frame_initiator_age:
                openEditor(getString(R.string.age_label), ageView.getText().toString(),
                                REQUEST_AGE);
                break;
            case R.id.frame_live_city:
                Intent regionIntent = new Intent(this, SelectRegionActivity.class);
                UserSession.getUser(this);
                // The current region code is passed as the preselection, together with country
                // code CN.
                regionIntent.putExtra(
                                "recently_region", regionCode);
                regionIntent.putExtra("country_code_param", "CN");
                startActivityForResult(regionIntent, REQUEST_CITY);
                break;
        }
    }

    private void openEditor(String title, String hint, int requestCode) {
        Intent editIntent = new Intent(this, EditPropertyActivity.class);
        editIntent.putExtra("default_text", hint);
        editIntent.putExtra("actionbar_title", title);
        // Only the age editor gets input_type 2; the name editor uses the editor's default.
        if (requestCode == REQUEST_AGE) {
            editIntent.putExtra("input_type", 2);
        }
        startActivityForResult(editIntent, requestCode);
    }

    @Override
    public void onServiceCreated(Pair<ServiceBean, String> serviceBeanStringPair) {
        // The success dialog's button, through aa, finishes the activity.
        hideWaitDialog();
        successDialog.show();
    }

    @Override
    public void onRequestError(String msg) {
        // The form stays as entered, so it can be sent again.
        hideWaitDialog();
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void setPresenter(ServiceUiCallbacks presenter) {
        this.presenter = presenter;
    }

    /** Emits true once the screen has its presenter to send through. */
    static final class w implements Observable.OnSubscribe<Boolean> {
        private final CreateStudyServiceActivity activity;

        w(CreateStudyServiceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void call(Subscriber<? super Boolean> subscriber) {
            // With no presenter, the stream completes without an item, so the flatMap in
            // submitService has nothing to map.
            if (activity.presenter != null) subscriber.onNext(true);
            subscriber.onCompleted();
        }
    }

    /** The form must be complete (see isFormValid); else the error says so. */
    static final class x implements Observable.OnSubscribe<Void> {
        private final CreateStudyServiceActivity activity;

        x(CreateStudyServiceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void call(Subscriber<? super Void> subscriber) {
            // onCompleted follows only success; on failure the error alone ends the stream.
            if (activity.isFormValid()) {
                subscriber.onNext(null);
                subscriber.onCompleted();
            } else {
                subscriber.onError(new IllegalArgumentException(activity.getString(R.string.service_form_incomplete_alert)));
            }
        }
    }

    /** The exit dialog's positive button: the form is left. */
    static final class y implements MaterialDialog.SingleButtonCallback {
        private final CreateStudyServiceActivity activity;

        y(CreateStudyServiceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            activity.finish();
        }
    }

    /** The confirm dialog's positive button: the reservation is sent. */
    static final class z implements MaterialDialog.SingleButtonCallback {
        private final CreateStudyServiceActivity activity;

        z(CreateStudyServiceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            // Dismissed before submitService shows the wait dialog.
            dialog.dismiss();
            activity.submitService();
        }
    }

    /** The success dialog's button closes the form. */
    static final class aa implements MaterialDialog.SingleButtonCallback {
        private final CreateStudyServiceActivity activity;

        aa(CreateStudyServiceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            dialog.dismiss();
            activity.finish();
        }
    }

    /** The hours chosen, shown as "start - end". */
    static final class ab extends SlideDateTimeListener {
        private final CreateStudyServiceActivity activity;

        ab(CreateStudyServiceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDateTimeSet(Date start, Date end) {
            // Only the label is set here; submitService reads the times from the picker.
            activity.timeView.setText(DateUtils.formatTime(start) + " - " + DateUtils.formatTime(end));
        }
    }

    /** The days chosen, shown as "start - end". */
    static final class ac extends SlideDateTimeListener {
        private final CreateStudyServiceActivity activity;

        ac(CreateStudyServiceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDateTimeSet(Date start, Date end) {
            // Both days use the device's short date format from DateFormat.getDateFormat.
            activity.dateView.setText(DateFormat.getDateFormat(activity).format(start) + " - "
                    + DateFormat.getDateFormat(activity).format(end));
        }
    }
}
