package com.zenvavex.base.view;

import android.widget.Checkable;

/**
 * An on/off switch with no view of its own (the call screen's microphone): each setChecked, even
 * to the state it has, is applied through onCheckedChanged.
 */
public abstract class MicCheckable implements Checkable {

    private boolean checked;

    protected MicCheckable(boolean checked) {
        this.checked = checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        onCheckedChanged(checked);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    protected abstract void onCheckedChanged(boolean checked);
}
