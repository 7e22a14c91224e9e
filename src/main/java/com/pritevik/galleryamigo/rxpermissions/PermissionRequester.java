/*
 * Turns runtime permission requests into Observables. requestEach answers already granted names at
 * once, and gives every other name a PublishSubject kept in pending. It starts ShadowActivity
 * once, carrying only the names not already waiting. onRequestPermissionsResult removes each
 * answered subject from pending, emits its single Permission and completes it, and request folds
 * requestEach's emissions into one Boolean. pending is shared state guarded by synchronizing on
 * the instance. A PublishSubject does not replay, so a subject must be subscribed before its
 * answer is emitted.
 */
package com.pritevik.galleryamigo.rxpermissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

/**
 * Asks for runtime permissions and tells the answer as an Observable: permissions not yet granted
 * are requested through ShadowActivity, whose result comes back in onRequestPermissionsResult.
 */
public final class PermissionRequester {

    private static PermissionRequester instance;

    private final Context context;
    /**
     * Subjects of names asked for but not yet answered, keyed by permission name; a name in here
     * is not asked again, and later callers share its subject.
     */
    private final Map<String, PublishSubject<Permission>> pending = new HashMap<>();

    private PermissionRequester(Context context) {
        this.context = context;
    }

    public static synchronized PermissionRequester getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton holds no activity; starting
            // ShadowActivity from it is why the intent adds FLAG_ACTIVITY_NEW_TASK.
            instance = new PermissionRequester(context.getApplicationContext());
        }
        return instance;
    }

    /** Emits true once when every permission is granted, false when any is refused. */
    public Observable<Boolean> request(String[] permissions) {
        // buffer(n) gathers the n Permissions that requestEach emits, one per array entry, into
        // one list; e.g. for CAMERA granted and STORAGE refused the list holds both and the map
        // gives false.
        return requestEach(permissions).buffer(permissions.length).map(new Func1<List<Permission>, Boolean>() {
            @Override
            public Boolean call(List<Permission> results) {
                for (Permission permission : results) {
                    if (!permission.granted) return false;
                }
                return true;
            }
        });
    }

    /** Emits one Permission per requested name. */
    public synchronized Observable<Permission> requestEach(String[] permissions) {
        // Results keep the caller's order, and concat emits them in that order.
        List<Observable<Permission>> results = new ArrayList<>();
        List<String> unrequested = new ArrayList<>();
        for (String name : permissions) {
            // Below Android M isGranted is always true, so there every name is answered here
            // without any request.
            if (isGranted(name)) {
                results.add(Observable.just(new Permission(name, true)));
                continue;
            }
            // A name already waiting reuses its subject, so one system request answers every
            // caller; only names new to pending go into unrequested.
            PublishSubject<Permission> subject = pending.get(name);
            if (subject == null) {
                subject = PublishSubject.create();
                pending.put(name, subject);
                unrequested.add(name);
            }
            results.add(subject);
        }
        // ShadowActivity is started only when something new must be asked, and the "permissions"
        // extra carries only those names.
        if (!unrequested.isEmpty()) {
            context.startActivity(new Intent(context, ShadowActivity.class)
                    .putExtra("permissions", unrequested.toArray(new String[0]))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return Observable.concat(Observable.from(results));
    }

    public boolean isGranted(String permission) {
        // Before API 23 permissions are granted at install, so every name counts as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    synchronized void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty permissions array is taken as an interrupted request: every waiting subject is
        // answered with the current state from isGranted, then completed.
        if (permissions.length == 0) {
            // Copies and clears pending before emitting, so a subscriber that calls requestEach
            // again creates fresh subjects instead of changing the map being iterated.
            Map<String, PublishSubject<Permission>> interrupted = new HashMap<>(pending);
            pending.clear();
            for (Map.Entry<String, PublishSubject<Permission>> entry : interrupted.entrySet()) {
                entry.getValue().onNext(new Permission(entry.getKey(), isGranted(entry.getKey())));
                entry.getValue().onCompleted();
            }
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            // Removing before emitting skips any name not in pending; grantResults is read at the
            // same index as its name.
            PublishSubject<Permission> subject = pending.remove(permissions[i]);
            if (subject == null) continue;
            subject.onNext(new Permission(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED));
            subject.onCompleted();
        }
    }
}
