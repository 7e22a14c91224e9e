package com.pritevik.student.adapter;

import com.zenvavex.base.bean.User;

import java.util.List;

/** The followed consultants, in the consultant list's rows; a tap goes to the listener. */
public class ConsultantListAdapter extends ConsultantAdapter {

    public ConsultantListAdapter(List<User> consultants) {
        super(consultants);
    }
}
