package com.pritevik.amigodata.bus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * The app's one event bus: values are posted under a String key, and every observable registered
 * under that key receives those that are instances of the class it was registered with.
 */
public final class EventBus {

    private static final EventBus instance = new EventBus();

    // For each key, the observables handed out by register and the subjects that feed them
    private final Map<String, Map<Observable<?>, Subject<Object, Object>>> subjects = new HashMap<>();
    // The last value of postSticky under a key that has observables
    private final Map<String, Object> sticky = new HashMap<>();

    public static EventBus getInstance() {
        return instance;
    }

    public synchronized <T> Observable<T> register(String key, Class<T> type) {
        Map<Observable<?>, Subject<Object, Object>> registered = subjects.get(key);
        if (registered == null) {
            registered = new LinkedHashMap<>();
            subjects.put(key, registered);
        }
        Subject<Object, Object> subject = PublishSubject.create().toSerialized();
        Observable<T> observable = (sticky.containsKey(key) ? subject.startWith(sticky.get(key)) : subject).ofType(type);
        registered.put(observable, subject);
        return observable;
    }

    /** Completes and forgets the observable that register handed out under key. */
    public synchronized void unregister(String key, Observable<?> observable) {
        Map<Observable<?>, Subject<Object, Object>> registered = subjects.get(key);
        if (registered == null) return;
        Subject<Object, Object> subject = registered.remove(observable);
        if (subject != null) subject.onCompleted();
        if (registered.isEmpty()) {
            subjects.remove(key);
            sticky.remove(key);
        }
    }

    /**
     * Posts value, and an observable registered under key later gets it first, for as long as any
     * observable stays registered there.
     */
    public void postSticky(String key, Object value) {
        synchronized (this) {
            if (subjects.containsKey(key)) sticky.put(key, value);
        }
        post(key, value);
    }

    public void post(String key, Object value) {
        List<Subject<Object, Object>> targets;
        synchronized (this) {
            Map<Observable<?>, Subject<Object, Object>> registered = subjects.get(key);
            if (registered == null) return;
            targets = new ArrayList<>(registered.values());
        }
        for (Subject<Object, Object> subject : targets) {
            subject.onNext(value);
        }
    }
}
