/*
 * Shows one topic: its banner, title, description, owner and join count above a paged list of its
 * posts, with buttons to collect, share, add a post and edit. onCreate reads the topic id,
 * attaches the presenters and registers their callbacks, builds the views and the entry animation,
 * then calls loadCachedData, which feeds cached values straight into those same callbacks and asks
 * for a reload when a cache entry is missing or expired. Refresh, load-more and collect requests
 * go out through the presenters, and their results come back only through the callbacks registered
 * in setupCallbacks. cursorTime (the paging cursor) and collectStatus ("0" or "1") are the state
 * those callbacks and the click handlers share.
 */
package com.pritevik.student.ui.found;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pritevik.amigodata.net.AmigoRestApi;
import com.pritevik.amigodata.util.net.MemoryCache;
import com.pritevik.amigodata.bean.Headimg;
import com.pritevik.amigodata.bean.Post;
import com.pritevik.amigodata.bean.PostList;
import com.pritevik.amigodata.bean.Topic;
import com.pritevik.amigodata.bean.User;
import com.pritevik.amigodata.bus.EventBus;
import com.pritevik.amigodata.config.Constants;
import com.pritevik.amigodata.config2.DataKeys;
import com.pritevik.student.dialogs.AccountHelper;
import com.pritevik.student.dialogs.AnalyticsEvents;
import com.pritevik.student.dialogs.MaterialDialogsKt;
import com.pritevik.student.online.R;
import com.pritevik.student.present.CommentPresenter;
import com.pritevik.student.present.PostPresenter;
import com.pritevik.student.present.TopicDetailPresenter;
import com.pritevik.student.present.TopicPresenter;
import com.pritevik.student.ui.BaseActivity;
import com.pritevik.student.ui.adapter.PostAdapter;
import com.pritevik.student.ui.main.LoginActivity;
import com.pritevik.student.ui.scroll.PreloadScrollListener;
import com.pritevik.student.ui.user.JoinUserListActivity;
import com.pritevik.student.ui.user.UserInforActivity;
import com.pritevik.student.views.DividerDecoration;
import com.pritevik.student.views.LoadMoreRecyclerview;
import com.pritevik.student.views.TransitionListenerAdapter;
import com.pritevik.student.views.xrecyclerview.XRecyclerView;
import com.pritevik.student.views.xrecyclerview.progressindicator.AVLoadingIndicatorView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.tendcloud.tenddata.TCAgent;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.Arrays;
import java.util.HashMap;

import org.jetbrains.anko.Sdk23ListenersKt;
import org.jetbrains.anko.Sdk23PropertiesKt;
import org.jetbrains.anko.internals.AnkoInternals;

import rx.Observable;
import rx.functions.Action1;

public final class TopicDetailActivity extends BaseActivity implements XRecyclerView.LoadingListener {
    /**
     * Intent extra key read in onCreate; a missing extra or a missing intent leaves topicId as "".
     */
    public static final String ARG_TOPIC_ID = "arg_topic_id";
    private Observable<String> busObservable;
    /**
     * Starts from the intent, then bindTopic replaces it with the id of each topic it binds;
     * loads, posting and sharing all use the current value.
     */
    private String topicId = "";
    /**
     * Holds "0" or "1": it picks the drawables of both collect buttons, and each collect click
     * sends the opposite value to setCollected.
     */
    private String collectStatus = "0";
    /**
     * The ctime of the last post list received, passed to loadPosts as the cursor for the next
     * page; onRefresh and reloadPosts reset it to "".
     */
    private String cursorTime = "";
    /**
     * Tracks whether the add-post button is in place, so the scroll listener starts a hide or show
     * animation only once per change of scroll direction.
     */
    private boolean buttonVisible = true;
    private final PostPresenter postListPresenter = new PostPresenter();
    private final CommentPresenter commentPresenter = new CommentPresenter();
    private final TopicPresenter collectPresenter = new TopicPresenter();
    /**
     * Constructed with the collect and post-list presenters; the activity reads its results
     * through the callbacks registered on those two.
     */
    private final TopicDetailPresenter topicDetailPresenter = new TopicDetailPresenter(collectPresenter, postListPresenter);
    /**
     * Tapping a post hands its view and adapter position to openPostComments; the lambda returns
     * Unit because the adapter takes a Kotlin function.
     */
    private final PostAdapter adapter = new PostAdapter(this, postListPresenter, commentPresenter, (view, position) -> {
        openPostComments(view, position);
        return Unit.INSTANCE;
    });

    /**
     * Empty holder whose private constructor leaves this field as the only instance.
     */
    public static final Companion companion = new Companion();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the callbacks must be registered before loadCachedData, which
        // fetches them back from the presenters and invokes them directly.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a7);
        TCAgent.onEvent(this, AnalyticsEvents.ON_TOPIC_DETAIL_OPEN);
        Intent intent = getIntent();
        // Guards against a null intent as well as a missing extra.
        String extraTopicId = intent == null ? null : intent.getStringExtra(ARG_TOPIC_ID);
        topicId = extraTopicId == null ? "" : extraTopicId;
        setupCallbacks();
        setupViews();
        // Only registers the transition listener; the animation itself runs when the
        // shared-element transition starts and ends.
        setupSharedElementTransition();
        ((NestedScrollView) findCachedViewById(R.id.contentScrollView))
                .setOnTouchListener(DisallowInterceptListener.INSTANCE);
        // Runs last, because it binds data into views that setupViews has configured.
        loadCachedData();
    }

    private void setupSharedElementTransition() {
        // Shared-element transitions, setTransitionName and the circular reveal below exist only
        // from API 21, so earlier versions show the views with no entry animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setSharedElementsUseOverlay(true);
            // The banner's bounds animate over 500 ms, the same duration used by every follow-up
            // animation.
            Transition transition = new ChangeBounds().setDuration(500);
            getWindow().setSharedElementEnterTransition(transition);
            transition.addListener(new TransitionListenerAdapter() {
                // Moves the list and the add-post button one display height down, shrinks the
                // collect button to zero, and hides the content block and join count, so the end
                // listener can bring each one back in.
                @Override
                public void onTransitionStart(Transition transition) {
                    ((LoadMoreRecyclerview) findCachedViewById(R.id.recyclerview))
                            .setTranslationY(getWindowManager().getDefaultDisplay().getHeight());
                    ((FloatingActionButton) findCachedViewById(R.id.collectButton)).setScaleX(0);
                    ((FloatingActionButton) findCachedViewById(R.id.collectButton)).setScaleY(0);
                    ((TextView) findCachedViewById(R.id.joinCountView)).setAlpha(0);
                    ((Button) findCachedViewById(R.id.addPostBtn))
                            .setTranslationY(getWindowManager().getDefaultDisplay().getHeight());
                    ((LinearLayout) findCachedViewById(R.id.contentView)).setVisibility(View.INVISIBLE);
                }

                // Chains the entrance: the list slides up, and once it stops the collect button
                // bounces to full size while the add-post button slides up; at the same time the
                // content block is revealed and the join count fades in.
                @Override
                public void onTransitionEnd(Transition transition) {
                    ((LoadMoreRecyclerview) findCachedViewById(R.id.recyclerview))
                            .animate().translationY(0)
                            .setDuration(500)
                            .setListener(new AnimatorListenerAdapter() {
                                // Runs only after the list reaches translation 0, so the two
                                // buttons move after the list rather than with it.
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    ((FloatingActionButton) findCachedViewById(R.id.collectButton)).animate()
                                            .scaleX(1).scaleY(1)
                                            .setDuration(500)
                                            .setInterpolator(new BounceInterpolator())
                                            .start();

                                    ((Button) findCachedViewById(R.id.addPostBtn)).animate()
                                            .translationY(0)
                                            .setDuration(500)
                                            .start();
                                }
                            })
                            .start();

                    // The view is looked up again through the cache; contentView has already been
                    // laid out, so its width and height are real.
                    LinearLayout contentView = (LinearLayout) findCachedViewById(R.id.contentView);
                    // The diagonal of the view is the radius needed to cover it from a corner: a
                    // 300 by 400 view gives hypot(300, 400) = 500, reaching the top-right corner
                    // from the bottom-left start point (0, height).
                    float finalRadius = (float) Math.hypot(
                            contentView.getWidth(),
                            contentView.getHeight());

                    // create the animator for this view (the start radius is zero)
                    android.animation.Animator anim =
                            android.view.ViewAnimationUtils.createCircularReveal(contentView,
                                    0,
                                    contentView.getHeight(),
                                    0,
                                    finalRadius)
                            .setDuration(500);
                    // contentView was set INVISIBLE in onTransitionStart and a circular reveal
                    // does not change visibility, so it is made visible when the reveal begins.
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            ((LinearLayout) findCachedViewById(R.id.contentView))
                                    .setVisibility(View.VISIBLE);
                        }
                    });

                    // make the view visible and start the animation
                    anim.start();

                    ((TextView) findCachedViewById(R.id.joinCountView)).animate()
                            .alpha(1).setDuration(500).start();
                }
            });
        }
    }

    /**
     * Attaches all four presenters, registers the handlers for post lists, added posts, loaded
     * topics and collect changes, then subscribes to data-change events on the bus.
     */
    private void setupCallbacks() {
        // Each attach here is matched by a detach in onDestroy.
        postListPresenter.attach(this);
        commentPresenter.attach(this);
        collectPresenter.attach(this);
        topicDetailPresenter.attach(this);
        // Shared by network results and by loadCachedData, which may pass null; with null the
        // posts are left as they are, collectStatus falls back to "0", and the refresh spinner
        // still stops.
        postListPresenter.setOnPostListReceived( postList -> {
            if (postList != null && postList.getPosts() != null) {
                // Hands the whole list to the adapter as one emission; whether the adapter
                // replaces or appends follows setAppend, which onRefresh sets to false and
                // onLoadMore to true before each request.
                Observable.just(postList.getPosts())
                        .subscribe(adapter);

                // A list that has posts but no ctime throws NullPointerException here, before
                // collectStatus and the views are updated.
                String ctime = postList.getCtime();
                if (ctime == null) {
                    throw new NullPointerException();
                }
                cursorTime = ctime;
            }

            // The collect flag comes with the post list, so every page received also refreshes
            // both collect icons.
            String collect = postList != null ? postList.getCollect() : null;
            collectStatus = collect != null ? collect : "0";
            Sdk23PropertiesKt.setImageResource((FloatingActionButton) findCachedViewById(R.id.collectButton),
                    TextUtils.equals(collectStatus, "0") ? R.drawable.b0 : R.drawable.b1);
            Sdk23PropertiesKt.setImageResource((ImageButton) findCachedViewById(R.id.rightButton),
                    TextUtils.equals(collectStatus, "0") ? R.drawable.ac : R.drawable.ad);
            ((SwipeRefreshLayout) findCachedViewById(R.id.refreshLayout)).setRefreshing(false);
            ((LoadMoreRecyclerview) findCachedViewById(R.id.recyclerview))
                    .setLoadingMoreEnabled(adapter.isFullPage());
            return Unit.INSTANCE;
        });

        // Hands a single new post to the adapter without reloading the list.
        postListPresenter.setOnPostAdded( post -> {
            adapter.addPost(post);
            return Unit.INSTANCE;
        });

        // bindTopic ignores null.
        collectPresenter.setOnTopicLoaded( topic -> {
            bindTopic(topic);
            return Unit.INSTANCE;
        });

        // Flips collectStatus between "0" and "1" and redraws both icons; neither the topic nor
        // the isCollected argument is read.
        collectPresenter.setOnCollectChanged( (topic, isCollected) -> {
            collectStatus = TextUtils.equals(collectStatus, "0") ? "1" : "0";
            Sdk23PropertiesKt.setImageResource((FloatingActionButton) findCachedViewById(R.id.collectButton),
                    TextUtils.equals(collectStatus, "0") ? R.drawable.b0 : R.drawable.b1);
            Sdk23PropertiesKt.setImageResource((ImageButton) findCachedViewById(R.id.rightButton),
                    TextUtils.equals(collectStatus, "0") ? R.drawable.ac : R.drawable.ad);
            return Unit.INSTANCE;
        });
        // The subscription is bound to the activity's DESTROY event, and onDestroy also
        // unregisters this same observable from the bus.
        busObservable = EventBus.getInstance().register(DataKeys.dataChanged, String.class);
        if (busObservable != null) {
            Observable<String> observable = busObservable.compose(bindUntilEvent(ActivityEvent.DESTROY));
            if (observable != null) {
                observable.subscribe(new Action1<String>() {
                    @Override
                    public void call(String key) {
                        onDataChanged(key);
                    }

                    // Any key triggers a full adapter redraw; the key itself is not checked.
                    public final void onDataChanged(String key) {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Called both by the SwipeRefreshLayout listener set in setupViews and as the XRecyclerView
     * loading listener; it clears the cursor and asks for page one in replace mode.
     */
    @Override
    public void onRefresh() {
        cursorTime = "";
        adapter.setAppend(false);
        topicDetailPresenter.loadTopicAndPosts(topicId, "", false);
    }

    @Override
    public void onLoadMore() {
        // Continues from the cursorTime stored by the last post list; an empty cursor, as after a
        // refresh, asks from the start.
        adapter.setAppend(true);
        postListPresenter.loadPosts(topicId, cursorTime, false);
    }

    /**
     * Same request as onRefresh but with true as the last argument, and without changing the
     * adapter's append mode.
     */
    private void reloadPosts() {
        cursorTime = "";
        topicDetailPresenter.loadTopicAndPosts(topicId, "", true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the observable stored in setupCallbacks, so the bus removes that subscriber.
        EventBus.getInstance().unregister(DataKeys.dataChanged, busObservable);
        postListPresenter.detach();
        commentPresenter.detach();
        collectPresenter.detach();
        topicDetailPresenter.detach();
    }

    // Shows the cached topic and posts; reloads when either entry is missing or expired.
    private void loadCachedData() {
        // Both keys are built by putting topicId into MemoryCache key templates, so the lookups
        // only hit when topicId matches the cached topic.
        MemoryCache.Entry topicEntry = AmigoRestApi.INSTANCE.getMMemoryCache().get(String.format(MemoryCache.keyTopicInfo, topicId));
        MemoryCache.Entry postEntry = AmigoRestApi.INSTANCE.getMMemoryCache().get(String.format(MemoryCache.keyTopicPostList, topicId));
        // A reload is requested when either entry is missing or expired, but the code below still
        // shows whatever was found, so stale data stays on screen until the reload answers.
        if (topicEntry == null || topicEntry.isExpired()
                || postEntry == null || postEntry.isExpired()) {
            reloadPosts();
        }

        Object topicValue = topicEntry != null ? topicEntry.getValue() : null;
        // Values of an unexpected type are passed on as null: bindTopic then does nothing, and the
        // post-list callback only resets the collect state and the spinner.
        collectPresenter.getOnTopicLoaded().invoke(topicValue instanceof Topic ? (Topic) topicValue : null);
        Object postValue = postEntry != null ? postEntry.getValue() : null;
        postListPresenter.getOnPostListReceived()
                .invoke(postValue instanceof PostList ? (PostList) postValue : null);
    }

    /**
     * Wires swipe-to-refresh, the list's layout, adapter, preloading and dividers, and the header
     * behaviour while the app bar collapses.
     */
    private void setupViews() {
        ((SwipeRefreshLayout) findCachedViewById(R.id.refreshLayout))
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                TopicDetailActivity.this.onRefresh();
            }
        });

        LoadMoreRecyclerview loadMoreRecyclerview = (LoadMoreRecyclerview)findCachedViewById(R.id.recyclerview);
        if (loadMoreRecyclerview != null) {
            // 1 is LinearLayoutManager.VERTICAL; the list is not reversed.
            loadMoreRecyclerview.setLayoutManager(new LinearLayoutManager(this, 1, false));
        }

        LoadMoreRecyclerview pullRecyclerview = (LoadMoreRecyclerview)findCachedViewById(R.id.recyclerview);
        if (pullRecyclerview != null) {
            // The list's own pull-to-refresh is turned off, so pulling down is handled only by the
            // enclosing SwipeRefreshLayout.
            pullRecyclerview.setPullRefreshEnabled(false);
        }

        LoadMoreRecyclerview adapterRecyclerview = (LoadMoreRecyclerview)findCachedViewById(R.id.recyclerview);
        if (adapterRecyclerview != null) {
            adapterRecyclerview.setAdapter(adapter);
        }
        LoadMoreRecyclerview preloadRecyclerview = (LoadMoreRecyclerview)findCachedViewById(R.id.recyclerview);
        if (preloadRecyclerview != null) {
            // The adapter serves as both model provider and size provider for Glide's list
            // preloader, and 5 is passed as the preload count.
            preloadRecyclerview.addOnScrollListener(new PreloadScrollListener((ListPreloader.PreloadModelProvider)adapter, (ListPreloader.PreloadSizeProvider)adapter, 5));
        }

        ((LoadMoreRecyclerview)findCachedViewById(R.id.recyclerview))
                .addItemDecoration(new DividerDecoration(this, getResources().getDrawable(R.drawable.ef)));
        ((CollapsingToolbarLayout) findCachedViewById(R.id.collapsingToolbar)).setTitleEnabled(false);
        ((AppBarLayout)findCachedViewById(R.id.appbarLayout)).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public final void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // AppBarLayout reports 0 when fully expanded and a negative offset as it
                // collapses, so swipe-to-refresh is enabled only at the top, and the right button
                // appears only once the bar starts to collapse.
                if(offset >= 0) {
                    ((SwipeRefreshLayout) findCachedViewById(R.id.refreshLayout)).setEnabled(true);
                    ((ImageButton) findCachedViewById(R.id.rightButton)).setVisibility(View.GONE);
                    // The expanded and collapsed states each set their own pair of backgrounds for
                    // the left and share buttons.
                    Sdk23PropertiesKt.setBackgroundResource((Button) findCachedViewById(R.id.leftButton), R.drawable.ea);
                    Sdk23PropertiesKt.setBackgroundResource((ImageButton) findCachedViewById(R.id.shareButton), R.drawable.ed);
                }else{
                    ((SwipeRefreshLayout) findCachedViewById(R.id.refreshLayout)).setEnabled(false);
                    ((ImageButton) findCachedViewById(R.id.rightButton)).setVisibility(View.VISIBLE);
                    Sdk23PropertiesKt.setBackgroundResource((Button) findCachedViewById(R.id.leftButton), R.drawable.d);
                    Sdk23PropertiesKt.setBackgroundResource((ImageButton) findCachedViewById(R.id.shareButton), R.drawable.ab);
                }
            }
        });
    }

    /**
     * Does nothing for null. Otherwise it fills the header, adopts the topic's id, wires every
     * button through setupActionButtons, and swaps the loading bar for the content.
     */
    private void bindTopic(Topic data) {
        if (data != null) {
            ((TextView) findCachedViewById(R.id.titleView)).setText(data.getTitle());
            TextView descText = (TextView)findCachedViewById(R.id.descView);
            if (descText != null) {
                // An empty or null description hides the view so it takes no space.
                descText.setVisibility(TextUtils.isEmpty(data.getDesc())? View.GONE : View.VISIBLE);
            }

            ((TextView) findCachedViewById(R.id.descView)).setText(data.getDesc());
            Headimg banner = data.getBanner();
            String bannerUrl;
            // A missing banner or original URL becomes "", so Glide still gets a string to load.
            if(banner != null && banner.getOriginal() != null) {
                bannerUrl = banner.getOriginal();
            }else{
                bannerUrl = "";
            }
            Glide.with(this)
                    .load(bannerUrl)
                    .centerCrop().crossFade()
                    .placeholder(R.drawable.ck)
                    .error(R.mipmap.cp)
                    .into((ImageView) findCachedViewById(R.id.bannerImage));
            // The name is built from the topic id with a string template, so it is set after the
            // data arrives rather than in the layout.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((ImageView) findCachedViewById(R.id.bannerImage))
                        .setTransitionName(getString(R.string.fi, data.getId()));
            }

            // From here on, loads, posting and sharing use the id carried by the topic rather than
            // the one from the intent.
            topicId = data.getId();
            ((TextView) findCachedViewById(R.id.joinCountView))
                    .setText(Html.fromHtml(getString(R.string.co, data.getJoincount())));
            // Uses the current collectStatus, which a post list may already have set.
            Sdk23PropertiesKt.setImageResource((ImageButton) findCachedViewById(R.id.rightButton),
                    TextUtils.equals(collectStatus, "0") ? R.drawable.ac : R.drawable.ad);
            // The click handlers capture this topic object, so a later bindTopic sets new handlers
            // with the newer data.
            setupActionButtons(data);
            // bindTopic adds a fresh listener each time it runs; all of them share buttonVisible,
            // so the first one to act flips it and the rest skip that scroll.
            LoadMoreRecyclerview scrollRecyclerview = (LoadMoreRecyclerview)findCachedViewById(R.id.recyclerview);
            if (scrollRecyclerview != null) {

                // Hides the add-post button while scrolling down and shows it again when scrolling up.
                scrollRecyclerview.addOnScrollListener((new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // A positive dy means scrolling down; the button moves 200 px down over
                        // 200 ms, and the flag stops further scroll events from restarting the
                        // animation.
                        if(dy > 0 && buttonVisible) {
                            buttonVisible = false;
                            Button btn = (Button)findCachedViewById(R.id.addPostBtn);
                            if (btn != null) {
                                ViewPropertyAnimator animator = btn.animate();
                                if (animator != null) {
                                    ViewPropertyAnimator animator1 = animator.translationY(200f);
                                    if (animator1 != null) {
                                        ViewPropertyAnimator animator2 = animator1.setDuration(200L);
                                        if (animator2 != null) {
                                            animator2.start();
                                        }
                                    }
                                }
                            }
                        } else if(dy < 0 && !buttonVisible) {
                            // A negative dy means scrolling up; the button returns to translation
                            // 0.
                            buttonVisible = true;
                            Button btn = (Button)findCachedViewById(R.id.addPostBtn);
                            if (btn != null) {
                                ViewPropertyAnimator animator = btn.animate();
                                if (animator != null) {
                                    ViewPropertyAnimator animator1 = animator.translationY(0f);
                                    if (animator1 != null) {
                                        ViewPropertyAnimator animator2 = animator1.setDuration(200L);
                                        if (animator2 != null) {
                                            animator2.start();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }));
            }

            ((LoadMoreRecyclerview)findCachedViewById(R.id.recyclerview)).setLoadingListener(this);

            ((SwipeRefreshLayout) findCachedViewById(R.id.refreshLayout)).setVisibility(View.VISIBLE);
            ((AVLoadingIndicatorView) findCachedViewById(R.id.loadingBar)).setVisibility(View.GONE);
            // When tag_esp is "1", the content background, the visibility of the company icon and
            // the username template all switch together.
            Sdk23PropertiesKt.setBackgroundResource((LinearLayout) findCachedViewById(R.id.contentView),
                    TextUtils.equals(data.getTag_esp(), "1") ? R.drawable.ec : R.drawable.eb);
            ((ImageView) findCachedViewById(R.id.companyIconView))
                    .setVisibility((TextUtils.equals(data.getTag_esp(),"1"))? View.VISIBLE : View.GONE);
            // The owner's name goes into one of two HTML string templates; a topic without a user
            // passes null into the template.
            TextView usernameText = (TextView) findCachedViewById(R.id.usernameView);
            if (TextUtils.equals(data.getTag_esp(),"1")) {
                // Picked when tag_esp is "1"; otherwise the R.string.ex template is used.
                usernameText.setText(Html.fromHtml(getString(R.string.ev, new Object[]{data.getUser() != null ? data.getUser().getUname() : null})));
            } else {
                usernameText.setText(Html.fromHtml(getString(R.string.ex, new Object[]{data.getUser() != null ? data.getUser().getUname(): null})));
            }

        }

    }

    /**
     * Sets the click handlers for adding a post, going back, both collect buttons, editing, the
     * owner's name, sharing and the join count; all of them read the data passed in.
     */
    private void setupActionButtons(Topic data) {
        Button button = (Button)findCachedViewById(R.id.addPostBtn);
        Sdk23ListenersKt.onClick(button, new Function1<View, Unit>() {
            @Override
            public Unit invoke( View clickedView) {

                TCAgent.onEvent(TopicDetailActivity.this, AnalyticsEvents.ON_ADD_POST_CLICK);
                // Users who are not logged in are sent to LoginActivity instead, for both the
                // add-post and collect actions.
                if (AccountHelper.INSTANCE.isLogin(TopicDetailActivity.this)) {
                    startActivity(AnkoInternals.createIntent(TopicDetailActivity.this, AddPostActivity.class,
                            new Pair[]{TuplesKt.to(AddPostActivity.ARG_NOTE_ID, topicId)}));
                } else {
                    startActivity(AnkoInternals.createIntent(TopicDetailActivity.this, LoginActivity.class,
                            new Pair[0]));
                }

                return Unit.INSTANCE;
            }
        });
        // The left button behaves exactly like the system back key.
        Button onleftbutton = (Button)findCachedViewById(R.id.leftButton);
        Sdk23ListenersKt.onClick(onleftbutton, new Function1<View, Unit>() {
            @Override
            public Unit invoke( View clickedView) {

                onBackPressed();
                return Unit.INSTANCE;
            }
        });
        // The toolbar's right button and the floating collect button run the same request; only
        // the floating one logs an analytics event.
        ImageButton button1 = (ImageButton)findCachedViewById(R.id.rightButton);
        Sdk23ListenersKt.onClick(button1, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View clickedView) {
                if (AccountHelper.INSTANCE.isLogin(TopicDetailActivity.this)) {
                    showLoading();
                    // Sends the opposite of the current status; the loading indicator starts
                    // first, and the icons change only when onCollectChanged fires.
                    collectPresenter.setCollected(data, TextUtils.equals(collectStatus, "0")? "1" : "0");
                } else {
                    startActivity(AnkoInternals.createIntent(TopicDetailActivity.this, LoginActivity.class, new Pair[0]));
                }

                return Unit.INSTANCE;
            }
        });
        FloatingActionButton floatingActionButton = (FloatingActionButton)findCachedViewById(R.id.collectButton);
        Sdk23ListenersKt.onClick(floatingActionButton, new Function1<View, Unit>() {
            @Override
            public Unit invoke( View clickedView) {

                TCAgent.onEvent(TopicDetailActivity.this, AnalyticsEvents.ON_COLLECT_CLICK);
                if (AccountHelper.INSTANCE.isLogin(TopicDetailActivity.this)) {
                    showLoading();
                    collectPresenter.setCollected(data, TextUtils.equals(collectStatus, "0")? "1" : "0");
                } else {
                    startActivity(AnkoInternals.createIntent(TopicDetailActivity.this, LoginActivity.class, new Pair[0]));
                }

                return Unit.INSTANCE;
            }
        });
        // TextUtils.equals counts two nulls as equal, so the edit view shows exactly when the
        // logged-in user id equals the topic owner's id.
        String currentUserId = AccountHelper.INSTANCE.getUserId(this);
        if (TextUtils.equals(currentUserId, data.getUser() != null ? data.getUser() .getId() : null)) {
            TextView textView = (TextView)findCachedViewById(R.id.modifyView);
            if (textView != null) {
                textView.setVisibility(View.VISIBLE);
            }
            TextView text = (TextView)findCachedViewById(R.id.modifyView);
            Sdk23ListenersKt.onClick(text, new Function1<View, Unit>() {
                @Override
                public Unit invoke( View clickedView) {

                    TCAgent.onEvent(TopicDetailActivity.this, AnalyticsEvents.ON_MODIFY_TOPIC_CLICK);
                    // Passes the whole topic object, not just its id, to the edit screen.
                    startActivity(AnkoInternals.createIntent(TopicDetailActivity.this, ModifyTopicActivity.class,
                            new Pair[]{TuplesKt.to(ModifyTopicActivity.ARG_TOPIC, data)}));
                    return Unit.INSTANCE;
                }
            });
        } else {
            TextView textView = (TextView)findCachedViewById(R.id.modifyView);
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        }

        TextView text1 = (TextView)findCachedViewById(R.id.usernameView);
        if (text1 != null) {
            Sdk23ListenersKt.onClick(text1, new Function1<View, Unit>() {
                @Override
                public Unit invoke( View clickedView) {

                    TCAgent.onEvent(TopicDetailActivity.this, AnalyticsEvents.ON_USER_NAME_CLICK);
                    // The owner is read from the topic captured at bind time, not looked up again
                    // when the name is tapped.
                    User topicUser = data.getUser();
                    String userId = topicUser != null ? topicUser.getId() : null;
                    // A topic whose user has no id does nothing when the name is tapped.
                    if (userId == null) {
                        return Unit.INSTANCE;
                    }
                    startActivity(AnkoInternals.createIntent(TopicDetailActivity.this, UserInforActivity.class,
                            new Pair[]{TuplesKt.to(UserInforActivity.argUserId, userId)}));
                    return Unit.INSTANCE;
                }
            });
        }

        // Opens a list dialog built from R.array.i; the chosen row index decides how the banner
        // thumbnail, title and topic link are shared to WeChat.
        ImageButton shareButton = (ImageButton) findCachedViewById(R.id.shareButton);
        if (shareButton != null) {
            Sdk23ListenersKt.onClick((View)shareButton, new Function1<View, Unit>() {
                @Override
                public Unit invoke(View clickedView) {

                    MaterialDialogsKt.materialListAlert(TopicDetailActivity.this,
                            getString(R.string.f2), R.array.i, new MaterialDialog.ListCallback() {
                                @Override
                                public final void onSelection(MaterialDialog dialog, View v, int option, CharSequence str) {
                                    AccountHelper helper = AccountHelper.INSTANCE;
                                    Context context = dialog.getContext();
                                    // A missing banner or thumb leaves the image URL as "".
                                    Headimg banner = data.getBanner();
                                    String thumb = "";
                                    if(banner != null && banner.getThumb() != null) {
                                        thumb = banner.getThumb();
                                    }
                                    String shareTitle = getString(R.string.f4);
                                    String title = data.getTitle();
                                    String urlTemplate = Constants.ApiUrls.noteUrlTemplate;
                                    Object[] formatArgs = new Object[]{topicId};
                                    // Builds the link to share by putting the current topicId into
                                    // the note URL template.
                                    String shareUrl = String.format(urlTemplate, Arrays.copyOf(formatArgs, formatArgs.length));
                                    // Option 1 shares to the timeline; option 0 shares to a chat
                                    // and logs the WeChat analytics event.
                                    boolean toTimeline = option == 1;
                                    helper.shareImageToWeChat(context, thumb, shareTitle, title, shareUrl, toTimeline);
                                    TCAgent.onEvent(TopicDetailActivity.this,
                                            ( option == 0) ? AnalyticsEvents.ON_SHARE_WECHAT : AnalyticsEvents.ON_SHARE_TIMELINE);
                                }
                            }, null, 8, null)
                            .show();
                return Unit.INSTANCE;
                }
            });
        }


        // Opens the list of users who joined, keyed by the id of the bound topic.
        TextView jointext = (TextView)findCachedViewById(R.id.joinCountView);
        Sdk23ListenersKt.onClick(jointext, new Function1<View, Unit>() {
            @Override
            public Unit invoke( View clickedView) {

                startActivity(AnkoInternals.createIntent(TopicDetailActivity.this, JoinUserListActivity.class,
                        new Pair[]{TuplesKt.to(JoinUserListActivity.Companion.getTopicIdKey(), data.getId())}));
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Logs both post-click events, then opens the comment list for the post at the tapped
     * position; if the adapter has no post there, nothing opens.
     */
    private void openPostComments(View view, int position) {
        TCAgent.onEvent(this, AnalyticsEvents.ON_POST_CLICK);
        TCAgent.onEvent(this, AnalyticsEvents.ON_POST_COMMENT_CLICK);
        Post postModel = adapter.getPost(position);
        if (postModel != null) {
            startActivity(AnkoInternals.createIntent(this, TopicCommentListActivity.class,
                    new Pair[]{TuplesKt.to(TopicCommentListActivity.ARG_POST_ID, postModel.getId())}));
        }
    }

    /**
     * Maps view ids to views found once, so the many repeated lookups in this class do not walk
     * the view tree each time.
     */
    private HashMap viewCache;

    /**
     * First call per id walks the tree; later calls return the stored view. A lookup that returns
     * null is also stored, but since get then returns null, that id is searched again on the next
     * call.
     */
    @Override
    public View findCachedViewById(int viewId) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(viewId));
        if(view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), view);
        }

        return view;
    }

    /**
     * Holds no members; its private constructor means the companion field is its only instance.
     */
    public static final class Companion {
        private Companion() {
        }

    }


}
