package com.zenvavex.base.mvp.contract;

import com.zenvavex.base.bean.ReservationService;
import com.zenvavex.base.mvp.MvpView;

import java.util.List;

/** The student's reservations: the stored first page when it attaches (null when none), then each fetched page and its cursor. */
public interface ServiceListView extends MvpView<Object> {

    void onServicesLoaded(List<ReservationService> services);

    void onMoreServicesLoaded(List<ReservationService> services, String last);

    void showError(String errorMsg);
}
