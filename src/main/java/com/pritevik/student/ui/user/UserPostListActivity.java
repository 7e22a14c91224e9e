/*
 * Lists the posts of one user, whose id comes from the intent, with cache-first display,
 * pull-to-refresh and time-based paging. The activity owns a post presenter and a comment
 * presenter, attaches them in onCreate and detaches them in onDestroy; the post presenter reports
 * loaded pages to onDataLoaded and deleted ids to the adapter. The lazily built adapter renders
 * posts, receives each page through an Rx subscription and calls back on item clicks to open the
 * post's comment screen. lastCtime carries the paging position from onDataLoaded to onLoadMore.
 */
package com.pritevik.student.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.reflect.KProperty;

import com.pritevik.amigodata.bean.Post;
import com.pritevik.amigodata.bean.PostList;
import com.pritevik.amigodata.util.net.MemoryCache;
import com.pritevik.student.dialogs.AccountHelper;
import com.pritevik.student.dialogs.AnalyticsEvents;
import com.pritevik.student.online.R;
import com.pritevik.student.present.CommentPresenter;
import com.pritevik.student.present.PostPresenter;
import com.pritevik.student.ui.BaseActivity;
import com.pritevik.student.ui.BaseCacheListAtivity;
import com.pritevik.student.ui.adapter.PostAdapter;
import com.pritevik.student.ui.found.TopicCommentListActivity;
import com.pritevik.student.views.DividerDecoration;
import com.pritevik.student.views.LoadMoreRecyclerview;
import com.tendcloud.tenddata.TCAgent;

import java.util.Arrays;
import java.util.HashMap;

import org.jetbrains.anko.internals.AnkoInternals;

import rx.Observable;
import rx.Observer;

public final class UserPostListActivity extends BaseCacheListAtivity<PostList> {
    private static final KProperty[] $$delegatedProperties;
    /**
     * Shared with the adapter and with the delete dialog through the static accessor, so they all
     * act through the one instance attached in onCreate.
     */
    private final PostPresenter postPresenter;
    private final CommentPresenter commentPresenter;
    /**
     * Holds the PostAdapter factory; the adapter is built on the first getAdapter call and the
     * same instance is returned afterwards, so the list, the Rx subscription and post removals all
     * target one adapter.
     */
    private final Lazy adapter$delegate;
    private String uid;
    /**
     * Creation time of the last loaded page, sent as the paging cursor; empty means start from the
     * first page.
     */
    private String lastCtime;
    public static final String uidArgName = "arg_uid";
    public static final String sexArgName = "arg_sex";
    public static final UserPostListActivity.Companion Companion;
    private HashMap viewCache;

    private final PostAdapter getAdapter() {
        Lazy delegate = this.adapter$delegate;
        KProperty property = $$delegatedProperties[0];
        return (PostAdapter) delegate.getValue();
    }

    public UserPostListActivity() {
        this.postPresenter = new PostPresenter();
        this.commentPresenter = new CommentPresenter();
        this.adapter$delegate = LazyKt.lazy((Function0) (new Function0() {
            @Override
            public PostAdapter invoke() {
                // The two-argument callback receives the clicked view and the post's position,
                // which openPostDetail uses to find the post.
                return new PostAdapter((Context) UserPostListActivity.this, UserPostListActivity.access$getPostPresenter$p(UserPostListActivity.this), UserPostListActivity.access$getCommentPresenter$p(UserPostListActivity.this), (Function2) (new Function2() {
                    @Override
                    public Object invoke(Object view, Object postIndex) {
                        UserPostListActivity.this.openPostDetail((View) view, ((Number) postIndex).intValue());
                        return Unit.INSTANCE;
                    }
                }));
            }
        }));
        this.uid = "";
        this.lastCtime = "";
    }

    // Static accessors for the adapter, the click handler and the presenters
    public static final PostAdapter access$getAdapter$p(UserPostListActivity activity) {
        return activity.getAdapter();
    }

    public static final void access$openPostDetail(UserPostListActivity activity, View view, int position) {
        activity.openPostDetail(view, position);
    }

    public static final PostPresenter access$getPostPresenter$p(UserPostListActivity activity) {
        return activity.postPresenter;
    }

    public static final CommentPresenter access$getCommentPresenter$p(UserPostListActivity activity) {
        return activity.commentPresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uidExtra = this.getIntent().getStringExtra(uidArgName);
        Intrinsics.checkExpressionValueIsNotNull(uidExtra, "intent.getStringExtra(ARG_UID)");
        this.uid = uidExtra;
        String sex = this.getIntent().getStringExtra(sexArgName);
        this.getString(R.string.fb);
        TextView toolbarTitle = (TextView) this.findCachedViewById(R.id.toolbarTitleView);
        if (toolbarTitle != null) {
            boolean isSelf = Intrinsics.areEqual(this.uid, AccountHelper.INSTANCE.getUserId((Context) this));
            // The null check on sex runs only when the title view exists, because sex is used only
            // to build the title.
            Intrinsics.checkExpressionValueIsNotNull(sex, "sex");
            Object[] titleArgs = new Object[]{AccountHelper.INSTANCE.getSexString((Context) this, isSelf, sex)};
            toolbarTitle.setText(this.getString(R.string.fw, titleArgs));
        }

        LoadMoreRecyclerview recyclerView = (LoadMoreRecyclerview) this.findCachedViewById(R.id.recyclerView);
        recyclerView.addItemDecoration((android.support.v7.widget.RecyclerView.ItemDecoration) (new DividerDecoration((Context) this, this.getResources().getDrawable(R.drawable.ef))));
        this.postPresenter.attach((BaseActivity) this);
        this.commentPresenter.attach((BaseActivity) this);
        // Both callbacks are set before loadFromCache runs, so the presenter already has somewhere
        // to deliver results once loading starts.
        this.postPresenter.setOnPostListReceived((Function1) (new Function1() {
            @Override
            public Object invoke(Object list) {
                UserPostListActivity.this.onDataLoaded((PostList) list);
                return Unit.INSTANCE;
            }
        }));
        this.postPresenter.setOnPostDeleted((Function1) (new Function1() {
            @Override
            public Object invoke(Object id) {
                String postId = (String) id;
                Intrinsics.checkParameterIsNotNull(postId, "id");
                // A deleted post is removed from the adapter by its id, without reloading the
                // list.
                UserPostListActivity.this.getAdapter().removePost(postId);
                return Unit.INSTANCE;
            }
        }));
        this.loadFromCache();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the attach calls in onCreate, ending the presenters' link to this activity.
        this.postPresenter.detach();
        this.commentPresenter.detach();
    }

    @Override
    public void onRefreshRequested(boolean bClear) {
        // Resetting lastCtime makes the request start from the first page; bClear is passed on to
        // the presenter unchanged.
        this.lastCtime = "";
        this.postPresenter.refreshPosts(this.uid, this.lastCtime, bClear);
    }

    @Override
    protected void onLoadMore() {
        // Passes the ctime stored by the last onDataLoaded, so the presenter can continue from
        // that point.
        this.postPresenter.refreshPosts(this.uid, this.lastCtime, false);
    }

    @Override
    public String getCacheKey() {
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        String format = MemoryCache.keyUserPosts;
        Object[] formatArgs = new Object[]{this.uid};
        // Uses the uid field, so before onCreate copies the extra the key would be built from an
        // empty id.
        String cacheKey = String.format(format, Arrays.copyOf(formatArgs, formatArgs.length));
        Intrinsics.checkExpressionValueIsNotNull(cacheKey, "java.lang.String.format(format, *args)");
        return cacheKey;
    }

    @Override
    public void onDataLoaded(PostList bean) {
        ((SwipeRefreshLayout) this.findCachedViewById(R.id.refreshLayout)).setRefreshing(false);
        String ctime;
        // A non-null page with a ctime stores that ctime for the next load-more; otherwise
        // lastCtime is reset to empty. Both branches then feed the posts to the adapter the same
        // way.
        if (bean != null) {
            String beanCtime = bean.getCtime();
            if (beanCtime != null) {
                ctime = beanCtime;
                this.lastCtime = ctime;
                // The adapter acts as an Rx Observer, so emitting the posts list delivers it to
                // the adapter; a null page emits null.
                Observable.just(bean != null ? bean.getPosts() : null).subscribe((Observer) this.getAdapter());
                ((LoadMoreRecyclerview) this.findCachedViewById(R.id.recyclerView)).setLoadingMoreEnabled(this.getAdapter().isFullPage());
                ((LoadMoreRecyclerview) this.findCachedViewById(R.id.recyclerView)).loadMoreComplete();
                return;
            }
        }

        ctime = "";
        this.lastCtime = ctime;
        Observable.just(bean != null ? bean.getPosts() : null).subscribe((Observer) this.getAdapter());
        ((LoadMoreRecyclerview) this.findCachedViewById(R.id.recyclerView)).setLoadingMoreEnabled(this.getAdapter().isFullPage());
        ((LoadMoreRecyclerview) this.findCachedViewById(R.id.recyclerView)).loadMoreComplete();
    }

    @Override
    public RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createAdapter() {
        return (RecyclerView.Adapter) this.getAdapter();
    }

    private final void openPostDetail(View view, int position) {
        // Both analytics events are sent before the post lookup, so they fire even when there is
        // no post at that position.
        TCAgent.onEvent((Context) this, AnalyticsEvents.EVENT_POST_VIEW);
        TCAgent.onEvent((Context) this, AnalyticsEvents.EVENT_POST_COMMENT);
        Post post = this.getAdapter().getPost(position);
        // getPost can return null for a position with no post, and then nothing is opened.
        if (post != null) {
            // The comment screen receives only the post id, under its ARG_POST_ID extra.
            Pair[] extras = new Pair[]{TuplesKt.to(TopicCommentListActivity.ARG_POST_ID, post.getId())};
            startActivity(AnkoInternals.createIntent(this, TopicCommentListActivity.class, extras));
        }

    }

    @Override
    public View findCachedViewById(int viewId) {

        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        // A failed lookup is cached as null and is retried on the next call.
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), view);
        }

        return view;
    }

    static {
        KProperty[] properties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(UserPostListActivity.class), "adapter", "getAdapter()Lcom/pritevik/student/ui/adapter/TopicPostItemAdapter;"))};
        $$delegatedProperties = properties;
        Companion = new UserPostListActivity.Companion((DefaultConstructorMarker) null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
