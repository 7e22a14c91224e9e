package com.zenvavex.base.presenter.user;

import com.zenvavex.base.mvp.MvpView;

/** A consultant's comments: the pages arrive on the bus (UserPresenter.COMMENTS_ACTION), failures here. */
public interface ConsultantCommentView extends MvpView<Object> {

    void onError(String message);
}
