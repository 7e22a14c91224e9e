/*
 * Overrides OrderAdapter's bind to fill one RowHolder from one Order, using the container only for
 * its Context to format the description string.
 */
package com.pritevik.student.adapter;

import com.pritevik.student.online.R;
import com.zenvavex.base.adapter.OrderAdapter;
import com.zenvavex.base.adapter.RowHolder;
import com.zenvavex.base.bean.Order;
import com.zenvavex.base.view.OrderListContainer;

import java.util.List;

/** A student's orders: the service and consultant, the price, the service time and the status. */
public class StudentOrderAdapter extends OrderAdapter {

    private final OrderListContainer container;

    public StudentOrderAdapter(OrderListContainer container, List<Order> orders) {
        super(orders);
        this.container = container;
    }

    @Override
    protected void bind(RowHolder holder, Order order) {
        // A missing service or consultant becomes an empty string, so the row and the
        // order_row_desc format always get text rather than null names.
        String service = order.service == null ? "" : order.service.name;
        String consultant = order.c_user == null ? "" : order.c_user.uname;
        holder.bind(service, container.getContext().getString(R.string.order_row_desc, consultant, order.price),
                order.stime, order.statname);
    }
}
