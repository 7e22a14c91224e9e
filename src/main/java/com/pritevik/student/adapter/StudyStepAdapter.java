/*
 * A BaseAdapter over the caller's list of StudyStep objects. Item ids come from each step's id,
 * and each row is the platform single-choice layout, whose root view is itself the text view.
 */
package com.pritevik.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvavex.base.bean.StudyStep;

import java.util.List;

/** The study steps as single-choice rows (the list marks the checked one): each shows its Chinese name. */
public class StudyStepAdapter extends BaseAdapter {
    private final List<StudyStep> steps;
    private final Context context;

    public StudyStepAdapter(List<StudyStep> steps, Context context) {
        this.steps = steps;
        this.context = context;
    }

    @Override
    public int getCount() {
        return steps.size();
    }

    @Override
    public StudyStep getItem(int position) {
        return steps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The step's own id is the item id, so id-based lookups on the list give step ids rather
        // than positions.
        return steps.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused when given. The TextView cast relies on
        // simple_list_item_single_choice having a text view as its root, so any layout put here
        // needs the same shape.
        View view = convertView != null ? convertView : LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        ((TextView) view).setText(steps.get(position).cname);
        return view;
    }
}
