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
        Observable<T> observable = subject.ofType(type);
        registered.put(observable, subject);
        return observable;
    }

    /** Completes and forgets the observable that register handed out under key. */
    public synchronized void unregister(String key, Observable<?> observable) {
        Map<Observable<?>, Subject<Object, Object>> registered = subjects.get(key);
        if (registered == null) return;
        Subject<Object, Object> subject = registered.remove(observable);
        if (subject != null) subject.onCompleted();
        if (registered.isEmpty()) subjects.remove(key);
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
