/*
 * Loader that reads every Photo row from the media database, ordered on ctime, on a background
 * thread. onStartLoading forces a fresh load on each start, so every start queries again.
 */
package com.zenvavex.base.photo;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ralvarex.db.DbUtils;
import com.ralvarex.db.sqlite.Selector;
import com.ralvarex.exception.DbException;
import com.zenvavex.base.bean.Photo;
import com.zenvavex.base.db.AmigoMediaDbConfig;

import java.util.List;

public class LoadAlbumTask extends AsyncTaskLoader {
	
	public LoadAlbumTask(Context context) {
		super(context);
	}

	@Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public List<Photo> loadInBackground() {
        return queryPhotos();
    }

    public List<Photo> queryPhotos(){
    	DbUtils db = DbUtils.create(new AmigoMediaDbConfig(getContext()));
    	List<Photo> photosList = null;
    	try {
    		photosList = db.findAll(Selector.from(Photo.class)
    				.orderBy("ctime",true));
		} catch (DbException e) {
			// A database error is only printed, and the loader then delivers null instead of a
			// list.
			e.printStackTrace();
		}
		return photosList;
		
    }
}
