package com.zenvavex.base.manager;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * A manager of the application: work added to it lives from init() until destroy() (at the
 * application's end), which stops whatever of it is still running.
 */
public abstract class BaseManager {

    private CompositeSubscription subscriptions;

    public void init() {
        subscriptions = new CompositeSubscription();
    }

    /** Keeps the work until destroy(). */
    public void add(Subscription subscription) {
        subscriptions.add(subscription);
    }

    public void destroy() {
        if (subscriptions != null) subscriptions.unsubscribe();
    }
}
