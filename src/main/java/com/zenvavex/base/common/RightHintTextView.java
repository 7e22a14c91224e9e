package com.zenvavex.base.common;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * The value of a settings row: its text, or its hint while it has none, sits at the row's right
 * end.
 */
public class RightHintTextView extends AppCompatTextView {

    public RightHintTextView(Context context) {
        this(context, null);
    }

    public RightHintTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
    }
}
