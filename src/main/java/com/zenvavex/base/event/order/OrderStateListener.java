package com.zenvavex.base.event.order;

/** Told when an order's status is seen to have changed (an order list then reloads). */
public interface OrderStateListener {

    void onOrderStateChanged();
}
