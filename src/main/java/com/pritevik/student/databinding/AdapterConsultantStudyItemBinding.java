/*
 * Holds one StudyLog and writes it into three text views when the binding runs. setStudyLog only
 * stores it and asks for a rebind, which is why StudyLogAdapter calls executePendingBindings
 * straight after.
 */
package com.pritevik.student.databinding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

import com.pritevik.student.online.R;
import com.zenvavex.base.bean.StudyLog;

/** Binding of adapter_consultant_study_item: one study log (school, stage and major, date). */
public class AdapterConsultantStudyItemBinding extends ViewDataBinding {
    public final View root;
    private final TextView school;
    private final TextView major;
    private final TextView date;
    private StudyLog studyLog;

    public AdapterConsultantStudyItemBinding(View root) {
        super(root);
        this.root = root;
        school = (TextView) root.findViewById(R.id.textview_school);
        major = (TextView) root.findViewById(R.id.textview_major);
        date = (TextView) root.findViewById(R.id.textview_date);
    }

    public void setStudyLog(StudyLog studyLog) {
        this.studyLog = studyLog;
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        if (studyLog == null) return;
        // school_cname is shown unless it is null or empty, in which case school_ename is shown.
        school.setText(studyLog.school_cname == null || studyLog.school_cname.isEmpty() ? studyLog.school_ename : studyLog.school_cname);
        major.setText(join(studyLog.stage, studyLog.major));
        date.setText(studyLog.cdate);
    }

    private static String join(String first, String second) {
        // For example, ("Master", "CS") gives "Master · CS", ("", "CS") gives "CS", ("Master",
        // null) gives "Master", and two nulls give an empty string.
        if (first == null || first.isEmpty()) return second == null ? "" : second;
        return second == null || second.isEmpty() ? first : first + " · " + second;
    }
}
