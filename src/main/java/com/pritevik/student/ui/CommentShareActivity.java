/*
 * Offers to share an order received under ORDER_EXTRA. onCreate starts loading the order's c_user
 * head image into shareImage and builds two dialogs: a prompt, shown on every resume, whose
 * positive button opens a list of share targets. Picking a list item either shares a web page with
 * the matching title and the loaded image or opens the SMS composer, then closes the dialog and
 * finishes the activity. No layout is set; only the dialogs appear.
 */
package com.pritevik.student.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pritevik.student.online.R;
import com.pritevik.student.ui.dialog.DialogHelper;
import com.pritevik.student.account.UserSession;
import com.zenvavex.base.bean.Order;

public class CommentShareActivity extends Activity {
    public static final String ORDER_EXTRA = "arg_order_bean";
    private MaterialDialog shareDialog;
    Bitmap shareImage;
    private Order order;
    MaterialDialog titleDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        order = getIntent().getParcelableExtra(ORDER_EXTRA);
        // The extra must hold an Order with a c_user; with no head image, shareImage stays null.
        if(order.c_user.headimg != null) {
            // Asks Glide for a 150 x 150 bitmap, with the default head picture on failure; the
            // result arrives later through HeadImageTarget.
            Glide.with(this).load(order.c_user.headimg.thumb).asBitmap().error(R.mipmap.default_user_head_pic).override(150, 150)
                    .into(new HeadImageTarget(this));
        }
        shareDialog = DialogHelper.createSharePromptDialog(this, new SharePromptCallback(this));
        // sex 1 picks the boy title; any other value picks the girl title.
        String shareTitle = order.c_user.sex == 1 ? getString(R.string.order_share_boy_title): getString(R.string.order_share_gril_title);
       // The lambda captures shareTitle, which onShareItemSelected needs but the dialog callback
       // does not carry.
       titleDialog = DialogHelper.createShareListDialog(this, (dialog, view, which, text) -> onShareItemSelected(shareTitle, dialog, view, which, text));
    }


    final void onShareItemSelected (String shareTitle, MaterialDialog dialog, View view, int which, CharSequence text) {
        // Items 0 and 1 both share the web page and differ only in the last argument (false, then
        // true); any other index opens the SMS composer with a prefilled body.
        if(which == 0 ) {
            UserSession.shareWebPage(view.getContext(), shareImage, shareTitle, getString(R.string.share_content), getString(R.string.share_url), false);
        } else if(which == 1) {
            UserSession.shareWebPage(view.getContext(), shareImage, shareTitle, getString(R.string.share_content), getString(R.string.share_url), true);
        } else {
            Uri uri = Uri.parse("smsto:");
            Intent it = new Intent(Intent.ACTION_VIEW, uri).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.putExtra("sms_body", getString(R.string.share_sms_content));
            it.setType("vnd.android-dir/mms-sms");
            startActivity(it);
        }

        // Whatever was chosen, the list closes and the activity finishes.
        dialog.dismiss();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shown on every resume, not only after creation.
        shareDialog.show();
    }

    /** Keeps the consultant's head image (150 x 150) as the picture of the shared page. */
    static final class HeadImageTarget extends SimpleTarget<Bitmap> {
        private final CommentShareActivity activity;

        HeadImageTarget(CommentShareActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            activity.shareImage = resource;
        }
    }

    /** The prompt's positive button opens the list of places to share to. */
    static final class SharePromptCallback implements MaterialDialog.SingleButtonCallback {
        private final CommentShareActivity activity;

        SharePromptCallback(CommentShareActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            dialog.dismiss();
            activity.titleDialog.show();
        }
    }
}
