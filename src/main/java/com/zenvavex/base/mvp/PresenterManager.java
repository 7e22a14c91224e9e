package com.zenvavex.base.mvp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/**
 * The application's presenters. Each is registered once, as the application declares it (see
 * of()), and made when first needed. attach(view) hands the view to every presenter that
 * serves its type, detach(view) takes it back; register/unregister and attachView/detachView
 * are the other names the screens use for the same.
 */
public final class PresenterManager {

    private final List<Lazy<? extends BasePresenter>> presenters = new CopyOnWriteArrayList<>();

    /**
     * Registers a presenter that factory makes on first use. In AmigoApplication:
     * {@code val userPresenter by presenterManager.of { UserPresenter(this) }}.
     */
    public <T extends BasePresenter> Lazy<T> of(Function0<? extends T> factory) {
        Lazy<T> presenter = LazyKt.lazy(factory);
        presenters.add(presenter);
        return presenter;
    }

    public void attach(MvpView<?> view) {
        for (Lazy<? extends BasePresenter> presenter : presenters) {
            if (presenter.getValue().serves(view)) presenter.getValue().attachView(view);
        }
    }

    public void detach(MvpView<?> view) {
        for (Lazy<? extends BasePresenter> presenter : presenters) {
            if (presenter.isInitialized()) presenter.getValue().detachView(view);
        }
    }

    public void attachView(MvpView<?> view) {
        attach(view);
    }

    public void detachView(MvpView<?> view) {
        detach(view);
    }

    public void register(MvpView<?> view) {
        attach(view);
    }

    public void unregister(MvpView<?> view) {
        detach(view);
    }
}
