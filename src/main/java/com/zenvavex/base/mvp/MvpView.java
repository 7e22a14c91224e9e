package com.zenvavex.base.mvp;

/**
 * A screen (or part of one) that a presenter serves. On attach the presenter hands it the
 * callbacks it calls for its user's actions (usually the presenter itself). A modal view is one
 * shown over another (a dialog-like screen); a presenter may then leave the others alone.
 */
public interface MvpView<C> {

    void setCallbacks(C callbacks);

    boolean isModal();
}
