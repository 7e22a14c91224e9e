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
import com.zenvavex.base.presenter.home.HomeView;
import com.zenvavex.base.view.BaseViewContainer;

import java.util.List;

public class HomeViewContainer extends BaseViewContainer implements SwipeRefreshLayout.OnRefreshListener,
        OrderItemClickListener, HomeView {
    HomeCallbacks callbacks;
    private rx.a_2<Boolean> loadObservable = rx.android.a.a_2.a((Activity)getContext(), rx.a_2.a(this::createLoadObservable));
    HomeViewBinding binding;
    private Pair<List<HomeUser>, List<HomeArticle>> cachedData;
    private rx.b.c<Boolean> loadAction = new HomeLoadAction(this);

    public HomeViewContainer(Context context) {
        super(context);
    }

    public HomeViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    final rx.a_2 createLoadObservable() {
        return rx.a_2.a(new HomeLoadOnSubscribe(this));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AmigoApplication.get(getContext()).getHomePresenter().attachView(this);
        binding = DataBindingUtil.bind(this);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        binding.swipeRefreshLayout.setOnRefreshListener(this);
        // Shows the cached home data first, then loads fresh data
        rx.a_2.a(CacheManager.getInstance().getString("student_home_data_cache"))
                .j(this::createCacheObservable)
                .d(rx.e.i.e())
                .a(rx.android.d.a_2.a())
                .b(this::onDataLoaded, this::onLoadError);
    }

    private rx.a_2<Pair<List<HomeUser>, List<HomeArticle>>> createCacheObservable(String cacheKey) {
        return rx.a_2.a(new HomeCacheOnSubscribe(this, cacheKey));
    }


    private void onDataLoaded(Pair data) {
        this.showHomeData((Pair<List<HomeUser>, List<HomeArticle>>) data);
        loadObservable.f(loadAction);
    }

    private void onLoadError(Throwable throwable) {
        loadObservable.f(loadAction);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AmigoApplication.get(getContext()).getHomePresenter().detachView(this);
    }

    @Override
    public void showHomeData(Pair<List<HomeUser>, List<HomeArticle>> cachedData) {
        this.cachedData = cachedData;
        binding.swipeRefreshLayout.setRefreshing(false);
        HomeAdapter adapter = new HomeAdapter(cachedData.first, cachedData.second);
        adapter.setListener(this);
        binding.recyclerView.setAdapter(adapter);
    }

    @Override
    public void showError(String toastMsg) {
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
        if (cachedData.first != null) {
            User consultant = new User();
            HomeUser us = cachedData.first.get(position - 1);
            consultant.id = us.id;
            consultant.uname = us.uname;
            consultant.headimg = us.headimg;
            consultant.uid = us.uid;
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            location[0] += view.getWidth() / 2;
            ActivityCompat.startActivity((Activity) getContext(),
                    new Intent(getContext(), LookUpConsultantActivity.class)
                            .putExtra("arg_consultant", consultant)
                            .putExtra("arg_drawing_start_loaction", location),
                    ActivityOptionsCompat.makeCustomAnimation(getContext(), 0, 0).toBundle());
        }
    }

    @Override
    public void onRefresh() {
        loadObservable.f(loadAction);
    }
}
