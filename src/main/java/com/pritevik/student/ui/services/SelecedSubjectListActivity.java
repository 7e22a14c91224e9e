/*
 * Lets the user pick subjects from grouped lists and hands the picks back to the calling screen.
 * The starting picks and an int type come in through the intent. The presenter supplies the groups
 * through onSubjectsLoaded or onSubjectsUpdated; each builds a new adapter over the same
 * selectedSubjects list and expands every group. Child taps toggle picks up to a limit of five,
 * and a tap on the row tagged "user" opens AddSubjectActivity, whose new subjects come back over
 * the event bus into the adapter's user group. A long press on a user-added subject offers
 * deletion through the presenter, and the confirm menu item returns the list.
 */
package com.pritevik.student.ui.services;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.pritevik.student.AmigoApplication;
import com.pritevik.student.account.UserSession;
import com.pritevik.student.adapter.SubjectListAdapter;
import com.pritevik.student.online.R;
import com.ralvarex.util.DisplayUtils;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.bean.ServiceBean;
import com.zenvavex.base.bean.ServiceSubject;
import com.pritevik.amigodata.bus.EventBus;
import com.zenvavex.base.mvp.contract.SelectSubjectView;
import com.zenvavex.base.mvp.contract.ServicePresenter;
import com.zenvavex.base.mvp.contract.SubjectDeleteView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.app.AppObservable;
import rx.android.schedulers.AndroidSchedulers;

public class SelecedSubjectListActivity extends BaseActvity implements AdapterView.OnItemLongClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, SelectSubjectView, SubjectDeleteView {


    /**
     * Intent key used in both directions: the incoming ArrayList of already chosen subjects and
     * the outgoing result list set by the confirm menu item.
     */
    public static final String SELECT_BEAN_EXTRA = "select_bean";
    /**
     * Intent key for the int type; it is read in onCreate, forwarded to AddSubjectActivity and
     * passed to every loadSubjects call.
     */
    public static final String ARG_TYPE_EXTRA = "arg_type";
    private ExpandableListView subjectList;

    private SubjectListAdapter adapter;

    private int argType;
    /**
     * Current picks, never null after onCreate; changed by child taps and by subjects arriving
     * from the event bus, and returned as the result.
     */
    private ArrayList<ServiceSubject> selectedSubjects = null;
    /**
     * Stream of subjects posted under the add-subject action; kept so onDestroy can unregister the
     * same object.
     */
    private Observable<ServiceSubject> addSubjectSubscription;
    /**
     * Subject the delete Snackbar was shown for; read when the delete request is sent and cleared
     * once onDeleteSuccess removes it from the adapter.
     */
    private ServiceSubject selectedSubject;

    @Override
    public void setCallbacks(Object listener) {
        // Throws ClassCastException if the listener is not a ServicePresenter.
        setPresenter((ServicePresenter) listener);
    }

    /**
     * Null until setCallbacks or setPresenter runs; the ready observable emits nothing while it is
     * null.
     */
    ServicePresenter presenter;
    // Emits once the activity is ready; bound to the activity lifecycle.
    private Observable<Boolean> lifecycleObservable = AppObservable.bindActivity(this, Observable.defer(() -> createObservable()));


    /**
     * Observable.defer calls this on each subscription, so every subscribe checks the presenter
     * afresh instead of reusing the answer from an earlier one.
     */
    final Observable createObservable() {
        return Observable.create(new SubjectListOnSubscribe(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_selected_service_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_back_icon);
        selectedSubjects = getIntent().getParcelableArrayListExtra(SELECT_BEAN_EXTRA);
        // Falls back to 1 when the caller sends no type.
        argType = getIntent().getIntExtra(ARG_TYPE_EXTRA, 1);
        if (selectedSubjects == null) {
            selectedSubjects = new ArrayList<ServiceSubject>();
        }
        subjectList = (ExpandableListView) findViewById(R.id.listview_service);
        View footerView = new View(this);
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                DisplayUtils.dp2px(getApplicationContext(), 48.0F)));
        // The false argument makes the 48dp spacer unselectable, so it adds empty room after the
        // last row without reacting to taps.
        subjectList.addFooterView(footerView, null, false);
        subjectList.setOnChildClickListener(this);
        subjectList.setOnGroupClickListener(this);
        subjectList.setOnItemLongClickListener(this);
        // Registered here and unregistered in onDestroy, so the screen stays in the registry for
        // its whole life.
        AmigoApplication.get(this).getViewRegistry().register(this);
        // Must run before subscribeAddSubject, which subscribes to this observable.
        addSubjectSubscription = EventBus.getInstance().register("com.zenvavex.base.add_subject_action", ServiceSubject.class);
        subscribeAddSubject();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Uses the same action string and observable object as the register call in onCreate.
        EventBus.getInstance().unregister("com.zenvavex.base.add_subject_action", addSubjectSubscription);
        AmigoApplication.get(this).getViewRegistry().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.confrim_menu) {
            Intent result = new Intent();
            result.putExtra(SELECT_BEAN_EXTRA, selectedSubjects);
            setResult(RESULT_OK, result);
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_selected_subject, menu);
        return true;
    }


    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // A child row whose text view carries the tag "user" opens AddSubjectActivity instead of
        // toggling a pick.
        if (TextUtils.equals((String) v.findViewById(android.R.id.text1).getTag(), "user")) {
            ActivityCompat.startActivity(this, new Intent(this, AddSubjectActivity.class)
                    .putExtra(ARG_TYPE_EXTRA,argType), null);
        } else {
            ServiceSubject childItem = adapter.getChildSubject(groupPosition, childPosition);
            CheckBox checkBox = (CheckBox) v.findViewById(android.support.design.R.id.checkbox);
            // The checkbox state decides the direction: a checked row is unpicked, which is always
            // allowed, and an unchecked row is picked only below the limit.
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
                selectedSubjects.remove(childItem);
            } else {
                // At most five subjects can be selected
                if (5 == selectedSubjects.size()) {
                    // Example: with five subjects already picked, tapping a sixth unchecked row
                    // shows this toast and leaves both the checkbox and the list unchanged.
                    Toast.makeText(SelecedSubjectListActivity.this,
                            R.string.select_subject_over_alert, Toast.LENGTH_SHORT).show();
                } else {
                    selectedSubjects.add(childItem);
                    checkBox.setChecked(true);
                }
            }
        }
        // Returning true marks every child tap as handled.
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true consumes group taps, so the ExpandableListView never collapses the groups
        // expanded after loading.
        return true;
    }

    private void subscribeAddSubject() {

        // Events are handled on the main thread because addSubject changes adapter data and
        // notifies the list.
        addSubjectSubscription.observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::addSubject);
    }

    private void addSubject(ServiceSubject serviceSubject) {
        // New subjects go into the adapter's user group; nothing happens if the event carries null
        // or the adapter has no such group.
        ServiceBean students = adapter.getUserGroup();
        if (serviceSubject != null && students != null) {
            // The group's topics list is created on its first added subject.
            if (students.topics == null) {
                students.topics = new ArrayList<ServiceSubject>();
            }
            students.topics.add(serviceSubject);
            // A new subject is auto-picked only while fewer than five are picked; at five it is
            // shown in the group but not added to the picks.
            if (selectedSubjects.size() < 5) {
                selectedSubjects.add(serviceSubject);
            }
            adapter.notifyDataSetChanged();
            // After the local change, subjects are requested again with the flag true; the answer
            // arrives through the presenter's callbacks.
            presenter.loadSubjects(UserSession.getToken(getApplicationContext()), argType,true);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {


        // Long presses on the row tagged "user" are ignored; for other rows the flat list position
        // is mapped to its item.
        if (!TextUtils.equals((String) view.findViewById(android.R.id.text1).getTag(), "user")) {
            Object subjectObj = subjectList.getItemAtPosition(position);
            // Rows whose item is not a ServiceSubject are ignored.
            if (subjectObj instanceof ServiceSubject) {
                ServiceSubject longPressed = (ServiceSubject) subjectObj;

                // Only subjects added by the user can be deleted
                if (TextUtils.equals(longPressed.desc, "user")) {
                    selectedSubject = longPressed;
                    // The Snackbar stays for 10000 ms; its delete action sends the request only
                    // when a presenter is set.
                    Snackbar.make(subjectList, getString(R.string.delete_the_subject_alert), 10000)
                            .setAction(R.string.delete_label, this::reloadFromView).show();
                }
            }
        }

        // True consumes the long press, so it is not also delivered as a child click.
        return true;
    }


    private void reloadFromView(View view) {
        // The delete runs only if the ready observable emits, which needs a presenter.
        lifecycleObservable.subscribe(ready -> deleteSelectedSubject(view, ready));
    }

    final void deleteSelectedSubject(View view, Boolean ready) {
        // The wait dialog is hidden again by onDeleteSuccess or showError.
        showWaitDialog();
        presenter.deleteSubject(UserSession.getToken(view.getContext().getApplicationContext()), selectedSubject.id);
    }

    @Override
    public void onDeleteSuccess(String message) {
        hideWaitDialog();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        // The adapter entry is removed only when a subject was stored by the long press.
        if (selectedSubject != null) {
            adapter.removeSubject(selectedSubject);
            selectedSubject = null;
        }
    }

    @Override
    public void showError(String errorMsg) {
        hideWaitDialog();
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
    }

    public void setPresenter(ServicePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isModal() {
        return false;
    }

    @Override
    public void onSubjectsLoaded(List<ServiceBean> topics) {
        if (topics != null) {
            // Each load replaces the adapter and passes it the current picks list, then expands
            // all groups so every subject is visible.
            adapter = new SubjectListAdapter(this, topics, selectedSubjects);
            subjectList.setAdapter(adapter);
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                subjectList.expandGroup(i);
            }
        } else {

            // A null result requests subjects again with the flag false, once a presenter is set.
            lifecycleObservable.subscribe(this::refreshSubjects);
        }

    }

    private void refreshSubjects(Boolean isRefreshing) {
        presenter.loadSubjects(UserSession.getToken(getApplicationContext()), argType,false);
    }

    @Override
    public void onSubjectsUpdated(List<ServiceBean> topics) {
        // Unlike onSubjectsLoaded, a null list here leaves the current adapter in place and
        // requests nothing.
        if (topics != null) {
            adapter = new SubjectListAdapter(this, topics, selectedSubjects);
            subjectList.setAdapter(adapter);
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                subjectList.expandGroup(i);
            }
        }
    }

    @Override
    public int getArgType() {
        return argType;
    }

    /** Emits true once the screen has its presenter. */
    static final class SubjectListOnSubscribe implements Observable.OnSubscribe<Boolean> {
        private final SelecedSubjectListActivity activity;

        SubjectListOnSubscribe(SelecedSubjectListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void call(Subscriber<? super Boolean> subscriber) {
            // Without a presenter it completes without emitting, so subscribers' actions are
            // skipped.
            if (activity.presenter != null) subscriber.onNext(true);
            subscriber.onCompleted();
        }
    }
}
