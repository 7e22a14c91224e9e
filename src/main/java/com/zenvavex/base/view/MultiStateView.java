/*
 * Every child is shown or hidden by comparing its state with the current one. The notices are kept
 * in stateViews by state ordinal, and any other child counts as content. setViewState inflates the
 * needed notice, then sets visibility across the children. addView does the same for each new
 * child, and onViewRemoved forgets a removed notice so it is inflated again when next needed.
 */
package com.zenvavex.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritevik.student.online.R;

/**
 * Shows one of four states: its content (the children it is given), a loading spinner, an
 * empty notice (text and picture settable) or an error notice. The notices are inflated from
 * msv_loading, msv_empty and msv_error when first shown; the start state is the viewState
 * attribute (content when not given).
 */
public class MultiStateView extends FrameLayout {

    public enum ViewState {
        CONTENT, LOADING, EMPTY, ERROR
    }

    /**
     * Indexed by ViewState ordinal; the CONTENT slot is never filled.
     */
    private final View[] stateViews = new View[ViewState.values().length];
    private ViewState viewState = ViewState.CONTENT;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiStateView);
        // The attribute's integer is read as an ordinal, so 2 gives EMPTY.
        viewState = ViewState.values()[a.getInt(R.styleable.MultiStateView_msv_viewState, 0)];
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // For a start state other than content, this is the call that inflates its notice.
        setViewState(viewState);
    }

    public ViewState getViewState() {
        return viewState;
    }

    public void setViewState(ViewState state) {
        viewState = state;
        // The notice is inflated before the loop so it is among the children made visible.
        if (state != ViewState.CONTENT) getView(state);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewState childState = stateOf(child);
            child.setVisibility(childState == state ? VISIBLE : GONE);
        }
    }

    /** The view shown in that state: the notice, or the first content child. */
    public View getView(ViewState state) {
        if (state == ViewState.CONTENT) {
            for (int i = 0; i < getChildCount(); i++) {
                if (stateOf(getChildAt(i)) == ViewState.CONTENT) return getChildAt(i);
            }
            return null;
        }
        int index = state.ordinal();
        if (stateViews[index] == null) {
            int layout = state == ViewState.LOADING ? R.layout.msv_loading
                    : state == ViewState.EMPTY ? R.layout.msv_empty : R.layout.msv_error;
            View view = LayoutInflater.from(getContext()).inflate(layout, this, false);
            stateViews[index] = view;
            // A notice inflated ahead of its state, as setEmptyText does, starts hidden.
            view.setVisibility(state == viewState ? VISIBLE : GONE);
            addView(view);
        }
        return stateViews[index];
    }

    public void setEmptyText(int text) {
        ((TextView) getView(ViewState.EMPTY).findViewById(R.id.msv_empty_text)).setText(text);
    }

    public void setEmptyImageRes(int image) {
        ((ImageView) getView(ViewState.EMPTY).findViewById(R.id.msv_empty_image)).setImageResource(image);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        ViewState childState = stateOf(child);
        // The addView overloads end here, so XML children and inflated notices alike get the
        // current state's visibility.
        child.setVisibility(childState == viewState ? VISIBLE : GONE);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        for (int i = 0; i < stateViews.length; i++) {
            // Forgetting the removed notice lets the next getView inflate a fresh one.
            if (stateViews[i] == child) stateViews[i] = null;
        }
    }

    private ViewState stateOf(View child) {
        for (int i = 0; i < stateViews.length; i++) {
            if (stateViews[i] == child) return ViewState.values()[i];
        }
        return ViewState.CONTENT;
    }
}
