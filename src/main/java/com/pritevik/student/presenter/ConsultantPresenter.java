package com.pritevik.student.presenter;

import com.pritevik.student.account.UserSession;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.bean.User;
import com.zenvavex.base.contract.consultant.ConsultantInfoCallbacks;

import rx.Observable;

/**
 * The consultant shown on a consultant's screen (its binding's variable) and the follow toggle:
 * once signed in (the screen's check), it asks to follow or to stop following.
 */
public class ConsultantPresenter {
    private final BaseActvity activity;
    private final ConsultantInfoCallbacks callbacks;
    private final Observable<Boolean> signedInCheck;
    private User consultant;
    private Runnable onChange;

    public ConsultantPresenter(BaseActvity activity, ConsultantInfoCallbacks callbacks, Observable<Boolean> signedInCheck) {
        this.activity = activity;
        this.callbacks = callbacks;
        this.signedInCheck = signedInCheck;
    }

    public User getConsultant() {
        return consultant;
    }

    public void setConsultant(User consultant) {
        this.consultant = consultant;
        if (onChange != null) onChange.run();
    }

    /** Told when the consultant changes (the binding rebinds). */
    public void setOnChangeListener(Runnable onChange) {
        this.onChange = onChange;
    }

    public void toggleAttention(User consultant) {
        signedInCheck.subscribe(signedIn -> {
            if (!signedIn || callbacks == null || consultant == null) return;
            activity.showWaitDialog();
            String token = UserSession.getToken(activity);
            if (consultant.collect == 1) {
                callbacks.removeAttention(token, consultant.uid);
            } else {
                callbacks.addAttention(token, consultant.uid);
            }
        }, Throwable::printStackTrace);
    }
}
