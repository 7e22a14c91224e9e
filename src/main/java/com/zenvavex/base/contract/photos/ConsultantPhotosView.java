package com.zenvavex.base.contract.photos;

import com.zenvavex.base.bean.Photo;
import com.zenvavex.base.mvp.MvpView;

import java.util.ArrayList;

/** A consultant's photo header: the photos of getUid() are added to it when it attaches. */
public interface ConsultantPhotosView extends MvpView<ConsultantPhotosCallbacks> {

    void addPhotos(ArrayList<Photo> photos);

    void onMessage(String message);

    void onToast(String message);

    String getToken();

    String getUid();
}
