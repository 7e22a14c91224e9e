package com.zenvavex.base.presenter.photo;

import com.zenvavex.base.bean.Photo;
import com.zenvavex.base.mvp.MvpView;

import java.util.ArrayList;

/** A user's photo grid: the photos of getUid() are shown when it attaches. */
public interface PhotoListView extends MvpView<PhotoPresenter> {

    void showPhotos(ArrayList<Photo> photos);

    void onError(String message);

    void onSuccess(String message);

    String getToken();

    String getUid();
}
