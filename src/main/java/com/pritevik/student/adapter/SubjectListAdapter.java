package com.pritevik.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pritevik.student.online.R;
import com.zenvavex.base.bean.ServiceBean;
import com.zenvavex.base.bean.ServiceSubject;

import java.util.List;

/**
 * The subjects to choose from, in groups (a service each, its topics the subjects), with a check
 * box on each subject that is among the selected ones. The user's own group (desc "user") ends
 * with a row to add a subject: its text view is tagged "user" and it holds no subject.
 */
public class SubjectListAdapter extends BaseExpandableListAdapter {

    public static final String USER = "user";
    private final Context context;
    private final List<ServiceBean> groups;
    private final List<ServiceSubject> selected;

    public SubjectListAdapter(Context context, List<ServiceBean> groups, List<ServiceSubject> selected) {
        this.context = context;
        this.groups = groups;
        this.selected = selected;
    }

    /** The group that holds the subjects the user added, or null. */
    public ServiceBean getUserGroup() {
        for (ServiceBean group : groups) {
            if (USER.equals(group.desc)) return group;
        }
        return null;
    }

    public ServiceSubject getChildSubject(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition);
    }

    /** Takes a subject out of its group (and out of the selection). */
    public void removeSubject(ServiceSubject subject) {
        for (ServiceBean group : groups) {
            if (group.topics != null) group.topics.remove(subject);
        }
        selected.remove(subject);
        notifyDataSetChanged();
    }

    private boolean isUserGroup(int groupPosition) {
        return USER.equals(groups.get(groupPosition).desc);
    }

    private int subjectCount(int groupPosition) {
        List<ServiceSubject> topics = groups.get(groupPosition).topics;
        return topics == null ? 0 : topics.size();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return subjectCount(groupPosition) + (isUserGroup(groupPosition) ? 1 : 0);
    }

    @Override
    public ServiceBean getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    /** The subject of the row; null for the add row. */
    @Override
    public ServiceSubject getChild(int groupPosition, int childPosition) {
        return childPosition < subjectCount(groupPosition) ? groups.get(groupPosition).topics.get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groups.get(groupPosition).id;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        ServiceSubject subject = getChild(groupPosition, childPosition);
        return subject == null ? -1 : subject.id;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(groups.get(groupPosition).name);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.adapter_subject_child_item, parent, false);
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        ServiceSubject subject = getChild(groupPosition, childPosition);
        if (subject == null) {
            text.setText(R.string.add_subject_label);
            text.setTag(USER);
            checkBox.setVisibility(View.GONE);
        } else {
            text.setText(subject.name);
            text.setTag(null);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(selected.contains(subject));
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
