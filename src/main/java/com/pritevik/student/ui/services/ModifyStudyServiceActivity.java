package com.pritevik.student.ui.services;

import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pritevik.student.online.R;
import com.zenvavex.base.bean.ReservationService;

import java.util.ArrayList;

public class ModifyStudyServiceActivity extends CreateStudyServiceActivity {

    public static final String EXTRA_RETRY_SERVICE_BEAN = "retry_service_bean";
    private ReservationService retryService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        retryService = getIntent().getParcelableExtra(EXTRA_RETRY_SERVICE_BEAN);
        super.onCreate(savedInstanceState);
        successDialog = new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .g(R.string.push_service_success_text)
                .o(R.string.push_service_success_dialog_positive)
                .w(R.string.push_service_confrim_dialog_negative)
                .a(new ae(this))
                .i();
    }

    @Override
    protected void fillUserInfo() {
        super.fillUserInfo();
        if (retryService != null) {
            subjects = (ArrayList) retryService.topics;
            if (subjects != null && !subjects.isEmpty()) {
                subjectView.setText(getString(R.string.selected_subject_count_label,
                        subjects.size()));
            }
            detailView.setText(retryService.notes);
        }
    }
}
