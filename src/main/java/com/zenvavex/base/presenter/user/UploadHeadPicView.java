package com.zenvavex.base.presenter.user;

import com.zenvavex.base.bean.HeadPic;
import com.zenvavex.base.mvp.MvpView;

/** The profile editor's head picture upload; a failure goes to onRequestFailed. */
public interface UploadHeadPicView extends MvpView<Object> {

    void onHeadPicUploaded(HeadPic headPic);

    void onRequestFailed(String message);
}
