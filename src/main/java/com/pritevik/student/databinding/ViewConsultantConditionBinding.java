/*
 * Finds the consultant-filter menu's views once, by id, in the inflated root: the school and major
 * tabs, the option list, the all option and the close and confirm buttons. Only the tabs and the
 * list are cast to concrete types; the other three stay plain Views.
 */
package com.pritevik.student.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pritevik.student.online.R;

/** Binding of menu_select_group_consultant_condition (root: ConsultantConditionViewContainer). */
public class ViewConsultantConditionBinding extends ViewDataBinding {
    public final View allOption;
    public final View closeButton;
    public final View confirmButton;
    public final TextView majorTab;
    public final RecyclerView recyclerView;
    public final TextView schoolTab;

    public ViewConsultantConditionBinding(View root) {
        super(root);
        allOption = root.findViewById(R.id.all_option);
        closeButton = root.findViewById(R.id.close_button);
        confirmButton = root.findViewById(R.id.confirm_button);
        majorTab = (TextView) root.findViewById(R.id.major_tab);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        schoolTab = (TextView) root.findViewById(R.id.school_tab);
    }
}
