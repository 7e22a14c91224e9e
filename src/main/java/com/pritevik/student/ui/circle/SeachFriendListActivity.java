/*
 * Lists friends page by page for the current user, with pull-to-refresh, load-more, a toolbar
 * button that opens user search, and toggling of each friend's collect flag. FollowPresenter2 is
 * attached in bindPresenter during onCreate and detached in onDestroy. Its three callbacks toast
 * each result message, flip the collect flag of friends matching a returned uid, and pass loaded
 * pages to onDataLoaded. Refresh needs a city and school on the current user: without them
 * SupplementUserInfoDialog is shown, cancelling it leaves the screen, and an OK result with the
 * dialog's request code starts the refresh again. The adapter and dialog are built lazily on first
 * use.
 */
package com.pritevik.student.ui.circle;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import com.pritevik.amigodata.bean.Friend;
import com.pritevik.amigodata.bean.User;
import com.pritevik.amigodata.util.net.MemoryCache;
import com.pritevik.student.AmigoApplication;
import com.pritevik.student.online.R;
import com.pritevik.student.present.FollowPresenter2;
import com.pritevik.student.ui.BaseActivity;
import com.pritevik.student.ui.BaseCacheListAtivity;
import com.pritevik.student.ui.adapter.FriendListAdapter;
import com.pritevik.student.ui.user.SearchUserActivity;
import com.pritevik.student.ui.user.UserInforActivity;
import com.pritevik.student.views.LoadMoreRecyclerview;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.anko.Sdk23ListenersKt;
import org.jetbrains.anko.Sdk23PropertiesKt;

import rx.Observable;
import rx.Observer;

public final class SeachFriendListActivity extends BaseCacheListAtivity<ArrayList<Friend>> {

    /**
     * Created in the constructor and handed to the adapter as well, so the list rows and this
     * screen use one presenter.
     */
    private final FollowPresenter2 presenter;
    /**
     * Both Lazy delegates build their value on the first getAdapter or getDialog call and return
     * the same instance afterwards.
     */
    private final Lazy adapter$delegate;
    private final Lazy dialog$delegate;
    /**
     * Zero-based page index: reset to 0 by refresh, incremented before each load-more, and sent to
     * the presenter as a string.
     */
    private int page;

    public final FollowPresenter2 getPresenter() {
        return presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView titleView = (TextView) this.findCachedViewById(R.id.toolbarTitleView);
        if (titleView != null) {
            Sdk23PropertiesKt.setTextResource(titleView, R.string.eq);
        }
        // The presenter's callbacks are bound before loadFromCache, so results have somewhere to
        // go.
        bindPresenter();
        ((FrameLayout) this.findCachedViewById(R.id.rightButton)).setVisibility(View.VISIBLE);
        Sdk23PropertiesKt.setImageResource(((ImageView) this.findCachedViewById(R.id.rightButtonImage)), R.drawable.c);
        // The right toolbar button opens SearchUserActivity; overridePendingTransition is called
        // right after startActivity so the custom animation applies to that launch.
        Sdk23ListenersKt.onClick(((FrameLayout) this.findCachedViewById(R.id.rightButton)), (Function1)(new Function1() {
            @Override
            public Object invoke(Object view) {
                this.onClick((View) view);
                return Unit.INSTANCE;
            }

            public final void onClick(View v) {
                SeachFriendListActivity.this.startActivity(org.jetbrains.anko.internals.AnkoInternals.createIntent((Context)SeachFriendListActivity.this, SearchUserActivity.class, new Pair[0]));
                SeachFriendListActivity.this.overridePendingTransition(R.anim.t, R.anim.v);
            }
        }));
        // Cancelling the dialog leaves the screen, since refresh will not load without the city
        // and school it asks for.
        this.getDialog().setOnCancelListener((DialogInterface.OnCancelListener)(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                SeachFriendListActivity.this.onBackPressed();
            }
        }));
        this.loadFromCache();
    }

    private final void bindPresenter() {
        this.presenter.attach((BaseActivity) this);
        // The message is toasted whether success is true or false.
        this.presenter.setOnResult((Function2)(new Function2() {
            @Override
            public Object invoke(Object success, Object msg) {
                this.show(((Boolean) success).booleanValue(), (String) msg);
                return Unit.INSTANCE;
            }

            public final void show(boolean success, String msg) {
                org.jetbrains.anko.ToastsKt.toast(SeachFriendListActivity.this, (CharSequence) msg);
            }
        }));
        this.presenter.setOnUid((Function1)(new Function1() {
            @Override
            public Object invoke(Object uid) {
                this.toggle((String) uid);
                return Unit.INSTANCE;
            }

            // Flips the follow state of every listed friend with this uid.
            public final void toggle(String uid) {
                // Example: a match with collect "0" becomes "1"; "1", null or any other value
                // becomes "0". notifyDataSetChanged runs once per matching friend.
                for (Friend f : SeachFriendListActivity.this.getAdapter().getItems()) {
                    if (Intrinsics.areEqual(f.getUid(), uid)) {
                        f.setCollect(Intrinsics.areEqual(f.getCollect(), "0") ? "1" : "0");
                        SeachFriendListActivity.this.getAdapter().notifyDataSetChanged();
                    }
                }

            }
        }));
        this.presenter.setOnFriendsLoaded((Function1)(new Function1() {
            @Override
            public Object invoke(Object list) {
                this.handle((ArrayList<Friend>) list);
                return Unit.INSTANCE;
            }

            // Loaded pages take the same path as cached data into the adapter.
            public final void handle(ArrayList<Friend> list) {
                SeachFriendListActivity.this.onDataLoaded(list);
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.presenter.detach();
    }

    @Override
    public void onDataLoaded(ArrayList<Friend> list) {
        // The list reaches the adapter as an rx Observer; load-more stays enabled only while the
        // adapter reports a full page.
        Observable.just(list).subscribe((Observer)this.getAdapter());
        ((LoadMoreRecyclerview) this.findCachedViewById(R.id.recyclerView)).setLoadingMoreEnabled(this.getAdapter().isFullPage());
        ((SwipeRefreshLayout)this.findCachedViewById(R.id.refreshLayout)).setRefreshing(false);
        ((LoadMoreRecyclerview)this.findCachedViewById(R.id.recyclerView)).loadMoreComplete();
    }

    @Override
    public String getCacheKey() {
        return MemoryCache.keySearchFriendListType;
    }

    // Loads the first page only once the user has a city and a school; otherwise asks for them.
    @Override
    public void onRefreshRequested(boolean fire) {
        // The city must be non-empty and the school non-null; a null user fails both. Example:
        // city "" shows the dialog even when a school is set.
        User u = AmigoApplication.Companion.getInstance().getCurrentUser();
        if (!TextUtils.isEmpty(u != null ? u.getCity() : null) && (u != null ? u.getSchool() : null) != null) {
            // Page 0 with append off makes the first page replace the list.
            this.page = 0;
            this.getAdapter().setAppend(false);
            this.getPresenter().loadPagedFriends(String.valueOf(this.page), fire);
        } else {
            // The spinner is stopped here because no load is started on this branch.
            this.getDialog().show();
            ((SwipeRefreshLayout)this.findCachedViewById(R.id.refreshLayout)).setRefreshing(false);
        }

    }

    @Override
    protected void onLoadMore() {
        // The page is incremented before the request, so the first load-more after a refresh asks
        // for page "1".
        this.page++;
        this.getAdapter().setAppend(true);
        this.getPresenter().loadPagedFriends(String.valueOf(this.page), false);
    }

    @Override
    public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createAdapter() {
        return this.getAdapter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for the dialog's request code starts a refresh; other results are
        // ignored here.
        if (resultCode == RxAppCompatActivity.RESULT_OK &&
                requestCode == SupplementUserInfoDialog.REQUEST_CODE) {
            startRefresh();
        }
    }

    private final void openUserProfile(View view, int pos) {
        // A friend without a uid, or no friend at that position, throws NullPointerException
        // instead of opening a profile.
        Friend friend = this.getAdapter().getFriend(pos);
        String uid = friend != null ? friend.getUid() : null;
        if (uid == null) {
            Intrinsics.throwNpe();
        }
        this.startActivity(org.jetbrains.anko.internals.AnkoInternals.createIntent((Context)this, UserInforActivity.class, new Pair[]{TuplesKt.to(UserInforActivity.argUserId, uid)}));
    }

    public final FriendListAdapter getAdapter() {
        return (FriendListAdapter)this.adapter$delegate.getValue();
    }

    public final SupplementUserInfoDialog getDialog() {
        return (SupplementUserInfoDialog)this.dialog$delegate.getValue();
    }


    /**
     * Maps view ids to views; created on the first lookup.
     */
    private HashMap _$_findViewCache;

    // Looks up views by id and caches each result.
    @Override
    public View findCachedViewById(int i) {

        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) _$_findViewCache.get(i);
        if (view == null) {
            // A null result is stored too, but because get then returns null, the next call for
            // that id looks it up again.
            view = findViewById(i);
            _$_findViewCache.put(i, view);
        }
        return view;
    }


    public SeachFriendListActivity() {
        // The presenter is assigned before the lazy adapter is declared, and the adapter reads it
        // through getPresenter when first built.
        this.presenter = new FollowPresenter2();
        this.adapter$delegate = LazyKt.lazy((Function0)(new Function0() {
            @Override
            public Object invoke() {
                return this.create();
            }

            public final FriendListAdapter create() {
                // The adapter gets the shared presenter and a click callback that opens the
                // clicked friend's profile by position.
                return new FriendListAdapter(SeachFriendListActivity.this.getPresenter(), (Function2)(new Function2() {
                    @Override
                    public Object invoke(Object view, Object pos) {
                        this.onItemClick((View) view, ((Number) pos).intValue());
                        return Unit.INSTANCE;
                    }

                    public final void onItemClick(View view, int pos) {
                        SeachFriendListActivity.this.openUserProfile(view, pos);
                    }
                }));
            }
        }));
        this.dialog$delegate = LazyKt.lazy((Function0)(new Function0() {
            @Override
            public Object invoke() {
                return this.create();
            }

            public final SupplementUserInfoDialog create() {
                // The dialog is created with this screen as context and the R.style.f1 theme.
                return new SupplementUserInfoDialog((Context)SeachFriendListActivity.this, R.style.f1);
            }
        }));
    }
}
