/*
 * Shows photos passed in the launching intent as a swipeable full-screen pager with a one-based
 * counter. When the delete extra is set, the delete button moves the current photo from the shared
 * list into a removed list, which is returned as the result on back or Up. When saving is enabled,
 * long-pressing a page records its path and opens a context menu whose item downloads the image
 * through Glide off the main thread and copies it to external storage. The adapter holds the same
 * list instance the activity edits, so removals show after a data change.
 */
package com.pritevik.galleryamigo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.transition.ChangeBounds
import android.util.DisplayMetrics
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.pritevik.galleryamigo.media.PhotoLoader
import com.pritevik.galleryamigo.model.PhotoInfo
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.trello.rxlifecycle.components.support.RxAppCompatActivity
import java.io.File
import java.util.ArrayList
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import uk.co.senab.photoview.PhotoView
import uk.co.senab.photoview.PhotoViewAttacher

open class PreviewPhotoActivity : RxAppCompatActivity() {
    /**
     * Set by a page's long-press listener just before the context menu opens and read by the save
     * action; while empty, the save action does nothing.
     */
    private var currentPhotoPath: String = ""
    /**
     * Each view is looked up on first access, so none of these may be touched before
     * setContentView runs in onCreate.
     */
    private val previewViewPagerLazy: Lazy<ViewPager> = lazy { findViewById(R.id.photoViewPager) as ViewPager }
    private val centerTextViewLazy: Lazy<TextView> = lazy { findViewById(R.id.centerTextView) as TextView }
    private val deleteTextViewLazy: Lazy<TextView> = lazy { findViewById(R.id.deleteTextView) as TextView }
    private val toolbarLazy: Lazy<Toolbar> = lazy { findViewById(R.id.toolbar) as Toolbar }
    private val previewViewPager: ViewPager
        get() = previewViewPagerLazy.value
    private val centerTextView: TextView
        get() = centerTextViewLazy.value
    private val deleteTextView: TextView
        get() = deleteTextViewLazy.value
    private val toolbar: Toolbar
        get() = toolbarLazy.value
    /**
     * Collects photos removed with the delete button; it is sent back under EXTRA_DELETE_PHOTOS
     * only when it is non-empty.
     */
    private val selectedPhotos: ArrayList<PhotoInfo> = ArrayList<PhotoInfo>()
    /**
     * This same list object is cast and given to the adapter, so removing an entry here changes
     * what the pager shows once it is notified.
     */
    private var photoInfos: MutableList<PhotoInfo>? = null
    private var deleteEnabled: Boolean = false
    private var saveEnabled: Boolean = true
    private var screenWidth: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_layout)
        setSupportActionBar(toolbar)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.sharedElementEnterTransition = ChangeBounds()
            window.setSharedElementsUseOverlay(true)
        }
        screenWidth = getDisplayMetrics(this).widthPixels
        deleteEnabled = intent.getBooleanExtra(EXTRA_DELETE_ENABLE, false)
        saveEnabled = intent.getBooleanExtra(EXTRA_SAVE_ENABLE, true)
        // If the extra is absent, the list stays null, and the pager gets no adapter and the
        // counter no text.
        photoInfos = intent.getParcelableArrayListExtra<PhotoInfo>(SelectPhotoActivity.EXTRA_SELECT_PHOTOS)
        val position = intent?.getIntExtra(EXTRA_POSITION, 0)
        if (photoInfos != null) {
            val size = photoInfos!!.size
            // The counter is one-based: starting at index 0 of 5 photos passes 1 and 5 to the
            // preview_count format.
            centerTextView.text = getString(R.string.preview_count, position?.plus(1), size)
            previewViewPager.adapter = PhotoPagerAdapter(photoInfos as ArrayList<PhotoInfo>)
            previewViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    centerTextView.text = getString(R.string.preview_count, position + 1, size)
                }
            })
            previewViewPager.currentItem = position ?: 1
        }
        deleteTextView.visibility = if (deleteEnabled) View.VISIBLE else View.GONE
        if (deleteEnabled) {
            // Deleting index 1 of 3 photos records that photo, leaves a list of 2 and redraws the
            // pager; deleting the last remaining photo leaves through onBackPressed so the removed
            // list is still returned.
            deleteTextView.setOnClickListener {
                val currentPosition = previewViewPager.currentItem
                if (currentPosition < previewViewPager.adapter!!.count) {
                    selectedPhotos.add(photoInfos!![currentPosition])
                    photoInfos!!.removeAt(currentPosition)
                    if (photoInfos!!.isEmpty()) {
                        onBackPressed()
                    } else previewViewPager.adapter!!.notifyDataSetChanged()
                }
            }
        }
        // The menu only appears through the long-press listener each page sets up, which calls
        // openContextMenu on the pressed view.
        if (saveEnabled) registerForContextMenu(previewViewPager)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterForContextMenu(previewViewPager)
    }

    override fun onCreateContextMenu(menu: ContextMenu?, v: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
        // Item id 1 is the id onContextItemSelected checks for.
        menu?.add(0, 1, 0, "保存图片")
        super.onCreateContextMenu(menu, v, menuInfo)
    }

    override fun onContextItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == 1) {
            // Glide's get() blocks until the download finishes, so the work runs on a new thread
            // and only the toasts are delivered on the main thread. Any exception thrown while
            // downloading or copying reaches the error action, which shows the failure toast.
            Observable
                    .create<String> { t ->
                        if (!TextUtils.isEmpty(currentPhotoPath)) {
                            val cacheFile = Glide.with(this@PreviewPhotoActivity).load(currentPhotoPath)
                                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get()
                            // The name is everything after the last slash, so ".../a/b/c.jpg"
                            // gives "c.jpg"; a path with no slash gives lastIndexOf -1, start 0
                            // and the whole path.
                            val fileName = currentPhotoPath.substring(currentPhotoPath.lastIndexOf("/") + 1)
                            if (PhotoLoader.hasStorage()) {
                                // The target is an "amigo" folder at the root of external storage,
                                // created with any missing parents.
                                val pictureFile = File(Environment.getExternalStorageDirectory().absolutePath +
                                        File.separator + "amigo/")
                                if (!pictureFile.exists()) {
                                    pictureFile.mkdirs()
                                }
                                val saveFile = File(pictureFile.absolutePath, fileName)
                                // Kotlin's copyTo does not overwrite by default, so saving a name
                                // that already exists throws and ends in the failure toast.
                                cacheFile.copyTo(saveFile)
                                // Registers the copy with the media store so the system gallery
                                // lists it.
                                MediaStore.Images.Media.insertImage(contentResolver,
                                        saveFile.absolutePath, fileName, "")
                                t.onNext(saveFile.absolutePath)
                            } else {
                                // Toasts need a looper, this runs on a worker thread
                                runOnUiThread {
                                    Toast.makeText(this@PreviewPhotoActivity, "没有存储空间", Toast.LENGTH_SHORT).show()
                                }
                            }
                            t.onCompleted()
                        }
                    }
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Action1 { s -> Toast.makeText(this@PreviewPhotoActivity, "已保存至手机 $s", Toast.LENGTH_LONG).show() },
                            Action1<Throwable> { _ -> Toast.makeText(this@PreviewPhotoActivity, "保存失败", Toast.LENGTH_SHORT).show() })
        }
        return super.onContextItemSelected(item)
    }

    override fun onBackPressed() {
        if (selectedPhotos.isNotEmpty()) {
            // Without this call the activity finishes with the default canceled result.
            setResult(RESULT_OK, Intent().putExtra(EXTRA_DELETE_PHOTOS, selectedPhotos))
        }
        // On API 21 and up this plays the shared-element transition in reverse before finishing.
        ActivityCompat.finishAfterTransition(this)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The Up button takes the same path as back, so the removed list is returned either way.
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    fun getDisplayMetrics(activity: Activity): DisplayMetrics {
        val displayMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics
    }

    inner class PhotoPagerAdapter(val datas: List<PhotoInfo>) : PagerAdapter() {
        override fun isViewFromObject(view: View?, `object`: Any?): Boolean {
            // The key object for each page is its inflated view, as returned by instantiateItem.
            return view == `object`
        }

        override fun getCount(): Int {
            return datas.size
        }

        override fun instantiateItem(container: ViewGroup?, position: Int): Any {
            val view = LayoutInflater.from(container?.context).inflate(R.layout.adapter_preview_item_layout,
                    container, false)
            val photoView = view?.findViewById(R.id.photoView) as PhotoView
            val thumbView = view?.findViewById(R.id.thumbView) as ImageView
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The name is built from the photo id, which ties the thumbnail to the
                // shared-element transition set up in onCreate.
                thumbView.setTransitionName(String.format("transition_shot_%s", datas[position].photoId))
            }
            // The thumbnail is loaded at its stored size only when it has a path and positive
            // dimensions. It shows in the page while the full image loads.
            if (!TextUtils.isEmpty(datas[position].thumb) && datas[position].width > 0 && datas[position].height > 0) {
                Glide.with(container?.context).load(datas[position].thumb)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .priority(Priority.IMMEDIATE)
                        .override(datas[position].width, datas[position].height)
                        .into(thumbView)
            }
            Glide.with(container?.context).load(datas[position].path)
                    .asBitmap().into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                    photoView.setImageBitmap(resource)
                    val imageHeight = resource?.height ?: 0
                    val imageWidth = resource?.width ?: 0
                    val heightPixels = getDisplayMetrics(this@PreviewPhotoActivity).heightPixels
                    val widthPixels = getDisplayMetrics(this@PreviewPhotoActivity).widthPixels
                    // Only images taller than half the screen are zoomed, by the integer ratio of
                    // screen to image width minus 0.8, anchored at the top centre. With a
                    // 1080-pixel-wide screen and a 540-pixel-wide image, 1080 / 540 = 2 gives a
                    // scale of 1.2.
                    if (imageHeight > heightPixels / 2) {
                        val scale = widthPixels / imageWidth
                        photoView.setScale(scale - 0.8f, (photoView.right / 2).toFloat(), (0).toFloat(), false)
                    }
                }
            })
            photoView.setOnViewTapListener(object : PhotoViewAttacher.OnViewTapListener {
                override fun onViewTap(view: View?, x: Float, y: Float) {
                    this@PreviewPhotoActivity.onBackPressed()
                }
            })
            photoView.setOnLongClickListener {
                // The path is stored before the menu opens so that saving uses the page that was
                // pressed, not the page the pager currently shows.
                currentPhotoPath = datas[position].path
                this@PreviewPhotoActivity.openContextMenu(it)
                true
            }
            container?.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup?, position: Int, `object`: Any?) {
            container?.removeView(`object` as View?)
        }

        override fun getItemPosition(`object`: Any?): Int {
            // Returning POSITION_NONE makes the pager destroy and rebuild every page on
            // notifyDataSetChanged. Without it, a deleted photo's page would stay on screen.
            return POSITION_NONE
        }
    }

    companion object {
        /**
         * These keys are read in onCreate and onBackPressed. A missing position defaults to 0, a
         * missing delete flag to false and a missing save flag to true.
         */
        const val EXTRA_POSITION = "arg_positon"
        const val EXTRA_DELETE_PHOTOS = "arg_delete_photos"
        const val EXTRA_DELETE_ENABLE = "arg_delete_enable"
        const val EXTRA_SAVE_ENABLE = "arg_save_enable"
    }
}
