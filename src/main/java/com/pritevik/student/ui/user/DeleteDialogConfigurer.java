/*
 * Configures a MaterialDialog builder that confirms deleting one post: the positive button
 * triggers the deletion and the negative button only gets its label. Invoking it as a one-argument
 * function applies configure to the builder and returns Unit.
 */
package com.pritevik.student.ui.user;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pritevik.student.online.R;

final class DeleteDialogConfigurer extends Lambda implements Function1 {
    UserPostListActivity activity;
    String postId;

    @Override
    public Object invoke(Object builder) {
        this.configure((MaterialDialog.Builder) builder);
        return Unit.INSTANCE;
    }

    public final void configure(MaterialDialog.Builder builder) {
        Intrinsics.checkParameterIsNotNull(builder, "builder");
        builder.positiveText(R.string.b6);
        builder.onPositive((MaterialDialog.SingleButtonCallback) (new MaterialDialog.SingleButtonCallback() {
            @Override
            public final void onClick(MaterialDialog dialog, DialogAction which) {
                // Reads activity and postId when the button is clicked, so both must be set before
                // the dialog is shown; the deletion result comes back through the presenter's
                // post-deleted callback.
                DeleteDialogConfigurer.this.activity.showLoading();
                UserPostListActivity.access$getPostPresenter$p(DeleteDialogConfigurer.this.activity).deletePost(DeleteDialogConfigurer.this.postId);
            }
        }));
        builder.negativeText(R.string.ax);
    }

    protected DeleteDialogConfigurer() { super(0);}
}
