package com.zenvavex.base.photo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.bumptech.glide.m;
import com.ralvarex.util.FileUtils;
import com.zenvavex.base.AppResourceIds;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.common.AppPathConfig;

/**
 * Lets the user crop the photo named by EXTRA_CLIP_PHOTO_PATH. The crop is written to
 * AppPathConfig.CLIPPED_PHOTO_PATH and reported as RESULT_OK with no data, so callers read that
 * fixed path.
 */
public class ClipPicActivity extends BaseActvity {

	public static final String EXTRA_CLIP_PHOTO_PATH = "clip_photo_path";
	private ClipImageView clipImageView;
	private String photoPath;
	
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(AppResourceIds.Layouts.clip_pic_layout);
		setSupportActionBar((Toolbar) findViewById(AppResourceIds.Ids.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(
				AppResourceIds.BackgroundDrawables.toolbar_back_icon);
        getSupportActionBar().setTitle(AppResourceIds.Strings.clip_photo_label);
		
		photoPath = getIntent().getStringExtra(EXTRA_CLIP_PHOTO_PATH);
		clipImageView = (ClipImageView) findViewById(AppResourceIds.Ids.src_pic);
		// With an empty or missing path nothing is loaded, and saving crops whatever the view
		// holds.
		if(!TextUtils.isEmpty(photoPath)) {
			m.c(getApplicationContext()).a(photoPath)
				.f().d(AppResourceIds.MicDrawables.default_user_head_pic).e().a(clipImageView);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		getMenuInflater().inflate(AppResourceIds.Menus.menu_clip_photo, menu);
		return true;
	};

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
		} else if (id == AppResourceIds.Ids.done_menu) {
			// Each tap starts a new task. The wait dialog is shown before the save.
			new SaveClipTask().execute();
		}
		return super.onOptionsItemSelected(item);
	};

    private class SaveClipTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected void onPreExecute() {
            showWaitDialog();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread, so the bitmap encoding and file write do not block the UI.
            return saveClippedPhoto(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after the file is written, so the result is only set once
            // saving has returned.
            finishWithResult(aVoid);
        }

        protected Void saveClippedPhoto(Void... params){
            FileUtils.saveBitmap(clipImageView.getClippedBitmap(), AppPathConfig.CLIPPED_PHOTO_PATH);
            return null;
        }

        protected void finishWithResult(Void result){
            hideWaitDialog();
            setResult(RESULT_OK);
            finish();
        }
    };

}
