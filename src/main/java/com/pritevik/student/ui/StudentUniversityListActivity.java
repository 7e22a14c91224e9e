/*
 * Lets the user pick a university and returns the pick to the caller. The current choice arrives
 * under RESULT_EXTRA and is shown checked. A tapped item goes back under the same key with
 * RESULT_OK. Data comes through showUniversities; when that gives null, a tap on the state view
 * while it is EMPTY calls presenter.loadUniversities, whose result lands in onUniversitiesLoaded.
 */
package com.pritevik.student.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pritevik.student.AmigoApplication;
import com.pritevik.student.online.R;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.adapter.UniversityAdapter;
import com.zenvavex.base.bean.University;
import com.zenvavex.base.mvp.account.AccountPresenter;
import com.zenvavex.base.presenter.account.UniversityListUi;
import com.zenvavex.base.view.MultiStateView;

import java.util.List;

import rx.Observable;
import rx.android.app.AppObservable;
import rx.Subscriber;

/**
 * Attaches to the account controller only between resume and pause, like the sign-up screen.
 */
public class StudentUniversityListActivity extends BaseActvity implements AdapterView.OnItemClickListener, UniversityListUi {

    private ListView universityList;
    private UniversityAdapter universityAdapter;
    public static final String RESULT_EXTRA = "result_university";
    private University selectedUniversity;
    private MultiStateView stateView;
    AccountPresenter presenter;

    @Override
    public void setCallbacks(Object callbacks) {
        setPresenter((AccountPresenter) callbacks);
    }

    /**
     * Sets the empty-state image and text when subscribed. It emits true only for taps made while
     * the state view shows EMPTY, and never completes.
     */
    final Observable<Boolean> buildObservable() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                stateView.setEmptyImageRes(R.drawable.ic_retry_loading);
                stateView.setEmptyText(R.string.empty_error_text);
                stateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!subscriber.isUnsubscribed() && stateView.getViewState() == MultiStateView.ViewState.EMPTY) {
                            subscriber.onNext(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Deferred, so stateView must be set in onCreate before the first subscription.
     */
    protected Observable<Boolean> actionObservable = AppObservable.bindActivity(this, Observable.defer(this::buildObservable));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_university_list);
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.princeton_university_label);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_back_icon);
        stateView = (MultiStateView) findViewById(R.id.multi_state_view);
        // Null when the caller passed no selection; indexOf then finds no match unless the list
        // holds a null.
        selectedUniversity = getIntent().getParcelableExtra(RESULT_EXTRA);
        universityList = (ListView) findViewById(R.id.listview_university);
        universityList.setOnItemClickListener(this);
        // Single-choice mode is what lets setItemChecked highlight just one row.
        universityList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

        }
        // Home goes back but still returns the superclass result rather than true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean isModal() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // setResult must come before onBackPressed, which finishes the activity, or the caller
        // gets no data.
        University university = universityAdapter.getItem(position);
        Intent result = new Intent();
        result.putExtra(RESULT_EXTRA, university);
        setResult(RESULT_OK, result);
        onBackPressed();
    }

    private void loadUniversities() {
        // Each call subscribes again, and defer re-runs buildObservable, which replaces the state
        // view's click listener. Only the newest subscription then receives retry taps.
        actionObservable.subscribe(this::reloadUniversities, Throwable::printStackTrace);
    }

    private void reloadUniversities(Boolean reload) {
        // onUniversitiesLoaded or onError closes this dialog.
        showWaitDialog();
        presenter.loadUniversities();
    }

    @Override
    public void onUniversitiesLoaded(List<University> universities) {
        hideWaitDialog();
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        if(universities != null) {
            universityAdapter = new UniversityAdapter(universities, this);
            universityList.setAdapter(universityAdapter);
            // indexOf relies on University.equals and yields -1 when the previous choice is not in
            // the list.
            int index = universities.indexOf(selectedUniversity);
            universityList.setItemChecked(index, true);
        }
    }

    @Override
    public void showUniversities(List<University> universities) {
        if(universities == null) {
            loadUniversities();
        } else {
            // The same display steps as onUniversitiesLoaded, without closing a dialog, because no
            // request was made.
            stateView.setViewState(MultiStateView.ViewState.CONTENT);
            universityAdapter = new UniversityAdapter(universities, this);
            universityList.setAdapter(universityAdapter);
            int index = universities.indexOf(selectedUniversity);
            universityList.setItemChecked(index, true);
        }
    }

    @Override
    public void onError(String error) {
        // Only closes the dialog; the view state and list stay as they were.
        hideWaitDialog();
    }


    public void setPresenter(AccountPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AmigoApplication.get(this).getAccountController().attachUi(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AmigoApplication.get(this).getAccountController().detachUi(this);
    }

}
