/*
 * Shows an update prompt whose text, mode and download URL are set through the setters before the
 * dialog is built. Confirming queues a DownloadManager request for the URL and stores its download
 * id in shared preferences. Mode 0 adds a dismiss button, while mode 1 has none and finishes the
 * host activity when the dialog is cancelled.
 */
package com.zenvavex.base.activity;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.ralvarex.preference.SharedPreferenceHelper;
import com.zenvavex.base.AppResourceIds;
import com.zenvavex.base.common.PerefenceKey;

public class UpdateAlertDialogFragment extends DialogFragment {
    private String message;
    private String title;
    private int mode;
    String version;
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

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
                .title(title)
                .content(TextUtils.isEmpty(message) ? getString(AppResourceIds.Strings.update_app_message_text) : message)
                .positiveText(AppResourceIds.Strings.confrim_label).onPositive(new UpdateDialogCallback(this));
        // Only mode 0 gets the second button, so mode 1 and any other value show the confirm
        // button alone.
        if(mode == 0){
            builder.negativeText(AppResourceIds.Strings.i_know_alert);
        }
        return builder.build();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // In mode 1, cancelling the dialog also closes the host activity. Other modes only run the
        // superclass handling.
        if(mode == 1){
            getActivity().finish();
        }
    }

    /** Confirming downloads the new version; PushReceiver installs it when the download completes. */
    static final class UpdateDialogCallback implements MaterialDialog.SingleButtonCallback {
        private final UpdateAlertDialogFragment fragment;

        UpdateDialogCallback(UpdateAlertDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            // With a null or empty URL, nothing is queued or stored.
            if (TextUtils.isEmpty(fragment.url)) return;
            Context context = fragment.getActivity().getApplicationContext();
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fragment.url))
                    .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "update.apk");
            long id = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            // Stores the id returned by enqueue under the update_download_id key in the
            // app_system_preference file, and a later confirm overwrites it with the new id.
            SharedPreferenceHelper.getInstance(context, "app_system_preference").putLong(PerefenceKey.update_download_id.name(), id);
        }
    }
}
