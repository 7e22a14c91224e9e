package com.zenvavex.base.contract.consultant;

import com.zenvavex.base.mvp.MvpView;

/** A consultant's screen: following and unfollowing, and failures. */
public interface ConsultantInfoView extends MvpView<ConsultantInfoCallbacks> {

    void onError(String message);

    void onAttentionAdded(String message);

    void onAttentionRemoved(String message);
}
