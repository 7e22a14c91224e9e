/*
 * Shows the status history of one order as a list. onCreate reads an OrderDetail from the intent
 * under ARG_ORDER_DETAIL and finds the list view. loadStateLogs then gives detail.logs to an
 * OrderStateLogAdapter.
 */
package com.pritevik.student.ui.order;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.pritevik.student.adapter.OrderStateLogAdapter;
import com.pritevik.student.online.R;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.bean.OrderDetail;

public class OrderStateLogsActivity extends BaseActvity {
    public static final String ARG_ORDER_DETAIL = "arg_order_detail";
    private ListView stateList;
    private OrderStateLogAdapter adapter;
    private OrderDetail detail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_state_logs);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.toolbar_back_icon);
        // The extra must be present, because loadStateLogs reads detail.logs without checking
        // detail for null.
        detail = getIntent().getParcelableExtra(ARG_ORDER_DETAIL);
        stateList = (ListView) findViewById(R.id.listview_state_axis);
        loadStateLogs();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button acts like the back key; other items go to the superclass.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void loadStateLogs() {
        // When logs is null, no adapter is set and the list stays empty.
        if(detail.logs != null){
            adapter = new OrderStateLogAdapter(detail.logs, this);
            stateList.setAdapter(adapter);
        }
    }
}
