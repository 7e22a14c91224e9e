/*
 * Builds light-themed MaterialDialogs from two private templates: confirm, a message whose
 * positive button runs the callback, and shareList, a titled list of share targets whose tap
 * reports its index. The public methods choose the message or target array, and two of them supply
 * their own share callback. Every method returns an unshown dialog; the caller calls show.
 */
package com.pritevik.student.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pritevik.student.account.UserSession;
import com.pritevik.student.dialogs.AccountHelper;
import com.pritevik.student.online.R;

/**
 * The old screens' dialogs. The confirmations call back on their positive button; the share
 * lists call back with the chosen target (0 WeChat friend, 1 WeChat moments, 2 SMS where
 * offered). Each is built, not shown.
 */
public final class DialogHelper {

    /**
     * Only static factories are offered, so the class is never instantiated.
     */
    private DialogHelper() {
    }

    /**
     * The confirmation factories differ only in their message string; the cancel button gets no
     * callback of its own.
     */
    public static MaterialDialog createComplaintConfirmDialog(Context context, MaterialDialog.SingleButtonCallback callback) {
        return confirm(context, R.string.dialog_complaint_confirm, callback);
    }

    public static MaterialDialog createExitDialog(Context context, MaterialDialog.SingleButtonCallback callback) {
        return confirm(context, R.string.dialog_exit_edit, callback);
    }

    public static MaterialDialog createConfirmDialog(Context context, MaterialDialog.SingleButtonCallback callback) {
        return confirm(context, R.string.dialog_submit_confirm, callback);
    }

    public static MaterialDialog createCancelDialog(Context context, MaterialDialog.SingleButtonCallback callback) {
        return confirm(context, R.string.dialog_cancel_service, callback);
    }

    public static MaterialDialog createChoiceDialog(Context context, MaterialDialog.SingleButtonCallback callback) {
        return confirm(context, R.string.dialog_choose_plan, callback);
    }

    public static MaterialDialog createSharePromptDialog(Context context, MaterialDialog.SingleButtonCallback callback) {
        return confirm(context, R.string.dialog_share_prompt, callback);
    }

    /** Tells that the service was sent to name (the consultant; may be ""). */
    public static MaterialDialog createSuccessDialog(Context context, String name, MaterialDialog.SingleButtonCallback callback) {
        // Unlike confirm, there is no cancel button and cancelable(false) ignores Back and outside
        // taps, so the positive button is the only way out.
        return new MaterialDialog.Builder(context).theme(Theme.LIGHT)
                .content(context.getString(R.string.dialog_service_sent, name))
                .positiveText(R.string.confrim_label).onPositive(callback).cancelable(false).build();
    }

    /** A wait dialog while the consultant loads; cancelling it tells the listener. */
    public static MaterialDialog buildConsultantDialog(Context context, DialogInterface.OnCancelListener listener) {
        // progress(true, 0) makes an indeterminate spinner with no buttons; it stays cancelable,
        // so Back dismisses it and calls listener, telling the caller the wait was abandoned.
        return new MaterialDialog.Builder(context).theme(Theme.LIGHT).content(R.string.please_wait)
                .progress(true, 0).cancelListener(listener).build();
    }

    /** Shares the app's page to WeChat friends or moments. */
    public static MaterialDialog createDialog(Context context) {
        // The callback uses only which: 1 shares to moments, any other index to a friend. Title,
        // content and link all come from string resources.
        return shareList(context, R.array.share_targets, (dialog, view, which, text) ->
                AccountHelper.INSTANCE.shareImageToWeChat(context, "", context.getString(R.string.share_title),
                        context.getString(R.string.share_content), context.getString(R.string.share_url), which == 1));
    }

    public static MaterialDialog createDialog(Context context, MaterialDialog.ListCallback callback) {
        return shareList(context, R.array.share_targets, callback);
    }

    public static MaterialDialog createArticleDialog(Context context, MaterialDialog.ListCallback callback) {
        return shareList(context, R.array.share_targets, callback);
    }

    public static MaterialDialog createShareListDialog(Context context, MaterialDialog.ListCallback callback) {
        // Uses the target array with the SMS entry, index 2, so its callback must handle three
        // indexes.
        return shareList(context, R.array.share_targets_sms, callback);
    }

    /** Shares the web page (title, content, the share URL, avatar as thumbnail) to WeChat. */
    public static MaterialDialog createShareDialog(Context context, Bitmap avatar, String title, String content) {
        // avatar becomes the page's thumbnail; which == 1 again selects moments, and the link is
        // always the share_url resource.
        return shareList(context, R.array.share_targets, (dialog, view, which, text) ->
                UserSession.shareWebPage(context, avatar, title, content, context.getString(R.string.share_url), which == 1));
    }

    private static MaterialDialog confirm(Context context, int content, MaterialDialog.SingleButtonCallback callback) {
        return new MaterialDialog.Builder(context).theme(Theme.LIGHT).content(content)
                .positiveText(R.string.confrim_label).negativeText(R.string.cancel)
                .onPositive(callback).build();
    }

    private static MaterialDialog shareList(Context context, int targets, MaterialDialog.ListCallback callback) {
        // items loads the string-array resource, and itemsCallback reports the tapped index and
        // its text; the list has no buttons.
        return new MaterialDialog.Builder(context).theme(Theme.LIGHT).title(R.string.share_to)
                .items(targets).itemsCallback(callback).build();
    }
}
