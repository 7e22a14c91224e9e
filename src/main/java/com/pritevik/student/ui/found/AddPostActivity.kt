/*
 * Lets the user write text and attach photos for a post tied to a note id, then hands both to
 * PostPresenter for publishing. The chosen photos live in selectedPhotos and are shown by
 * PhotoAdapter in a four-column grid, with a trailing add cell until the list reaches
 * Constants.DefaultValues.retryCount. Tapping the add cell opens SelectPhotoActivity and tapping a
 * photo opens PreviewPhotoActivity. Their results come back through onActivityResult, which
 * appends to or replaces the list and refreshes the adapter. The presenter is attached in onCreate
 * and detached in onDestroy, and leaving goes through a confirmation dialog.
 */
package com.pritevik.student.ui.found

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.pritevik.amigochat.widgets.OnlyEmojiLayout
import com.pritevik.galleryamigo.PreviewPhotoActivity
import com.pritevik.galleryamigo.SelectPhotoActivity
import com.pritevik.galleryamigo.model.PhotoInfo
import com.pritevik.amigodata.config.Constants
import com.pritevik.student.dialogs.MaterialDialogsKt
import com.pritevik.student.online.R
import com.pritevik.student.present.PostPresenter
import com.pritevik.student.ui.BaseActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.margin
import org.jetbrains.anko.onClick

class AddPostActivity : BaseActivity() {
    /**
     * Bound to this activity only between attach in onCreate and detach in onDestroy.
     */
    private val presenter = PostPresenter()
    /**
     * Single list shared with PhotoAdapter, which indexes it directly; it is mutated in place and
     * never reassigned, so each change must be followed by notifyDataSetChanged.
     */
    var selectedPhotos = mutableListOf<PhotoInfo>()
        private set
    private val adapter = PhotoAdapter()
    /**
     * Filled from the ARG_NOTE_ID extra in onCreate and passed unchanged to publishPost.
     */
    private var noteId = ""
    companion object {
        // Request code for picking new photos from the gallery
        @JvmField val REQUEST_SELECT_PHOTO = 1
        // Request code for previewing (and possibly removing) the chosen photos
        @JvmField val REQUEST_PREVIEW_PHOTO = 2
        /**
         * Intent extra key that whoever starts this activity uses for the note id.
         */
        @JvmField val ARG_NOTE_ID = "arg_note_id"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a0)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setTitle("")
        findViewById<TextView>(R.id.toolbarTitleView)?.setText("")
        noteId = intent.getStringExtra(ARG_NOTE_ID)
        // Four spans per row, with items flowing top to bottom.
        findViewById<RecyclerView>(R.id.photoGridLayout).layoutManager = StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL)
        findViewById<RecyclerView>(R.id.photoGridLayout).adapter = adapter
        // Hands the content field to the emoji bar through its contentEditText property.
        findViewById<OnlyEmojiLayout>(R.id.emojiBar).contentEditText = findViewById<EditText>(R.id.contentEdit)
        // Attached only after the views exist, so presenter callbacks can reach them.
        presenter.attach(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detach()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results are ignored and leave the selection unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PREVIEW_PHOTO) {
                // The preview's returned list replaces the whole selection, so any photo missing
                // from it is dropped.
                val selected = data?.getSerializableExtra(PreviewPhotoActivity.EXTRA_DELETE_PHOTOS) as MutableList<PhotoInfo>
                selectedPhotos.clear()
                selectedPhotos.addAll(selected)
                adapter.notifyDataSetChanged()
            } else if (requestCode == REQUEST_SELECT_PHOTO) {
                // This is null when no data came back, and onPhotosSelected then ignores it.
                val selectResult = data?.getParcelableArrayListExtra<PhotoInfo>(SelectPhotoActivity.EXTRA_SELECT_PHOTOS)
                onPhotosSelected(requestCode, selectResult)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.i, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        // The home button goes through the same confirmation as the back key instead of closing at
        // once.
        if (id == android.R.id.home) {
            onBackPressed()
        } else if (id == R.id.mr) {
            // Photos are reduced to their local paths in selection order before being handed to
            // the presenter.
            showLoading()
            val imageLocalPaths = mutableListOf<String>()
            selectedPhotos.forEach {
                imageLocalPaths.add(it.path)
            }
            presenter.publishPost(noteId, findViewById<EditText>(R.id.contentEdit).text.toString(), imageLocalPaths)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // super.onBackPressed is not called, so the activity closes only through the positive
        // button's finish(); the negative button has no callback.
        MaterialDialogsKt.materialAlert(this, R.string.aw, null) {
            it.positiveText(R.string.b6)
            it.onPositive(MaterialDialog.SingleButtonCallback { _, _ ->
                finish()
            })
            it.negativeText(R.string.ax)
        }.show()
    }

    private fun onPhotosSelected(requestCode: Int, selected: List<PhotoInfo>?) {
        // Only gallery picks are appended; the new photos go after the existing ones.
        if (requestCode == REQUEST_SELECT_PHOTO && selected != null) {
            selectedPhotos.addAll(selected)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * A grey 75dp square with a 1dp margin; Glide later loads the photo into it in
     * onBindViewHolder.
     */
    private fun createPlaceholderView(): View {
        val view = ImageView(this)
        val layoutParams = RecyclerView.LayoutParams(dip(75), dip(75))
        layoutParams.margin = dip(1)
        view.layoutParams = layoutParams
        view.backgroundColor = Color.LTGRAY
        return view
    }

    /**
     * Same size and margin as the photo cells, so the add cell lines up in the grid.
     */
    private fun createAddView(): View {
        val view = ImageView(this)
        val layoutParams = RecyclerView.LayoutParams(dip(75), dip(75))
        layoutParams.margin = dip(1)
        view.layoutParams = layoutParams
        view.imageResource = R.mipmap.c7
        view.scaleType = ImageView.ScaleType.CENTER_CROP
        return view
    }

    /**
     * Declared inner so it can read selectedPhotos and call startActivityForResult on the
     * activity.
     */
    inner class PhotoAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val VIEW_TYPE_ADD = 0
        private val VIEW_TYPE_PHOTO = 1

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            if (getItemViewType(position) == VIEW_TYPE_PHOTO) {
                // Disk caching is off, so each bind decodes the local file again.
                Glide.with(holder?.itemView?.context).load(selectedPhotos[position].path)
                        .centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE)
                        .crossFade().into(holder?.itemView as? ImageView)
                // The preview receives the whole list and the tapped index, and its answer arrives
                // as REQUEST_PREVIEW_PHOTO.
                holder?.itemView?.onClick {
                    startActivityForResult(intentFor<PreviewPhotoActivity>(
                            SelectPhotoActivity.EXTRA_SELECT_PHOTOS to selectedPhotos,
                            PreviewPhotoActivity.EXTRA_POSITION to position
                    ), REQUEST_PREVIEW_PHOTO)
                }
            } else if (getItemViewType(position) == VIEW_TYPE_ADD && holder != null) {
                holder?.itemView?.onClick {
                    // The picker is capped at the remaining room. With 3 photos chosen, it may
                    // return at most retryCount minus 3, so the total cannot pass the limit.
                    startActivityForResult(intentFor<SelectPhotoActivity>(
                            SelectPhotoActivity.EXTRA_MAX_SELECT_COUNT to Constants.DefaultValues.retryCount - selectedPhotos.size
                    ), REQUEST_SELECT_PHOTO)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            // Only the two known view types ever reach here.
            val view: View?
            when(viewType) {
                VIEW_TYPE_ADD -> view = createAddView()
                VIEW_TYPE_PHOTO -> view = createPlaceholderView()
                else -> view = null
            }
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun getItemCount(): Int {
            // Below the limit there is one extra cell for adding. For example, 3 photos give 4
            // cells, positions 0 to 2 for photos and 3 for add. At the limit the add cell
            // disappears.
            return if (selectedPhotos.size == Constants.DefaultValues.retryCount) Constants.DefaultValues.retryCount else selectedPhotos.size + 1
        }

        // The trailing "add" cell is shown only while more photos may be picked
        override fun getItemViewType(position: Int): Int {
            // Position equal to the list size is the slot just after the last photo.
            if (selectedPhotos.size == Constants.DefaultValues.retryCount || position != selectedPhotos.size) {
                return VIEW_TYPE_PHOTO
            } else {
                return VIEW_TYPE_ADD
            }
        }
    }
}
