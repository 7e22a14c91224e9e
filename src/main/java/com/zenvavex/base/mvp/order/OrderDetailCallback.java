package com.zenvavex.base.mvp.order;

/** The order detail screen: told to load the order again after an action on it went through. */
public interface OrderDetailCallback {

    void onOrderConfirmed();
}
