/*
 * Builds a bottom sheet with one button per item plus a cancel button, and reports one position to
 * a listener: the item's index, or -1 for the cancel button, the back key or a touch outside. The
 * Builder gathers the items, the cancel title and the listener, puts the items and title in the
 * fragment arguments and shows the sheet under the tag "action_sheet". onCreateDialog then reads
 * them back to lay out the column.
 */
package com.zenvavex.base.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A sheet of choices that slides up from the bottom, with a cancel button under them. The
 * listener hears the index of the chosen item, or -1 when the sheet is cancelled.
 */
public class ActionSheet extends DialogFragment {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private static final String ARG_ITEMS = "items";
    private static final String ARG_CANCEL = "cancel_title";

    /**
     * Held only on this fragment instance; while it is null, a choice closes the sheet without
     * being reported.
     */
    private OnItemClickListener listener;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    public static class Builder {
        private final Context context;
        private final FragmentManager fragmentManager;
        private String cancelTitle;
        /**
         * Starts as an empty array, so a sheet shown without setItems still has its cancel button.
         */
        private String[] items = new String[0];
        private OnItemClickListener listener;

        Builder(Context context, FragmentManager fragmentManager) {
            this.context = context;
            this.fragmentManager = fragmentManager;
            this.cancelTitle = context.getString(android.R.string.cancel);
        }

        public Builder setCancelTitle(int title) {
            this.cancelTitle = context.getString(title);
            return this;
        }

        public Builder setItems(String... items) {
            this.items = items;
            return this;
        }

        public Builder setListener(OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public ActionSheet show() {
            ActionSheet sheet = new ActionSheet();
            Bundle args = new Bundle();
            args.putStringArray(ARG_ITEMS, items);
            args.putString(ARG_CANCEL, cancelTitle);
            sheet.setArguments(args);
            sheet.listener = listener;
            sheet.show(fragmentManager, "action_sheet");
            return sheet;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        LinearLayout column = new LinearLayout(getActivity());
        column.setOrientation(LinearLayout.VERTICAL);
        String[] items = getArguments().getStringArray(ARG_ITEMS);
        // Each button gets its array index, so items {"Camera","Album"} report 0 and 1, and the
        // cancel button added after them reports -1.
        for (int i = 0; i < items.length; i++) {
            column.addView(button(items[i], i));
        }
        column.addView(button(getArguments().getString(ARG_CANCEL), -1));
        dialog.setContentView(column);
        return dialog;
    }

    private View button(String title, final int position) {
        Button button = new Button(getActivity());
        button.setText(title);
        button.setOnClickListener(v -> choose(position));
        return button;
    }

    /**
     * dismiss() closes the sheet without cancelling it, so onCancel does not also run and the
     * listener hears the chosen position once.
     */
    private void choose(int position) {
        dismiss();
        if (listener != null) listener.onItemClick(position);
    }

    @Override
    public void onCancel(android.content.DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) listener.onItemClick(-1);
    }
}
