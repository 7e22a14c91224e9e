/*
 * Lets the user pick photos from the device albums, up to a limit, and returns them as a
 * parcelable list in the result intent. The user can also take a new photo with the camera, or
 * crop a single pick before returning it. loadFolders fills the folders and photos lists off the
 * main thread, and the two adapters render those lists. Taps in the grid go through togglePhoto,
 * which edits selectedPhotos and calls showSelection to refresh the buttons. Preview, camera and
 * crop results arrive in onActivityResult, which edits the same shared lists in place on the main
 * thread before notifying the grid.
 */
package com.pritevik.galleryamigo

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.design.widget.BottomSheetBehavior
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import com.pritevik.galleryamigo.media.PhotoLoader
import com.pritevik.galleryamigo.model.PhotoFolderInfo
import com.pritevik.galleryamigo.model.PhotoInfo
import com.pritevik.galleryamigo.rxpermissions.PermissionRequester
import com.bumptech.glide.Glide
import com.trello.rxlifecycle.ActivityEvent
import com.trello.rxlifecycle.components.support.RxAppCompatActivity
import com.yalantis.ucrop.UCrop
import java.io.File
import java.util.Random
import org.jetbrains.anko.onClick
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

class SelectPhotoActivity : RxAppCompatActivity() {

    private val photoListView by lazy { findViewById(R.id.photoListView) as RecyclerView }

    private val folderListView by lazy { findViewById(R.id.folderListView) as RecyclerView }
    /**
     * Set in onCreate from folderListView and read with safe calls, so it is null until then.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<RecyclerView>? = null

    private val toolbar by lazy { findViewById(R.id.toolbar) as Toolbar }

    private val rightButton by lazy { findViewById(R.id.rightButton) as Button }
    private val previewView by lazy { findViewById(R.id.previewView) as TextView }

    private val cameraBtn by lazy { findViewById(R.id.cameraBtn) as ImageButton }

    private val selectDicView by lazy { findViewById(R.id.selectDicView) as TextView }

    /**
     * Holds the grid contents for the current folder. It is handed to photoAdapter, so every
     * change clears or inserts in place and is followed by notifyDataSetChanged.
     */
    private val photos = mutableListOf<PhotoInfo>()
    private val folders = mutableListOf<PhotoFolderInfo>()
    /**
     * Declared as ArrayList so it can go straight into putParcelableArrayListExtra. It keeps
     * insertion order, except that camera shots are inserted at index 0.
     */
    private val selectedPhotos = ArrayList<PhotoInfo>()

    private var selectLimit = 0
    private var editMode = false

    /**
     * Set when the camera permission is granted, and read back when REQUEST_TAKE_PHOTO returns.
     */
    private var cameraUri: Uri? = null

    /**
     * Built at construction with the shared lists. Each tap passes the item view and its position
     * to togglePhoto.
     */
    private val photoAdapter = SelectPhotoAdapter(photos, selectedPhotos,
            { v, pos ->
                togglePhoto(v, pos)
            })

    private val folderAdapter = FolderAdapter(folders) { v, pos ->
        selectFolder(v, pos)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_grallery)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.title = ""

        // Without the extra the limit is 1, which makes this a single-pick screen.
        selectLimit = intent.getIntExtra(EXTRA_MAX_SELECT_COUNT, 1)

        editMode = intent.getBooleanExtra(EXTRA_EDIT_PHOTO, false)

        // Cropping only applies to a single pick. For example, a limit of 9 with EXTRA_EDIT_PHOTO
        // true still leaves editMode false.
        if (selectLimit != 1) {
            editMode = false
        }

        rightButton.text = getString(R.string.select_photo_confrim,
                selectedPhotos.size, selectLimit)

        // The button starts disabled. showSelection enables it whenever the selection becomes
        // non-empty.
        rightButton.isEnabled = false

        previewView.text = getString(R.string.select_photo_preview, selectedPhotos.size)


        photoListView.layoutManager = GridLayoutManager(this, 3)
        photoListView.setHasFixedSize(true)

        photoAdapter.selectMode = intent.getBooleanExtra(EXTRA_TAKE_PHOTO_ENABLE, true)

        photoListView.adapter = photoAdapter

        folderListView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        folderListView.setHasFixedSize(true)
        folderListView.adapter = folderAdapter

        // The folder list acts as a bottom sheet, and selectDicView and selectFolder move it
        // between collapsed and expanded.
        bottomSheetBehavior = BottomSheetBehavior.from(folderListView)

        rightButton.setOnClickListener {
            if (editMode) {
                // The button is only enabled while the selection is non-empty, so index 0 exists
                // here. Without external storage a toast is shown instead.
                if (PhotoLoader.hasStorage()) {
                    val source = Uri.parse("file:///" + selectedPhotos[0].path)
                    // The crop output goes to the root of external storage, named by the current
                    // time in milliseconds.
                    val destination = Uri.parse("file:///" + Environment.getExternalStorageDirectory().absolutePath + "/" + System.currentTimeMillis() + ".jpg")
                    // Both maximum dimensions use the screen width, so on a 1080 px wide screen
                    // the crop is capped at 1080 by 1080. The result comes back as
                    // UCrop.REQUEST_CROP.
                    UCrop.of(source, destination)
                            .withMaxResultSize(getDisplayMetrics(this).widthPixels,  getDisplayMetrics(this).widthPixels)
                            .start(this)
                } else {
                    Toast.makeText(this, "没有sdcard", Toast.LENGTH_SHORT).show()
                }
            } else {
                // Without editing, the selection is returned as is.
                val intent = Intent()
                intent.putParcelableArrayListExtra(EXTRA_SELECT_PHOTOS, selectedPhotos)
                setResult(Activity.RESULT_OK, intent)
                // Glide's memory cache is cleared before every finish in this activity.
                Glide.get(this).clearMemory()
                finish()
            }
        }

        previewView.setOnClickListener {
            // Nothing happens while the selection is empty.
            if (selectedPhotos.isNotEmpty()) {
                startActivityForResult(Intent(this, PreviewPhotoActivity::class.java)
                        .putExtra(EXTRA_SELECT_PHOTOS, selectedPhotos),
                        REQUEST_PREVIEW_PHOTO)
            }
        }

        cameraBtn.setOnClickListener {

            // If the permission is granted, captureImage returns the Uri where the shot is
            // expected, and it is kept for onActivityResult. If it is denied, a short toast is
            // shown.
            PermissionRequester
                    .getInstance(this)
                    .request(arrayOf(Manifest.permission.CAMERA))
                    .subscribe(Action1<Boolean> { success ->

                        if (success) {
                            cameraUri = PhotoLoader.captureImage(this)
                        } else {
                            Toast.makeText(this, "请到设置中授于相机权限", Toast.LENGTH_SHORT).show()
                        }
                    })
        }

        // Toggles the folder list between expanded and collapsed
        selectDicView.onClick {
            if (bottomSheetBehavior?.state == BottomSheetBehavior.STATE_COLLAPSED) {
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            } else {
                bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
        // Runs last, once both adapters are attached.
        loadFolders()
    }

    override fun onBackPressed() {
        Glide.get(this).clearMemory()
        super.onBackPressed()
    }

    /**
     * The home arrow goes through onBackPressed so the Glide cache is cleared, yet the super
     * result is still returned.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Any result other than RESULT_OK, such as a cancel, is ignored for every request.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {

                REQUEST_PREVIEW_PHOTO -> {

                    // The preview returns the photos the user removed. They are taken out of the
                    // selection by PhotoInfo equality.
                    val deltePhotos = data?.getParcelableArrayListExtra<PhotoInfo>(PreviewPhotoActivity.EXTRA_DELETE_PHOTOS)
                    deltePhotos?.let {
                        selectedPhotos.removeAll(it)
                        photoAdapter.notifyDataSetChanged()
                        showSelection()
                    }
                }

                REQUEST_TAKE_PHOTO -> {
                    // If no file exists at the saved path, for instance after the camera was
                    // cancelled, nothing changes.
                    cameraUri?.path?.let {
                        if (File(it).exists()) {
                            // The new photo is sized to a third of the screen width, so a 1080 px
                            // screen gives 360 by 360.
                            val width = getDisplayMetrics(this).widthPixels / 3

                            val photo = PhotoInfo(Random().nextInt(9999),
                                    cameraUri?.path ?: "",
                                    cameraUri?.path ?: "",
                                    width,
                                    width)
                            // The new photo goes to index 0 in both lists, so it shows first in
                            // the grid and starts selected while the limit is not reached.
                            if (selectedPhotos.size < selectLimit) {
                                selectedPhotos.add(0, photo)
                            }
                            photos.add(0, photo)

                            photoAdapter.notifyDataSetChanged()
                            showSelection()

                        }
                    }
                }

                // The cropped file is inserted into the MediaStore and queried back as a
                // PhotoInfo. That photo then becomes the only selection and the result. If the
                // query yields null, the activity stays open.
                UCrop.REQUEST_CROP -> {
                    //处理裁剪结果
                    val resultUri = UCrop.getOutput(data!!)

                    val url = MediaStore.Images.Media.insertImage(contentResolver, resultUri?.path, resultUri?.path?.substring(resultUri.path?.indexOf("/")!! + 1), "")
                    val uri = Uri.parse(url)
                    val p = PhotoLoader.queryPhoto(this, uri)
                    val w = getDisplayMetrics(this).widthPixels / 3
                    p?.let {
                        it.width = w
                        it.height = w
                        selectedPhotos.clear()
                        selectedPhotos.add(it)
                        val intent = Intent()
                        intent.putParcelableArrayListExtra(EXTRA_SELECT_PHOTOS, selectedPhotos)
                        setResult(Activity.RESULT_OK, intent)
                        Glide.get(this).clearMemory()
                        finish()
                    }

                }

            }
        }
    }

    // Loads the albums and shows the photos of the camera folder
    private fun loadFolders() {

        // defer postpones loadAlbums until subscription, so it runs on the io scheduler.
        // bindUntilEvent drops the subscription on destroy, so the callback never touches a
        // destroyed activity.
        Observable.defer { Observable.just(PhotoLoader.loadAlbums(this)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe { data ->

                    if (data.isNotEmpty()) {
                        folders.clear()
                        folders.addAll(data)
                        folderAdapter.notifyDataSetChanged()

                        val photoFolderInfo = data[0]

                        // This block only proceeds when the first album's photos are non-null. The
                        // grid is then filled from every folder named camera, ignoring case. If no
                        // such folder exists, the grid stays empty and the label is unchanged.
                        photoFolderInfo.photos?.let {
                            photos.clear()
                            for (item in data) {
                                if (item.folderName.lowercase() == "camera") {
                                    photos.addAll(item.photos ?: emptyList())
                                    selectDicView.text = item.folderName
                                }
                            }

                            photoAdapter.notifyDataSetChanged()
                        }
                    }
                }

    }


    /**
     * The checkbox's current state picks the branch. A checked box unselects the photo; an
     * unchecked one selects it while there is room, sizing it to a third of the screen width.
     * Otherwise a toast names the limit: with a limit of 3 and 3 already chosen, a fourth tap only
     * shows the toast.
     */
    private fun togglePhoto(v: View?, pos: Int) {
        val imageCheckBox = v?.findViewById(R.id.checkbox) as CheckBox
        val photoInfo = photos[pos]

        if (imageCheckBox.isChecked) {
            if (selectedPhotos.contains(photoInfo)) {
                selectedPhotos.remove(photoInfo)
                imageCheckBox.isChecked = false
            }
        } else {
            if (!selectedPhotos.contains(photoInfo) && selectedPhotos.size < selectLimit) {
                val width = getDisplayMetrics(this).widthPixels / 3

                photoInfo.width = width
                photoInfo.height = width
                selectedPhotos.add(photoInfo)

                (v?.findViewById(R.id.checkbox) as CheckBox).isChecked = true
            } else {
                Toast.makeText(this, "最多选择${selectLimit}张图片", Toast.LENGTH_SHORT).show()
            }
        }
        showSelection()
    }

    /** The confirm and preview buttons show the selection's count and are enabled while it is not empty. */
    private fun showSelection() {
        rightButton.text = getString(R.string.select_photo_confrim,
                selectedPhotos.size, selectLimit)
        rightButton.isEnabled = selectedPhotos.isNotEmpty()

        previewView.text = getString(R.string.select_photo_preview, selectedPhotos.size)

        previewView.isEnabled = selectedPhotos.isNotEmpty()
    }

    /**
     * Replaces the grid with the tapped folder's photos and collapses the sheet. The selection is
     * kept across folders. A folder whose photos are null only changes the label.
     */
    private fun selectFolder(v: View?, pos: Int) {
        val folder = folders[pos]
        selectDicView.text = folder.folderName
        folder.photos?.let {
            photos.clear()
            photos.addAll(it)
            Glide.get(this).clearMemory()
            photoAdapter.notifyDataSetChanged()

            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        }

    }

    /**
     * Fills a fresh DisplayMetrics from the default display on each call. Its widthPixels sets the
     * size of photos and crops.
     */
    fun getDisplayMetrics(activity: Activity): DisplayMetrics {
        val metric = DisplayMetrics()
        (activity.getWindowManager().defaultDisplay.getMetrics(metric))
        return metric
    }

    companion object {

        /**
         * Intent extra keys. The caller passes the limit, the edit flag and the camera flag, and
         * EXTRA_SELECT_PHOTOS carries the selection both to the preview and back to the caller.
         */
        const val EXTRA_MAX_SELECT_COUNT = "max_select_photo_count"
        const val EXTRA_SELECT_PHOTOS = "arg_select_photos"
        const val EXTRA_EDIT_PHOTO = "arg_edit_photo"
        const val EXTRA_TAKE_PHOTO_ENABLE = "arg_take_photo_enable"

        /**
         * Distinct request codes let onActivityResult tell preview and camera results apart from
         * UCrop.REQUEST_CROP.
         */
        const val REQUEST_PREVIEW_PHOTO = 0x000B
        const val REQUEST_TAKE_PHOTO = 0x000C
    }
}
