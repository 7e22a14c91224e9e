/*
 * A fragment that shows a consultant's profile details and three score values in text views. The
 * views are looked up in onActivityCreated, so showUser, refresh and showScores work only after
 * that point. refresh simply forwards to showUser.
 */
package com.pritevik.student.ui.infor;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritevik.student.online.R;
import com.zenvavex.base.activity.BaseFragment;
import com.zenvavex.base.bean.User;
import com.zenvavex.base.infor.CustomTagHandler;

public class InforDetailFragment extends BaseFragment {
    private TextView serviceGradeView;
    private TextView serviceAttitudeView;
    private TextView respondSpeedView;
    private TextView noteView;
    private TextView liveUsaTimeView;
    private TextView specialityView;
    private TextView degreeView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_infor_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // All seven view fields stay null until this method has run.
        specialityView = (TextView) findView(R.id.textview_speciality);
        degreeView = (TextView) findView(R.id.textview_degree);
        liveUsaTimeView = (TextView) findView(R.id.textview_live_usa_time);
        noteView = (TextView) findView(R.id.textview_note);
        serviceGradeView = (TextView) findView(R.id.textview_service_grade);
        serviceAttitudeView = (TextView) findView(R.id.textview_service_attitude);
        respondSpeedView = (TextView) findView(R.id.textview_respond_speed);
    }

    public void showUser(User consultant) {
        if(consultant != null) {
            // Degree and speciality keep their previous text when stage or major is missing.
            if(consultant.stage != null) {
                degreeView.setText(consultant.stage.cname);
            }

            if(consultant.major != null){
                specialityView.setText(consultant.major.cname);
            }
            // amdate_len is formatted into the live_usa_time string resource.
            liveUsaTimeView.setText(getString(R.string.live_usa_time, consultant.amdate_len));
            // The note is HTML, and CustomTagHandler receives any tags the standard parser does
            // not handle itself.
            noteView.setText(Html.fromHtml(consultant.content, null, new CustomTagHandler(getActivity())));
        }
    }

    public void refresh(User user){
        showUser(user);
    }

    public void showScores(float serviceGrade, float serviceAttitude, float respondSpeed) {
        // String.valueOf prints the float as it is, so 4.5f shows as 4.5 and 5f as 5.0.
        serviceGradeView.setText(String.valueOf(serviceGrade));
        serviceAttitudeView.setText(String.valueOf(serviceAttitude));
        respondSpeedView.setText(String.valueOf(respondSpeed));
    }
}
