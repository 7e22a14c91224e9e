/*
 * Shows a vertical list of study logs. The list is set up in onActivityCreated, and showStudyLogs
 * fills it by building an adapter over the logs it is given.
 */
package com.pritevik.student.ui.infor;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pritevik.student.adapter.StudyLogAdapter;
import com.pritevik.student.online.R;
import com.zenvavex.base.activity.BaseFragment;
import com.zenvavex.base.bean.StudyLog;

import java.util.List;

public class StudyUnderGoFragment extends BaseFragment {
    private RecyclerView recyclerView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_study_under_go, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // recyclerView is assigned only here, so showStudyLogs must not run before
        // onActivityCreated.
        recyclerView = (RecyclerView) findView(R.id.recyclerview_study_undergo);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayout.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

    }

    /**
     * Each call replaces the adapter with a new one over the given list; a null list keeps
     * whatever is already shown.
     */
    public void showStudyLogs(List<StudyLog> blogs){
        if(null != blogs){
            StudyLogAdapter adapter = new StudyLogAdapter(blogs);
            recyclerView.setAdapter(adapter);
        }
    }
}
