package com.zenvavex.base.contract.consultant;

/** What a consultant's screen asks of the consultant info presenter. */
public interface ConsultantInfoCallbacks {

    /** Loads the consultant's profile; it is posted on the bus (ConsultantInfoPresenter.REFRESH_USER_INFO_ACTION). */
    void loadConsultant(String token, String uid);

    void addAttention(String token, String uid);

    void removeAttention(String token, String uid);
}
