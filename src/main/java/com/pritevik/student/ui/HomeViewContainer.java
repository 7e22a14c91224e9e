/*
 * Shows the home tab's users and articles in a swipe-to-refresh RecyclerView and fetches fresh
 * data through the application's home presenter. On attach it binds itself, registers with the
 * presenter and reads the cached home JSON on an IO thread. After parsing, it shows that data on
 * the main thread. Whether that step succeeds or fails, it then subscribes loadObservable, whose
 * single true makes HomeLoadAction turn on the spinner and call loadHomeData. Pull-to-refresh
 * repeats only that last step. showHomeData and showError both stop the spinner. showHomeData also
 * keeps the shown pair so that item clicks can open the consultant screen.
 */
package com.pritevik.student.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.pritevik.student.AmigoApplication;
import com.pritevik.student.adapter.HomeAdapter;
import com.pritevik.student.databinding.HomeViewBinding;
import com.pritevik.student.ui.infor.LookUpConsultantActivity;
import com.zenvavex.base.adapter.OrderItemClickListener;
import com.zenvavex.base.bean.HomeArticle;
import com.zenvavex.base.bean.HomeUser;
import com.zenvavex.base.bean.User;
import com.zenvavex.base.common.CacheManager;
import com.zenvavex.base.presenter.home.HomeCallbacks;
import com.zenvavex.base.presenter.home.HomePresenter;
import com.zenvavex.base.presenter.home.HomeView;
import com.zenvavex.base.view.BaseViewContainer;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.app.AppObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HomeViewContainer extends BaseViewContainer implements SwipeRefreshLayout.OnRefreshListener,
        OrderItemClickListener, HomeView {
    /**
     * Set through setCallbacks. While it is null, HomeLoadAction does nothing.
     */
    HomeCallbacks callbacks;
    /**
     * Runs during construction, so getContext() must be an Activity. Defer creates a new
     * HomeLoadOnSubscribe for each subscription.
     */
    private Observable<Boolean> loadObservable = AppObservable.bindActivity((Activity)getContext(), Observable.defer(this::createLoadObservable));
    HomeViewBinding binding;
    /**
     * The pair last shown: first holds the users and second holds the articles. onItemClick reads
     * it.
     */
    private Pair<List<HomeUser>, List<HomeArticle>> cachedData;
    private Action1<Boolean> loadAction = new HomeLoadAction(this);

    public HomeViewContainer(Context context) {
        super(context);
    }

    public HomeViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    final Observable<Boolean> createLoadObservable() {
        return Observable.create(new HomeLoadOnSubscribe(this));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AmigoApplication.get(getContext()).getHomePresenter().attachView(this);
        // Binds the already inflated children of this view, so the binding must exist before the
        // recycler and the refresh layout are used.
        binding = DataBindingUtil.bind(this);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        binding.swipeRefreshLayout.setOnRefreshListener(this);
        // Shows the cached home data first, then loads fresh data
        Observable.just(CacheManager.getInstance().getString("student_home_data_cache"))
                .flatMap(this::createCacheObservable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDataLoaded, this::onLoadError);
    }

    /**
     * The argument is the cached JSON string itself, which is null when nothing is stored, not a
     * lookup key.
     */
    private Observable<Pair<List<HomeUser>, List<HomeArticle>>> createCacheObservable(String cacheKey) {
        return Observable.create(new HomeCacheOnSubscribe(this, cacheKey));
    }


    /**
     * Shows the cached data first, then starts the fresh load that will replace it.
     */
    private void onDataLoaded(Pair data) {
        this.showHomeData((Pair<List<HomeUser>, List<HomeArticle>>) data);
        loadObservable.subscribe(loadAction, Throwable::printStackTrace);
    }

    private void onLoadError(Throwable throwable) {
        // With no cache or an unparsable cache, the fresh load starts directly and no message is
        // shown.
        loadObservable.subscribe(loadAction, Throwable::printStackTrace);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching from the presenter mirrors the attach in onAttachedToWindow.
        AmigoApplication.get(getContext()).getHomePresenter().detachView(this);
    }

    @Override
    public void showHomeData(Pair<List<HomeUser>, List<HomeArticle>> cachedData) {
        this.cachedData = cachedData;
        binding.swipeRefreshLayout.setRefreshing(false);
        // Each result builds a new adapter, so the list fully replaces the previous data.
        HomeAdapter adapter = new HomeAdapter(cachedData.first, cachedData.second);
        adapter.setListener(this);
        binding.recyclerView.setAdapter(adapter);
    }

    @Override
    public void showError(String toastMsg) {
        // Any error ends the refresh spinner before showing the message.
        binding.swipeRefreshLayout.setRefreshing(false);
       Toast.makeText(getContext(), toastMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setCallbacks(HomeCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public boolean isModal() {
        return false;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Click position 1 maps to user index 0. The list position is one ahead of the user list
        // index.
        if (cachedData.first != null) {
            User consultant = new User();
            HomeUser us = cachedData.first.get(position - 1);
            consultant.id = us.id;
            consultant.uname = us.uname;
            consultant.headimg = us.headimg;
            consultant.uid = us.uid;
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // The screen location becomes the horizontal centre and top edge of the clicked view.
            // For example, a view at x=100 with width 200 gives x=200.
            location[0] += view.getWidth() / 2;
            // Zero enter and exit animations turn off the default transition. The start point
            // travels in the extras under the key spelled as shown.
            ActivityCompat.startActivity((Activity) getContext(),
                    new Intent(getContext(), LookUpConsultantActivity.class)
                            .putExtra("arg_consultant", consultant)
                            .putExtra("arg_drawing_start_loaction", location),
                    ActivityOptionsCompat.makeCustomAnimation(getContext(), 0, 0).toBundle());
        }
    }

    @Override
    public void onRefresh() {
        // A refresh gesture repeats only the network load and does not re-read the cache.
        loadObservable.subscribe(loadAction, Throwable::printStackTrace);
    }

    /** Asks the presenter for fresh home data. */
    static final class HomeLoadAction implements Action1<Boolean> {
        private final HomeViewContainer container;

        HomeLoadAction(HomeViewContainer container) {
            this.container = container;
        }

        @Override
        public void call(Boolean load) {
            // The spinner is turned on only when a request is actually sent. Otherwise the
            // gesture's own spinner state is left as it is.
            if (container.callbacks != null) {
                container.binding.swipeRefreshLayout.setRefreshing(true);
                container.callbacks.loadHomeData();
            }
        }
    }

    /** Gives one load request. */
    static final class HomeLoadOnSubscribe implements Observable.OnSubscribe<Boolean> {
        private final HomeViewContainer container;

        HomeLoadOnSubscribe(HomeViewContainer container) {
            this.container = container;
        }

        @Override
        public void call(Subscriber<? super Boolean> subscriber) {
            // Emits a single true and completes, so each subscription causes exactly one load.
            subscriber.onNext(true);
            subscriber.onCompleted();
        }
    }

    /** Reads the cached home response; fails when nothing is cached. */
    static final class HomeCacheOnSubscribe implements Observable.OnSubscribe<Pair<List<HomeUser>, List<HomeArticle>>> {
        private final HomeViewContainer container;
        private final String cachedJson;

        HomeCacheOnSubscribe(HomeViewContainer container, String cachedJson) {
            this.container = container;
            this.cachedJson = cachedJson;
        }

        @Override
        public void call(Subscriber<? super Pair<List<HomeUser>, List<HomeArticle>>> subscriber) {
            // A null string means nothing is cached. The error routes to onLoadError, which goes
            // straight to the fresh load.
            if (cachedJson == null) {
                subscriber.onError(new IllegalStateException("no cached home data"));
                return;
            }
            try {
                subscriber.onNext(HomePresenter.parseHomeData(cachedJson));
                subscriber.onCompleted();
            } catch (RuntimeException e) {
                subscriber.onError(e);
            }
        }
    }
}
