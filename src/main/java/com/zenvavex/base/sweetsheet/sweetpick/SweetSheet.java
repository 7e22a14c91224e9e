package com.zenvavex.base.sweetsheet.sweetpick;

import android.view.View;
import android.view.ViewGroup;

/**
 * A sheet shown over a parent view: toggle() shows it (the background effect over the parent,
 * then the delegate's view) or takes it away again; a tap on the background takes it away too.
 */
public class SweetSheet {

    private final ViewGroup parent;
    private BlurEffect backgroundEffect;
    private CustomDelegate delegate;
    private View background;

    public SweetSheet(ViewGroup parent) {
        this.parent = parent;
    }

    public void setBackgroundEffect(BlurEffect effect) {
        this.backgroundEffect = effect;
    }

    public void setDelegate(CustomDelegate delegate) {
        this.delegate = delegate;
    }

    public boolean isShowing() {
        return background != null;
    }

    public void toggle() {
        if (isShowing()) {
            dismiss();
        } else {
            show();
        }
    }

    private void show() {
        background = backgroundEffect == null ? new View(parent.getContext()) : backgroundEffect.createBackground(parent);
        background.setOnClickListener(v -> dismiss());
        parent.addView(background, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (delegate != null) delegate.show(parent);
    }

    public void dismiss() {
        if (delegate != null) delegate.dismiss(parent);
        parent.removeView(background);
        background = null;
    }
}
