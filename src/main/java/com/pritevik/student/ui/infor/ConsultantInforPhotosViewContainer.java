/*
 * A multi-state view that shows a user's photos in a three-column grid and opens a full-screen
 * preview when a photo is tapped. It attaches to the application's photo presenter while on
 * screen. Through getToken and getUid it exposes the session token and the uid its owner set.
 * showPhotos switches between the content and empty states and installs a fresh adapter whose
 * clicks go to openPhotoPreview.
 */
package com.pritevik.student.ui.infor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.pritevik.student.AmigoApplication;
import com.pritevik.student.account.UserSession;
import com.pritevik.student.adapter.PhotoAdapter;
import com.pritevik.student.online.R;
import com.ralvarex.util.DisplayUtils;
import com.zenvavex.base.bean.Photo;
import com.zenvavex.base.photo.PhotoPreviewActivity;
import com.zenvavex.base.presenter.photo.PhotoListView;
import com.zenvavex.base.presenter.photo.PhotoPresenter;
import com.zenvavex.base.view.MultiStateView;

import java.util.ArrayList;

public class ConsultantInforPhotosViewContainer extends MultiStateView implements PhotoListView {
    private RecyclerView recyclerView;
    private PhotoPresenter presenter;
    /**
     * Whose photos these are; it stays null until setUid is called.
     */
    private String uid;
    /**
     * Stops a second spacing decoration from being added when the view is attached again.
     */
    private boolean decorationAdded;

    public ConsultantInforPhotosViewContainer(Context context) {
        super(context);
    }

    public ConsultantInforPhotosViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConsultantInforPhotosViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        AmigoApplication.get(getContext()).getPhotoPresenter().attachView(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_photos);
        // Three photos per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        // Fixed size tells the RecyclerView that adapter changes do not alter its own size, so it
        // can skip some relayouts.
        recyclerView.setHasFixedSize(true);
        if (!decorationAdded) {
            recyclerView.addItemDecoration(new PhotoItemDecoration(this));
            decorationAdded = true;
        }
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AmigoApplication.get(getContext()).getPhotoPresenter().detachView(this);
    }

    @Override
    public void showPhotos(ArrayList<Photo> photos) {
        // Null and empty lists both show the empty state and keep any previous adapter.
        if(photos != null && !photos.isEmpty()){
            PhotoAdapter adapter = new PhotoAdapter(photos);
            // The click lambda captures this list, so the preview receives the same photos the
            // grid shows.
            adapter.setOnItemClickListener((view, position) -> openPhotoPreview(photos, view, position));
            recyclerView.setAdapter(adapter);
            setViewState(ViewState.CONTENT);
        }else{
            setViewState(ViewState.EMPTY);
        }
    }

    final void openPhotoPreview(ArrayList photos, View imageView, int position){
        // The drawing cache is on only long enough to grab a bitmap of the tapped thumbnail for
        // the scale-up animation, and it is turned off again right after.
        imageView.setDrawingCacheEnabled(true);
        Bitmap drawingCache = imageView.getDrawingCache();
        // The extras carry the whole photo list and the tapped index. The 0, 0 offsets start the
        // scale-up at the thumbnail's top-left corner.
        ActivityCompat.startActivity((Activity) getContext(),
                new Intent(getContext(), PhotoPreviewActivity.class)
                        .putExtra("datas_bean", photos)
                        .putExtra("arg_index", position),
                ActivityOptionsCompat.makeThumbnailScaleUpAnimation(imageView, drawingCache, 0, 0).toBundle());
        imageView.setDrawingCacheEnabled(false);
    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void onSuccess(String message) {

    }

    @Override
    public String getToken() {
        // Read from the session on every call rather than cached.
        return UserSession.getToken(getContext());
    }

    @Override
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void setCallbacks(PhotoPresenter callbacks) {
        this.presenter = callbacks;
    }

    @Override
    public boolean isModal() {
        return false;
    }

    /** A little space around each photo of the grid. */
    static final class PhotoItemDecoration extends RecyclerView.ItemDecoration {
        private final int space;

        PhotoItemDecoration(ConsultantInforPhotosViewContainer container) {
            // Computed once per decoration from 2 dp through DisplayUtils.
            space = DisplayUtils.dp2px(container.getContext(), 2f);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every side gets the same inset. Two neighbouring photos are therefore two insets
            // apart, while the grid edge gets one.
            outRect.set(space, space, space, space);
        }
    }
}
