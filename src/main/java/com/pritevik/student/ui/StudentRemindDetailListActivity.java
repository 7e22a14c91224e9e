package com.pritevik.student.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.pritevik.student.AmigoApplication;
import com.pritevik.student.online.R;
import com.pritevik.student.ui.order.StudentServiceOrderDetailActivity;
import com.pritevik.student.ui.pay.CuoponListActivity;
import com.pritevik.student.ui.services.ServiceDetailActivity;
import com.ralvarex.util.DisplayUtils;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.adapter.OrderItemClickListener;
import com.zenvavex.base.adapter.RemindAdapter;
import com.zenvavex.base.adapter.SpaceItemDecoration;
import com.zenvavex.base.bean.Remind;
import com.zenvavex.base.mvp.order.OrderListPresenter;
import com.zenvavex.base.presenter.order.RemindListUi;
import com.zenvavex.base.view.MultiStateView;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class StudentRemindDetailListActivity extends BaseActvity implements OrderItemClickListener, RemindListUi {

    public static final String UID_EXTRA = "arg_uid";
    public static final String TYPE_EXTRA = "arg_type";
    private MultiStateView stateView;
    private RecyclerView remindList;
    protected RemindAdapter remindAdapter;
    protected OrderListPresenter presenter;
    protected String uid;
    protected int type;

    @Override
    public void setCallbacks(Object callbacks) {
        setPresenter((OrderListPresenter) callbacks);
    }

    final Observable buildObservable() {
        return Observable.a(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                remindList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if(!subscriber.isUnsubscribed()) {
                            LinearLayoutManager layoutManager = (LinearLayoutManager) remindList.getLayoutManager();
                            int lastPosition = layoutManager.findLastVisibleItemPosition();
                            int totalCount = layoutManager.getItemCount();
                            final int newPosition = lastPosition + 1;
                            final boolean enable = dy > 5 && newPosition == totalCount;
                            if(enable) {
                                subscriber.onNext(enable);
                            }
                        }
                    }
                });
            }
        });
    }

    protected Observable<Boolean> actionObservable = rx.android.a.a_2.a(this, Observable.a(this::buildObservable));
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_detail_list);
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        stateView = (MultiStateView) findViewById(R.id.multi_state_view);
        remindList = (RecyclerView) findViewById(R.id.recyclerview_reminds);
        remindList.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2px(getApplicationContext(), 16.0F)));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        remindList.setLayoutManager(linearLayoutManager);
        uid = getIntent().getStringExtra(UID_EXTRA);
        type = getIntent().getIntExtra(TYPE_EXTRA, -1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AmigoApplication.get(this).getOrderController().attachUi(this);
        presenter.loadReminds(getApplicationContext(), uid, type);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AmigoApplication.get(this).getOrderController().detachUi(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        Remind remind = remindAdapter.getItem(position);
        if(remind.op_type == 3) {
            Intent receiverIntent = new Intent(this, ServiceDetailActivity.class);
            receiverIntent.putExtra("receive_bean", remind.cid);
            startActivity(receiverIntent);
        } else if(remind.op_type == 4) {
            Intent orderIntent = new Intent(this, StudentServiceOrderDetailActivity.class);
            orderIntent.putExtra("order_bean", remind.cid);
            startActivity(orderIntent);
        } else if(remind.op_type == 2) {
            startActivity(new Intent(this, CuoponListActivity.class));
        } else if(remind.op_type == 1) {
            Intent urlIntent = new Intent(Intent.ACTION_VIEW);
            urlIntent.setData(Uri.parse(remind.url));
            startActivity(urlIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean isModal() {
        return false;
    }

    @Override
    public void onRemindsLoaded(List<Remind> reminds) {

    }

    @Override
    public void showReminds(List<Remind> reminds) {
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
              if(reminds != null) {
            remindAdapter = new RemindAdapter(reminds);
            remindAdapter.setOnItemClickListener(this);
            remindList.setAdapter(remindAdapter);
        }
    }

    @Override
    public void showError(String error) {

    }

    public void setPresenter(OrderListPresenter presenter) {
        this.presenter = presenter;
    }
}
