/*
 * Adapts the old screens' Photo list to the gallery preview by rewriting the launching intent
 * before the base activity reads it.
 */
package com.zenvavex.base.photo;

import android.os.Bundle;

import com.pritevik.galleryamigo.PreviewPhotoActivity;
import com.pritevik.galleryamigo.SelectPhotoActivity;
import com.pritevik.galleryamigo.model.PhotoInfo;
import com.zenvavex.base.bean.Photo;

import java.util.ArrayList;

/**
 * The old screens' photo preview: the current preview (PreviewPhotoActivity) over the photos
 * given as "datas_bean" (Photo, shown by their original picture), opened at "arg_index".
 */
public class PhotoPreviewActivity extends PreviewPhotoActivity {
    public static final String EXTRA_PHOTOS = "datas_bean";
    public static final String EXTRA_INDEX = "arg_index";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ArrayList<Photo> photos = getIntent().getParcelableArrayListExtra(EXTRA_PHOTOS);
        if (photos != null) {
            ArrayList<PhotoInfo> infos = new ArrayList<>();
            for (Photo photo : photos) {
                // A null picture path becomes an empty string, so each PhotoInfo gets a non-null
                // original and thumb.
                infos.add(new PhotoInfo((int) photo.id, photo.original == null ? "" : photo.original,
                        photo.thumb == null ? "" : photo.thumb, 0, 0));
            }
            // This has to happen before super.onCreate. A missing "arg_index" opens the first
            // photo, and when no photos were passed the intent stays as the caller built it.
            getIntent().putParcelableArrayListExtra(SelectPhotoActivity.EXTRA_SELECT_PHOTOS, infos)
                    .putExtra(EXTRA_POSITION, getIntent().getIntExtra(EXTRA_INDEX, 0));
        }
        super.onCreate(savedInstanceState);
    }
}
