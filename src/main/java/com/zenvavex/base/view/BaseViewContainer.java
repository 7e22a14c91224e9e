package com.zenvavex.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zenvavex.base.activity.BaseActvity;

/**
 * A screen part that a layout inflates as its root (a tab, a page) and that attaches itself to
 * its presenter while it is in the window; it closes its screen's wait dialog when asked.
 */
public class BaseViewContainer extends FrameLayout {

    public BaseViewContainer(Context context) {
        super(context);
    }

    public BaseViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Hides the wait dialog of the screen this container is in. */
    protected void dimissDialog() {
        if (getContext() instanceof BaseActvity) {
            ((BaseActvity) getContext()).hideWaitDialog();
        }
    }
}
