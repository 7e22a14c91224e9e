package com.zenvavex.base.mvp.contract;

import com.zenvavex.base.bean.Order;
import com.zenvavex.base.bean.ReservationService;
import com.zenvavex.base.bean.ServiceQuotation;
import com.zenvavex.base.mvp.MvpView;

import java.util.List;

/**
 * A reservation, getServiceId(): the stored one when it attaches (onReservationRefreshed, null
 * when none), the fetched one (onReservationLoaded), its quotations, and the order made from one.
 */
public interface ServiceDetailView extends MvpView<Object> {

    String getServiceId();

    void onReservationRefreshed(ReservationService reservation);

    void onReservationLoaded(ReservationService reservation);

    void onQuotationsLoaded(List<ServiceQuotation> quotations);

    void onOrderCreated(Order order);

    void showError(String errorMsg);
}
