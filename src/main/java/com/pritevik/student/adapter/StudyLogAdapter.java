/*
 * Binds each StudyLog into a data-binding row. The adapter only hands the object to the binding,
 * which chooses and formats the texts. The list is held by reference, so the caller must notify
 * the adapter after changing it.
 */
package com.pritevik.student.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pritevik.student.databinding.AdapterConsultantStudyItemBinding;
import com.pritevik.student.online.R;
import com.zenvavex.base.bean.StudyLog;

import java.util.List;

/** The study logs (school, stage, major, date), one adapter_consultant_study_item row each. */
public class StudyLogAdapter extends RecyclerView.Adapter<StudyLogAdapter.StudyLogHolder> {
    private final List<StudyLog> studyLogs;

    public StudyLogAdapter(List<StudyLog> studyLogs) {
        this.studyLogs = studyLogs;
    }

    @Override
    public StudyLogHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // DataBindingUtil inflates with attachToRoot false because RecyclerView attaches the row
        // itself. The result is the binding type for that layout.
        return new StudyLogHolder(android.databinding.DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                R.layout.adapter_consultant_study_item, parent, false));
    }

    @Override
    public void onBindViewHolder(StudyLogHolder holder, int position) {
        holder.binding.setStudyLog(studyLogs.get(position));
        // Runs the pending binding now rather than on the next frame, so a recycled row is
        // measured and drawn with the new log's text instead of the old one.
        holder.binding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return studyLogs.size();
    }

    /**
     * Keeps the binding so onBindViewHolder can set the log without looking up views.
     */
    static final class StudyLogHolder extends RecyclerView.ViewHolder {
        final AdapterConsultantStudyItemBinding binding;

        StudyLogHolder(AdapterConsultantStudyItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
