/*
 * Fetches a user's photos through ConsultantApi.getPhotos and hands them to photo grids or
 * consultant headers. Attaching either kind of view starts a load for that view's own token and
 * uid, and the answer goes only to that view, and only if it is still attached when the answer
 * comes. loadPhotos instead sends its answer to every header attached at that time. Every path
 * goes through load, which sends no request when the uid is empty.
 */
package com.zenvavex.base.presenter.photo;

import android.content.Context;
import android.text.TextUtils;

import com.zenvavex.base.api.ApiCalls;
import com.zenvavex.base.api.ApiClient;
import com.zenvavex.base.api.ConsultantApi;
import com.zenvavex.base.bean.Photo;
import com.zenvavex.base.common.ResponseParser;
import com.zenvavex.base.contract.photos.ConsultantPhotosCallbacks;
import com.zenvavex.base.contract.photos.ConsultantPhotosView;
import com.zenvavex.base.mvp.BasePresenter;
import com.zenvavex.base.mvp.MvpView;

import java.util.ArrayList;

import rx.functions.Action1;

/**
 * Users' photos (AmigoApplication.getPhotoPresenter(), also getConsultantPhotosPresenter()): a
 * photo grid or a consultant's header gets the photos of its user when it attaches.
 */
public class PhotoPresenter extends BasePresenter implements ConsultantPhotosCallbacks {
    /**
     * One API proxy, made with the presenter and reused by every load.
     */
    private final ConsultantApi api = ApiClient.getRestAdapter().create(ConsultantApi.class);

    public PhotoPresenter(Context context) {
        // Both view kinds are accepted; onViewAttached picks the branch by which kind attached.
        super(PhotoListView.class, ConsultantPhotosView.class);
    }

    @Override
    protected void onViewAttached(MvpView<?> view) {
        if (view instanceof PhotoListView) {
            PhotoListView grid = (PhotoListView) view;
            load(grid.getToken(), grid.getUid(), photos -> {
                // The grid may have detached while the request ran; checking it is still among the
                // attached grids keeps the photos from a view that is gone.
                if (views(PhotoListView.class).contains(grid)) grid.showPhotos(photos);
            }, message -> {
                if (views(PhotoListView.class).contains(grid)) grid.onError(message);
            });
        } else if (view instanceof ConsultantPhotosView) {
            ConsultantPhotosView header = (ConsultantPhotosView) view;
            load(header.getToken(), header.getUid(), photos -> {
                // The same check for the header, which gets photos through addPhotos and failures
                // as a toast.
                if (views(ConsultantPhotosView.class).contains(header)) header.addPhotos(photos);
            }, message -> {
                if (views(ConsultantPhotosView.class).contains(header)) header.onToast(message);
            });
        }
    }

    /** Gives the photos of uid to every attached header. */
    @Override
    public void loadPhotos(String token, String uid) {
        load(token, uid, photos -> {
            for (ConsultantPhotosView view : views(ConsultantPhotosView.class)) view.addPhotos(photos);
        }, message -> {
            // Failures, like photos, go to every header attached when the answer comes, including
            // ones that did not ask.
            for (ConsultantPhotosView view : views(ConsultantPhotosView.class)) view.onToast(message);
        });
    }

    private void load(String token, String uid, Action1<ArrayList<Photo>> done, Action1<String> failed) {
        // A null or empty uid sends no request, so neither done nor failed is called and the view
        // gets no answer at all.
        if (TextUtils.isEmpty(uid)) return;
        // The response's data array is parsed into Photo beans and copied into an ArrayList, the
        // list type both view kinds take.
        ApiCalls.send(api.getPhotos(token, uid),
                json -> done.call(new ArrayList<>(ResponseParser.toList(ResponseParser.data(json), Photo.class))), failed);
    }
}
