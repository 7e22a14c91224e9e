package com.zenvavex.base.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.zenvavex.base.AppResourceIds;

/**
 * onCreateDialog reads the fields only when it builds the dialog, so the setters must run before
 * it is shown. The fields are not saved, so a recreated fragment has mode 0 and no title.
 */
public class UpdateAlertDialogFragment extends DialogFragment {
    private String message;
    private String title;
    private int mode;
    String version;

    public void setVersion(String version) {
        this.version = version;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.theme(Theme.LIGHT)
                .a(title)
                .b(TextUtils.isEmpty(message) ? getString(AppResourceIds.Strings.update_app_message_text) : message)
                .o(AppResourceIds.Strings.confrim_label).a(new UpdateDialogCallback(this));
        // Mode 0 adds the second button; with mode 1, cancelling the dialog finishes the host
        // activity.
        if(mode == 0){
            builder.w(AppResourceIds.Strings.i_know_alert);
        }
        return builder.i();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if(mode == 1){
            getActivity().finish();
        }
    }


}
