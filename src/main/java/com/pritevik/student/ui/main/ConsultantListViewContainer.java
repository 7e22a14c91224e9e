/*
 * Shows a paged, swipe-refreshable list of consultants filtered by the school and major ids that
 * the condition view saved. On attach it registers with the main controller, binds the views and
 * reads the saved filters, then parses the cached list on an io thread and shows it before
 * starting a load; with no usable cache it starts the load directly. Each load subscribes
 * resultObservable, which asks the controller's callbacks for the current page and filters; pages
 * come back through showConsultants and failures through showError. page returns to 1 on refresh
 * or filter change, goes up by one per load-more request and down again when a load-more fails.
 */
package com.pritevik.student.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.support.v7.widget.OrientationHelper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.pritevik.student.AmigoApplication;
import com.pritevik.student.adapter.ConsultantAdapter;
import com.pritevik.student.databinding.ViewConsultantListBinding;
import com.pritevik.student.ui.infor.LookUpConsultantActivity;
import com.ralvarex.preference.SharedPreferenceHelper;
import com.zenvavex.base.adapter.OrderItemClickListener;
import com.zenvavex.base.bean.User;
import com.zenvavex.base.common.CacheManager;
import com.zenvavex.base.presenter.MainController;
import com.zenvavex.base.common.PerefenceKey;
import com.zenvavex.base.presenter.view.ConsultantListView;
import com.zenvavex.base.presenter.view.UiCallbacks;
import com.zenvavex.base.view.MultiStateView;
import com.zenvavex.base.view.OnMoreListener;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.app.AppObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ConsultantListViewContainer extends MultiStateView implements
        SwipeRefreshLayout.OnRefreshListener,
        OrderItemClickListener,
        ConsultantListView,
        OnMoreListener {

    private ConsultantAdapter adapter;
    private List<User> users = new ArrayList<>();
    private ViewConsultantListBinding binding;
    /**
     * Set by the controller after attachUi; while null, a load emits false and completes without
     * requesting anything.
     */
    UiCallbacks callbacks;
    String schoolHistory;
    String majorHistory;
    /**
     * One-based page that the next load asks for.
     */
    int page = 1;

    public ConsultantListViewContainer(Context context) {
        super(context);
        // Built in every constructor and bound to the host activity, so the context must be an
        // Activity; defer makes each subscribe create a new request that reads page and filters at
        // that moment.
        resultObservable = AppObservable.bindActivity((Activity) getContext(), Observable.defer(this::createLoadObservable));
    }


    public ConsultantListViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        resultObservable = AppObservable.bindActivity((Activity) getContext(), Observable.defer(this::createLoadObservable));
    }

    public ConsultantListViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        resultObservable = AppObservable.bindActivity((Activity) getContext(), Observable.defer(this::createLoadObservable));
    }

    final Observable<Boolean> createLoadObservable() {
        return Observable.create(new ConsultantListRequest(this));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AmigoApplication.get(getContext()).getMainController().attachUi(this);
        initViews();
        // Shows the cached list first, then loads the current one
        Observable.just(CacheManager.getInstance().get("consultant_list_cache")).flatMap(this::createSearchObservable).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::showUsers, this::onLoadFailed);
    }

    final Observable<List<User>> createSearchObservable(String tag) {
        return Observable.create(new ConsultantCacheParser(this, tag));
    }

    /**
     * Cached users replace the list and the page resets, then the load of page 1 starts at once.
     */
    private void showUsers(List users) {
        setViewState(ViewState.CONTENT);
        this.users.clear();
        this.users.addAll(users);
        adapter.notifyDataSetChanged();
        page = 1;
        resultObservable.subscribe(refreshAction, this::onRefreshFailed);
    }

    private void onLoadFailed(Throwable e) {
        // A missing or unparsable cache still leads to the load.
        resultObservable.subscribe(refreshAction, this::onRefreshFailed);
    }

    private void initViews() {
        binding = (ViewConsultantListBinding) android.databinding.DataBindingUtil.bind(this);
        binding.swipeRefreshLayout.setOnRefreshListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        binding.recyclerView.setLayoutManager(layoutManager);
        adapter = new ConsultantAdapter(users);
        adapter.setOnItemClickListener(this);
        binding.recyclerView.setItemAnimator(new ConsultantItemAnimator());
        binding.recyclerView.setAdapter(adapter);
        // The field survives re-attach, so the spacing decoration is added only once even though
        // the adapter is recreated each time.
        if (itemDecoration == null) {
            itemDecoration = new ConsultantItemDecoration(this);
            binding.recyclerView.addItemDecoration(itemDecoration);
        }
        binding.recyclerView.setOnMoreListener(this);

        // The same preference file the condition view writes.
        SharedPreferenceHelper preferences = SharedPreferenceHelper.getInstance(getContext(), "app_system_preference");
        // The starting filters are the ids the condition view saved; filterConsultants replaces them.
        schoolHistory = preferences.getString(PerefenceKey.school_condition_history.name());
        majorHistory = preferences.getString(PerefenceKey.major_condition_history.name());
    }



    private Observable<Boolean> resultObservable;
    private ConsultantItemDecoration itemDecoration;
    /**
     * Ignores the emitted value and only stops the spinner; the pages themselves arrive through
     * showConsultants.
     */
    private Action1<Boolean> refreshAction = tagString -> binding.swipeRefreshLayout.setRefreshing(false);

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AmigoApplication.get(getContext()).getMainController().detachUi(this);
    }

    @Override
    public void showConsultants(Pair<Integer, List<User>> data) {
        setViewState(ViewState.CONTENT);
        binding.swipeRefreshLayout.setRefreshing(false);
        if (data != null) {
            // Page 1 outside a load-more replaces the list. Any other non-empty page is appended;
            // any answer (an empty last page too) ends the load-more.
            if (data.first == 1 && !binding.recyclerView.isLoadingMore()){
                users.clear();
                users.addAll(data.second);
                adapter.notifyDataSetChanged();
            } else if (data.second != null && !data.second.isEmpty()) {
                int lastIndex = users.size();
                users.addAll(data.second);
                adapter.notifyItemRangeInserted(lastIndex, data.second.size());
            }
            binding.recyclerView.stopLoadMore();
            // Pages are taken as 20 users: 40 users keep load-more on, 47 turn it off.
            binding.recyclerView.setLoadMoreEnable(users.size() % 20 == 0);
        }else {
            // A null answer empties the list.
            users.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showError(String cache) {
        binding.swipeRefreshLayout.setRefreshing(false);
        if (binding.recyclerView.isLoadingMore()) {
            // Steps back so the next load-more asks for the same page again, e.g. a failed page 3
            // sets page to 2 and the next request asks for 3.
            page--;
            binding.recyclerView.stopLoadMore();
        }
        setViewState(ViewState.ERROR);
        Toast.makeText(getContext(), cache, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setCallbacks(UiCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public boolean isModal() {
        return false;
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // The next page is requested with the current filters, e.g. from page 1 to page 2.
        page ++;
        resultObservable.subscribe(refreshAction, this::onRefreshFailed);
    }

    @Override
    public void onItemClick(View view, int position) {
        User user = users.get(position);
        // The screen x of the row's horizontal centre and the y of its top go to the detail
        // screen, opened with no window animation.
        int[] startLocation=new int[2];
        view.getLocationOnScreen(startLocation);
        startLocation[0]+=view.getWidth()/2;
        ActivityCompat.startActivity((Activity) getContext(),
                new Intent(getContext(), LookUpConsultantActivity.class).putExtra("arg_consultant", user).putExtra("arg_drawing_start_loaction", startLocation),
                ActivityOptionsCompat.makeCustomAnimation(getContext(), 0,0).toBundle());
    }

    @Override
    public void onRefresh() {
        page = 1;
        resultObservable.subscribe(refreshAction, this::onRefreshFailed);
    }

    public void filterConsultants(String schoolHistory, String majorHistory) {
        this.schoolHistory = schoolHistory;
        this.majorHistory = majorHistory;
        // The spinner is shown here because this refresh is not started by a swipe.
        binding.swipeRefreshLayout.setRefreshing(true);
        onRefresh();
    }

    private void onRefreshFailed(Throwable e) {
        binding.swipeRefreshLayout.setRefreshing(false);
    }

    /** Loads the page the container is at, for its filters, through the main controller. */
    static final class ConsultantListRequest implements Observable.OnSubscribe<Boolean> {
        private final ConsultantListViewContainer container;

        ConsultantListRequest(ConsultantListViewContainer container) {
            this.container = container;
        }

        @Override
        public void call(Subscriber<? super Boolean> subscriber) {
            if (container.callbacks == null) {
                subscriber.onNext(false);
                subscriber.onCompleted();
                return;
            }
            // The controller's observable is subscribed with this subscriber, so its value and
            // errors go straight to refreshAction or onRefreshFailed.
            container.callbacks.requestConsultants(container.page, container.schoolHistory, container.majorHistory)
                    .subscribe(subscriber);
        }
    }

    /** The consultants of the cached first page; none cached is an error (the load then runs alone). */
    static final class ConsultantCacheParser implements Observable.OnSubscribe<List<User>> {
        private final ConsultantListViewContainer container;
        private final String cache;

        ConsultantCacheParser(ConsultantListViewContainer container, String cache) {
            this.container = container;
            this.cache = cache;
        }

        @Override
        public void call(Subscriber<? super List<User>> subscriber) {
            if (TextUtils.isEmpty(cache)) {
                subscriber.onError(new IllegalStateException("no cached consultants"));
                return;
            }
            try {
                // A RuntimeException from parsing becomes onError, which sends the container to
                // onLoadFailed.
                subscriber.onNext(MainController.parseConsultants(cache));
                subscriber.onCompleted();
            } catch (RuntimeException e) {
                subscriber.onError(e);
            }
        }
    }

    /** The list's item animations. */
    static final class ConsultantItemAnimator extends DefaultItemAnimator {
    }

    /** One pixel-line of space below each row but the last (its divider shows through). */
    static final class ConsultantItemDecoration extends RecyclerView.ItemDecoration {
        private final int space;

        ConsultantItemDecoration(ConsultantListViewContainer container) {
            // At least one pixel: density 0.75 gives 1, density 2.0 gives 2.
            space = Math.max(1, (int) container.getResources().getDisplayMetrics().density);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every row but the last gets the bottom gap.
            if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
                outRect.bottom = space;
            }
        }
    }
}
