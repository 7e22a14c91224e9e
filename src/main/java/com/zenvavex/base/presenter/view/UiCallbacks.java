package com.zenvavex.base.presenter.view;

import rx.Observable;

/**
 * What the consultant list and its filter panel ask of the main controller.
 */
public interface UiCallbacks {

    /** Asks for the filter conditions (schools and majors); they arrive through ConditionView.showConditions. */
    void request(String condition);

    /**
     * Asks for a page of consultants of the given schools or majors (ids joined with ","); it
     * arrives through ConsultantListView.showConsultants, or showError. The result tells when the
     * load has finished (true when it succeeded).
     */
    Observable<Boolean> requestConsultants(int page, String schoolIds, String majorIds);
}
