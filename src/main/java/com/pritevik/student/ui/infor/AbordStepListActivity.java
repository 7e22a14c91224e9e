/*
 * Lets the user pick one study step from a list, marks the step received in the starting intent as
 * checked, and returns the chosen step to the caller as an activity result. The activity attaches
 * to the application's user presenter in onCreate and detaches in onDestroy. While attached, the
 * presenter delivers the list through showStepList, which builds the adapter that onItemClick
 * later reads from. The same extra key carries the current step in and the chosen step back out.
 */
package com.pritevik.student.ui.infor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pritevik.student.AmigoApplication;
import com.pritevik.student.adapter.StudyStepAdapter;
import com.pritevik.student.online.R;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.bean.StudyStep;
import com.zenvavex.base.presenter.user.StudyStepListView;
import com.zenvavex.base.presenter.user.UserPresenter;
import com.zenvavex.base.view.MultiStateView;

import java.util.List;

public class AbordStepListActivity extends BaseActvity implements AdapterView.OnItemClickListener, StudyStepListView {
    public static final String ABORD_STEP_KEY = "result_abord_step";
    private ListView listView;
    private StudyStepAdapter adapter;
    private MultiStateView stateView;
    /**
     * Step the caller had selected. It is null when the intent carried none, and it is only used
     * to find which row to check.
     */
    private StudyStep studyStep;

    @Override
    public void setCallbacks(Object o) {
        setPresenter((UserPresenter)o);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_study_step_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.abord_step_label);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_back_icon);

        stateView = (MultiStateView) findViewById(R.id.multi_state_view);
        studyStep = getIntent().getParcelableExtra(ABORD_STEP_KEY);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        // Single choice mode is what lets setItemChecked highlight just one row at a time.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Attaching comes last so that the list view and studyStep are ready before the presenter
        // can call back.
        AmigoApplication.get(this).getUserPresenter().attachView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AmigoApplication.get(this).getUserPresenter().detachView(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter is only non-null once a list has been shown, and before that the ListView
        // has no rows to click.
        StudyStep studyStep = adapter.getItem(position);
        Intent intent = new Intent();
        intent.putExtra(ABORD_STEP_KEY, studyStep);
        // The result has to be set before onBackPressed finishes the activity, or the caller
        // receives no data.
        setResult(Activity.RESULT_OK, intent);
        onBackPressed();
    }

    public void showSteps(List<StudyStep> steps) {
        hideWaitDialog();
        if(steps != null) {
            adapter = new StudyStepAdapter(steps, this);
            listView.setAdapter(adapter);
            // indexOf compares with equals, and it yields -1 when studyStep is null or not among
            // these steps.
            listView.setItemChecked(steps.indexOf(studyStep), true);
        }

    }

    @Override
    public void showStepList(List<StudyStep> studyStepList) {
        // The content state is shown even for a null list, in which case the previous adapter
        // stays in place.
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        if(studyStepList != null) {
            adapter = new StudyStepAdapter(studyStepList, this);
            listView.setAdapter(adapter);
            // With steps A, B and C and the incoming step equal to B, row 1 is checked.
            listView.setItemChecked(studyStepList.indexOf(studyStep), true);
        }
    }

    public void setPresenter(UserPresenter presenter) {

    }

    @Override
    public void onError(String message) {
        // A failed load switches to the empty state and shows the message as a short toast.
        stateView.setViewState(MultiStateView.ViewState.EMPTY);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isModal() {
        return false;
    }
}
