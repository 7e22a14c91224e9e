package com.zenvavex.base.mvp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.functions.Action1;
import rx.functions.Action2;

/**
 * A presenter (or controller) of the old screens: it serves the views of the types given to its
 * constructor. Attaching a view hands it this presenter's callbacks; while attached, results go
 * to it (see views(type)). attachUi/detachUi are the controllers' names for the same.
 */
public abstract class BasePresenter {

    private final Class<?>[] viewTypes;
    private final List<MvpView<?>> views = new CopyOnWriteArrayList<>();

    protected BasePresenter(Class<?>... viewTypes) {
        this.viewTypes = viewTypes;
    }

    /** True when view is of a type this presenter serves. */
    public boolean serves(Object view) {
        for (Class<?> type : viewTypes) {
            if (type.isInstance(view)) return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public void attachView(MvpView<?> view) {
        if (views.contains(view)) return;
        views.add(view);
        ((MvpView<Object>) view).setCallbacks(createCallbacks(view));
        onViewAttached(view);
    }

    public void detachView(MvpView<?> view) {
        if (views.remove(view)) onViewDetached(view);
    }

    public void attachUi(MvpView<?> view) {
        attachView(view);
    }

    public void detachUi(MvpView<?> view) {
        detachView(view);
    }

    /** The attached views of the given type, in the order they attached. */
    protected <T> List<T> views(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (MvpView<?> view : views) {
            if (type.isInstance(view)) result.add(type.cast(view));
        }
        return result;
    }

    /** Shows a message with show on each attached view of the type. */
    protected <V> Action1<String> showError(final Class<V> type, final Action2<V, String> show) {
        return message -> {
            for (V view : views(type)) show.call(view, message);
        };
    }

    /** What the view gets as its callbacks: this presenter, unless a subclass says otherwise. */
    protected Object createCallbacks(MvpView<?> view) {
        return this;
    }

    protected void onViewAttached(MvpView<?> view) {
    }

    protected void onViewDetached(MvpView<?> view) {
    }
}
