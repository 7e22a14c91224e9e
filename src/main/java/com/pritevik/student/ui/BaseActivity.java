/*
 * Base for the app's activities. It forwards each lifecycle callback to the registered
 * ActivityLifecycle handlers, reports page views to TCAgent, keeps the current user across
 * activity recreation and shows a relogin prompt. The relogin listener exists only between
 * onResume and onPause, so only a resumed activity reacts to a relogin event posted on the
 * EventBus. showLoading, showMessage and hideLoading share one progress dialog field.
 * findCachedViewById is overridden by subclasses that keep their own cache.
 */
package com.pritevik.student.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;

import kotlin.collections.CollectionsKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.pritevik.amigodata.bean.User;
import com.pritevik.amigodata.bus.EventBus;
import com.pritevik.amigodata.repository.UserService;
import com.pritevik.student.AmigoApplication;
import com.pritevik.student.dialogs.MaterialDialogsKt;
import com.pritevik.student.online.R;
import com.pritevik.student.ui.main.LoginActivity;
import com.tendcloud.tenddata.TCAgent;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.anko.internals.AnkoInternals;

import rx.Observable;
import rx.functions.Action1;

public abstract class BaseActivity extends RxAppCompatActivity {
    /**
     * Handlers are notified in list order, each time after the matching superclass callback has
     * run.
     */
    private final List<ActivityLifecycle> lifecycleHandlers = CollectionsKt.mutableListOf(new ActivityLifecycle[0]);
    private Observable<String> messageObservable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Iterator<ActivityLifecycle> i = this.lifecycleHandlers.iterator();
        ActivityLifecycle event;
        while (i.hasNext()) {
            event = i.next();
            event.onCreate(savedInstanceState);
        }
        // A non-null bundle means the activity is being recreated. The user that
        // onSaveInstanceState stored under the user key is put back into the application,
        // replacing the current one, possibly with null.
        if (savedInstanceState != null) {
            AmigoApplication app = AmigoApplication.Companion.getInstance();
            app.setCurrentUser((User) savedInstanceState.getParcelable("user"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Iterator<ActivityLifecycle> i = this.lifecycleHandlers.iterator();
        ActivityLifecycle event;
        while (i.hasNext()) {
            event = i.next();
            event.onResume();
        }
        // Paired with onPageEnd in onPause; both use the class's simple name as the page name.
        TCAgent.onPageStart(this, this.getClass().getSimpleName());
        // A new observable is registered under the relogin key on every resume and stored, so
        // onPause can unregister that same one.
        this.messageObservable = EventBus.getInstance().register(UserService.Companion.getReloginKey(), String.class);
        if (this.messageObservable != null) {
            Observable<String> ob = this.messageObservable;
            if (ob != null) {
                ob.subscribe((Action1) new Action1() {
                    @Override
                    public void call(Object message) {
                        this.onMessage((String) message);
                    }

                    // Shows an alert with the relogin message. The positive button opens
                    // LoginActivity; the negative button has no handler of its own.
                    public final void onMessage(String it) {
                        MaterialDialogsKt.materialAlert(BaseActivity.this, R.string.relogin_message, null,
                                (Function1) new Function1() {
                            public Object invoke(Object builder) {
                                this.configure((MaterialDialog.Builder) builder);
                                return Unit.INSTANCE;
                            }

                            public final void configure(MaterialDialog.Builder builder) {
                                builder.positiveText(R.string.dialog_login);
                                builder.onPositive((MaterialDialog.SingleButtonCallback) (new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public final void onClick(MaterialDialog dialog, DialogAction action) {
                                        BaseActivity.this.startActivity(
                                                AnkoInternals.createIntent(BaseActivity.this, LoginActivity.class, new Pair[0]));
                                    }
                                }));
                                builder.negativeText(R.string.dialog_cancel);
                            }
                        }, 2, null).show();
                    }
                });
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        Iterator<ActivityLifecycle> i = this.lifecycleHandlers.iterator();
        while (i.hasNext()) {
            ActivityLifecycle event = i.next();
            event.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Iterator<ActivityLifecycle> i = this.lifecycleHandlers.iterator();
        while (i.hasNext()) {
            ActivityLifecycle event = i.next();
            event.onStop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Iterator<ActivityLifecycle> i = this.lifecycleHandlers.iterator();
        while (i.hasNext()) {
            ActivityLifecycle event = i.next();
            event.onPause();
        }
        TCAgent.onPageEnd(this, this.getClass().getSimpleName());
        // Unregisters the observable stored in onResume, so relogin prompts stop while the
        // activity is paused.
        EventBus.getInstance().unregister(UserService.Companion.getReloginKey(), this.messageObservable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Iterator<ActivityLifecycle> i = this.lifecycleHandlers.iterator();
        while (i.hasNext()) {
            ActivityLifecycle event = i.next();
            event.onDestroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item triggers onBackPressed, and the item is still passed to the superclass,
        // whose result is returned.
        if (Intrinsics.areEqual(item != null ? Integer.valueOf(item.getItemId()) : null, Integer.valueOf(
                android.R.id.home))) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared by showLoading, showMessage and hideLoading; the field holds at most one dialog at a
     * time.
     */
    private MaterialDialog progressDialog;

    /**
     * Creates the dialog once and reuses it afterwards. On reuse the content is reset, because
     * showMessage may have left other text in it. The dialog shows indeterminate progress and
     * cannot be cancelled by the user, so hideLoading must close it.
     */
    public void showLoading() {
        if (this.progressDialog == null) {
            this.progressDialog = (new MaterialDialog.Builder((Context) this).theme(Theme.LIGHT).content((CharSequence) "加载中...")
                    .progress(true, 0).cancelable(false).show());
        } else if (this.progressDialog != null) {
            this.progressDialog.setContent((CharSequence) "加载中...");
            this.progressDialog.show();
        }
    }

    /**
     * Closes any current dialog, then replaces the field with a new non-cancellable progress
     * dialog showing content. A later showLoading reuses this instance.
     */
    public void showMessage(String content) {
        hideLoading();
        this.progressDialog = (new MaterialDialog.Builder((Context) this).theme(Theme.LIGHT).content((CharSequence) content)
                .progress(true, 0).cancelable(false).show());
    }

    /**
     * Dismisses the dialog only if it is showing, and keeps the instance for reuse.
     */
    public void hideLoading() {
        if (this.progressDialog != null) {
            if (this.progressDialog != null) {
                if (this.progressDialog.isShowing()) {
                    if (this.progressDialog != null) {
                        this.progressDialog.dismiss();
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            AmigoApplication app = AmigoApplication.Companion.getInstance();
            User user = app.getCurrentUser();
            // Saves the application's current user under the user key that onCreate reads back; a
            // null user is stored as null.
            outState.putParcelable("user", (Parcelable) user);
        }
    }

    private HashMap viewCache;

    /**
     * Looks up each view once per id and caches it in a lazily created map. A null result is
     * cached but treated as a miss.
     */
    public View findCachedViewById(int p1) {
        if (viewCache == null) viewCache = new HashMap();
        View cachedView = (View) viewCache.get(p1);
        if (cachedView != null) return cachedView;
        View view = findViewById(p1);
        viewCache.put(p1, view);
        return view;
    }

}
