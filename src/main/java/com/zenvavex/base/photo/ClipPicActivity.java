/*
 * Lets the user frame a picture inside a square and saves that square as an image. The photo named
 * in the intent is loaded into a ClipImageView, where the user pans and pinches it. The done menu
 * item runs SaveClipTask, which shows a wait dialog and writes getClippedBitmap to
 * AppPathConfig.CLIPPED_PHOTO_PATH in the background. It then hides the dialog and finishes with
 * RESULT_OK; the result carries no data, so the file is the only output.
 */
package com.zenvavex.base.photo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.ralvarex.util.FileUtils;
import com.zenvavex.base.AppResourceIds;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.common.AppPathConfig;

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
		// With an empty path nothing is loaded and the image view stays empty.
		if(!TextUtils.isEmpty(photoPath)) {
			Glide.with(getApplicationContext()).load(photoPath)
				.dontAnimate().placeholder(AppResourceIds.MicDrawables.default_user_head_pic).centerCrop().into(clipImageView);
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
            return saveClippedPhoto(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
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


    /**
     * The picture to clip: it first covers the clip square (the one ClipView outlines, centred,
     * ClipView.MARGIN from the sides) and is moved with one finger and zoomed with two.
     */
    public static class ClipImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {
        private final Matrix matrix = new Matrix();
        private final ScaleGestureDetector scaleDetector;
        private float lastX;
        private float lastY;

        public ClipImageView(Context context) {
            this(context, null);
        }

        public ClipImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
            setScaleType(ScaleType.MATRIX);
            scaleDetector = new ScaleGestureDetector(context, this);
        }

        @Override
        public void setImageDrawable(Drawable drawable) {
            super.setImageDrawable(drawable);
            fitClipSquare();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            fitClipSquare();
        }

        /**
         * Side of the clip square in pixels, the view width minus MARGIN on each side: 1080 - 2 *
         * 50 = 980. It is kept at least 1 so an unmeasured or narrow view still gives a valid
         * bitmap size.
         */
        private int clipSide() {
            return Math.max(1, getWidth() - 2 * ClipView.MARGIN);
        }

        /**
         * Runs on each new drawable and each size change, and does nothing until a drawable with
         * real dimensions and a measured width both exist.
         */
        private void fitClipSquare() {
            Drawable drawable = getDrawable();
            if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                return;
            }
            // The larger ratio makes the image cover the square: a 2000x1000 picture with side 980
            // gets max(0.49, 0.98) = 0.98, i.e. 1960x980, so the short side fits exactly.
            float scale = Math.max((float) clipSide() / drawable.getIntrinsicWidth(), (float) clipSide() / drawable.getIntrinsicHeight());
            matrix.setScale(scale, scale);
            // Centres the scaled image in the view, which is also the centre of the clip square;
            // in a 1080-wide view the example shifts x by (1080 - 1960) / 2 = -440.
            matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2, (getHeight() - drawable.getIntrinsicHeight() * scale) / 2);
            setImageMatrix(matrix);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            int action = event.getActionMasked();
            // Drags only with one finger and no pinch under way, moving the image by the distance
            // since the previous event.
            if (action == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                setImageMatrix(matrix);
            }
            // Updated on every event, down included, so the first move measures from where the
            // finger landed.
            lastX = event.getX();
            lastY = event.getY();
            // Consuming every event, ACTION_DOWN included, keeps the following moves coming to
            // this view.
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is relative to the previous scale event, so post-multiplying about the
            // focus point builds up the zoom around the fingers.
            matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            setImageMatrix(matrix);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

        /** What shows inside the clip square, as a bitmap of the square's size. */
        public Bitmap getClippedBitmap() {
            int side = clipSide();
            Bitmap clipped = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(clipped);
            // Moves the square's top-left corner, MARGIN in and (height - side) / 2 down, to the
            // bitmap origin: a 1080x1500 view gives (-50, -260). draw() then paints the view with
            // its current matrix, and whatever lies outside the square falls off the bitmap.
            canvas.translate(-ClipView.MARGIN, -(getHeight() - side) / 2f);
            draw(canvas);
            return clipped;
        }
    }
}
