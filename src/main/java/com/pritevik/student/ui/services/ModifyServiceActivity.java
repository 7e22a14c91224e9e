/*
 * Reopens the general service form with the values of a previous reservation, passed in under
 * retry_service_bean, so it can be sent again. The reservation is read before super.onCreate, and
 * the activity then swaps in its own success dialog. bindUser adds the reservation's school,
 * topics and notes on top of what the parent binds.
 */
package com.pritevik.student.ui.services;

import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pritevik.student.online.R;
import com.zenvavex.base.bean.ReservationService;
import com.pritevik.student.account.UserSession;

import java.util.ArrayList;

import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;

public class ModifyServiceActivity extends CreateServiceActivity {

    public static final String EXTRA_RETRY_SERVICE_BEAN = "retry_service_bean";
    private ReservationService retryService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the reservation is already set for anything that creation
        // runs, such as bindUser.
        retryService = getIntent().getParcelableExtra(EXTRA_RETRY_SERVICE_BEAN);
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so this dialog is the one left in successDialog; ad
        // closes the form on either button.
        successDialog = new MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .content(R.string.push_service_success_text)
                .positiveText(R.string.push_service_success_dialog_positive)
                .negativeText(R.string.push_service_confrim_dialog_negative)
                .onAny(new ad(this))
                .build();
    }

    @Override
    protected void bindUser() {
        super.bindUser();
        if (retryService != null) {
            universityView.setText(UserSession.getUniversityName(getApplicationContext(),retryService.school));
            // The school becomes the view's tag only when present, so a null school leaves any
            // earlier tag in place.
            if(retryService.school != null){
                universityView.setTag(retryService.school);
            }
            // Topics replace the selection, but the count label is set only for a non-empty list.
            selectedSubjects = (ArrayList) retryService.topics;
            if (selectedSubjects != null && !selectedSubjects.isEmpty()) {
                subjectView.setText(getString(R.string.selected_subject_count_label,
                        selectedSubjects.size()));
            }
            detailView.setText(retryService.notes);
        }
    }


    /** Either button of the success dialog closes the form. */
    static final class ad implements MaterialDialog.SingleButtonCallback {
        private final ModifyServiceActivity activity;

        ad(ModifyServiceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            dialog.dismiss();
            activity.finish();
        }
    }
}
