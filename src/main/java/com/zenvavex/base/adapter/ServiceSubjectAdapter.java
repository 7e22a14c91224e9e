/*
 * Feeds a ListView with ServiceSubject rows through a recycled RowHolder from RowHolder.of. Each
 * row shows the subject's name as its title and its plan names, one per line, as its description,
 * while time and status stay hidden.
 */
package com.zenvavex.base.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenvavex.base.bean.ServiceSubject;
import com.zenvavex.base.bean.ServiceSubjectPlan;

import java.util.ArrayList;
import java.util.List;

/** The subjects of a service (an order's or a quotation's topics): each subject with its plans. */
public class ServiceSubjectAdapter extends BaseAdapter {

    private final List<ServiceSubject> subjects;

    public ServiceSubjectAdapter(List<ServiceSubject> subjects, Context context) {
        this.subjects = subjects;
    }

    @Override
    public int getCount() {
        return subjects.size();
    }

    @Override
    public ServiceSubject getItem(int position) {
        return subjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Gives the subject's own id rather than its position.
        return subjects.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceSubject subject = subjects.get(position);
        // With null or empty plans the joined text is empty, so RowHolder hides the description;
        // plans named A and B give "A\nB", shown on two lines.
        List<String> plans = new ArrayList<>();
        if (subject.plans != null) {
            for (ServiceSubjectPlan plan : subject.plans) plans.add(plan.name);
        }
        return RowHolder.of(convertView, parent).bind(subject.name, TextUtils.join("\n", plans), null, null).itemView;
    }
}
