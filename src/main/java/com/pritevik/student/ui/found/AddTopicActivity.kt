/*
 * Lets the user write a new topic: choose one category tag, enter a title and an optional
 * description, attach at most one cover photo, and submit it through TopicPresenter. Topic types
 * arrive from the presenter's callback and are drawn as tappable tags, and tapping a tag sets
 * categoryId. The photo is picked or previewed in gallery activities started for a result, and its
 * path is kept in photoPath, where empty means no photo. Submitting checks the category and then
 * the title, asks for confirmation, uploads a set photo first, and then creates the topic.
 */
package com.pritevik.student.ui.found

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import com.alibaba.sdk.android.oss.OSS
import com.pritevik.amigodata.bean.TopicType
import com.pritevik.amigodata.config.Constants.DefaultValues
import com.pritevik.amigodata.config2.DataKeys
import com.pritevik.galleryamigo.PreviewPhotoActivity
import com.pritevik.galleryamigo.SelectPhotoActivity
import com.pritevik.galleryamigo.model.PhotoInfo
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.dialogs.AnalyticsEvents
import com.pritevik.student.dialogs.MaterialDialogsKt
import com.pritevik.student.online.R
import com.pritevik.student.present.TopicPresenter
import com.pritevik.student.ui.BaseActivity
import com.pritevik.student.views.FlowLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.tendcloud.tenddata.TCAgent

import kotlinx.android.synthetic.main.a1.*

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.onClick
import org.jetbrains.anko.padding
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource
import org.jetbrains.anko.toast
import org.jetbrains.anko.wrapContent

class AddTopicActivity : BaseActivity(), DataKeys {

    /**
     * Attached in onCreate and detached in onDestroy, so presenter calls are only made between
     * those two points.
     */
    val presenter = TopicPresenter()
    /**
     * An empty string means no cover photo is attached. Only this class can set it, through
     * onActivityResult and resetPhoto.
     */
    var photoPath = ""
        private set
    /**
     * Stays empty until a category tag is tapped, and submission is refused while it is empty.
     */
    var categoryId: String = ""
    var topicTypes: List<TopicType> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a1)
        setSupportActionBar(toolbar)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""

        setupInputFilters()
        setupListeners()

        init(this)
        presenter.attach(this)
        // The callback is assigned before loadTopicTypes is called, so types delivered by that
        // call are stored and drawn.
        presenter.onTypeList = { types ->
            topicTypes = types
            renderTags()
        }
        presenter.loadTopicTypes(true)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            // The preview screen returns a list under its delete-photos extra, and resetPhoto runs
            // only when that list has no entries.
            if (requestCode == REQUEST_PREVIEW_PHOTO) {
                val deletes = data?.getSerializableExtra(PreviewPhotoActivity.EXTRA_DELETE_PHOTOS)
                if ((deletes as MutableList<PhotoInfo>).size == 0) {
                    resetPhoto()
                }
            } else if (requestCode == REQUEST_SELECT_PHOTO) {
                val files = data?.getParcelableArrayListExtra<PhotoInfo>(SelectPhotoActivity.EXTRA_SELECT_PHOTOS)
                // Only the first selected photo is kept, even if several are returned.
                if (files!!.isNotEmpty()) {
                    photoPath = files[0].path!!
                    Glide.with(this).load(photoPath).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().crossFade().into(photoBtn)
                    // Switching this label to the bh string is what turns deleteView into a delete
                    // button (see its click listener).
                    deleteView.textResource = R.string.bh
                }
            }
        }
    }

    override var ossClient: OSS? = null


    /**
     * Leaving the screen needs confirmation, and the activity finishes only on the positive
     * button.
     */
    override fun onBackPressed() {
        MaterialDialogsKt.materialAlert(this, R.string.aw, null) {
            it.positiveText(R.string.b6)
            it.onPositive { dialog, which ->
                finish()
            }
            it.negativeText(R.string.ax)
            it.onNegative { dialog, which ->
                dialog.dismiss()
            }
        }.show()
    }

    private fun setupInputFilters() {
        // The title limit uses the same maxCount that titleCharCountView shows as the denominator.
        titleEdit.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(DefaultValues.maxCount))
        descEdit.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(DefaultValues.maxLength))
    }

    private fun renderTags() {
        // Clearing first keeps the child order in step with topicTypes, which the tag click
        // handler relies on when it looks up an id by position.
        cateproyTagGroup.removeAllViews()
        if (topicTypes.isNotEmpty()) {
            for (type in topicTypes) {
                val text = TextView(this)
                text.text = type.name
                text.textColor = ContextCompat.getColor(this, R.color.y)
                text.textSize = 12f
                text.padding = dip(4)
                text.backgroundResource = R.drawable.e7
                val params = FlowLayout.LayoutParams(wrapContent, wrapContent)
                params.leftMargin = dip(8)
                params.bottomMargin = dip(8)
                text.layoutParams = params
                text.onClick { v ->
                    var children = mutableListOf<View>()
                    for (index in 0..cateproyTagGroup.childCount - 1) {
                        children.add(cateproyTagGroup.getChildAt(index))
                    }

                    children.forEachIndexed { index, view ->
                        if (view != v) {
                            view.backgroundResource = R.drawable.e7
                            (view as TextView).textColor = ContextCompat.getColor(this@AddTopicActivity, R.color.y)
                        } else {
                            view.backgroundResource = R.drawable.e8
                            (view as TextView).textColor = Color.WHITE
                            // Children were added in topicTypes order, so the position of the
                            // tapped view is its type's index. With three types, tapping the
                            // second tag highlights it, resets the other two, and sets categoryId
                            // to topicTypes[1].id.
                            categoryId = topicTypes[index].id
                        }
                    }
                }
                cateproyTagGroup.addView(text)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.e, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detach()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The toolbar's up arrow goes through the same confirmation as the back button.
            android.R.id.home -> onBackPressed()
            R.id.mn -> {
                TCAgent.onEvent(this, AnalyticsEvents.SUBMIT_TOPIC)
                // The category is checked before the title, so with both missing only the category
                // message is shown. Each early return skips hideKeyboard and the superclass call.
                if (TextUtils.isEmpty(categoryId)) {
                    toast(R.string.e6)
                    return true
                }
                if (TextUtils.isEmpty(titleEdit.text.toString())) {
                    toast(R.string.e4)
                    return true
                }
                showSubmitDialog()
            }
        }
        // Runs after the home action and after a submission that passed validation.
        AccountHelper.hideKeyboard(this)
        return super.onOptionsItemSelected(item)
    }

    private fun setupListeners() {
        // Sets the counter before any typing. The watcher then rewrites it after each change, so a
        // 5-character title shows "5/" followed by maxCount.
        titleCharCountView.text = "0/" + DefaultValues.maxCount
        photoBtn.onClick {
            // With no photo this opens the picker. With a photo it opens the preview holding just
            // that one path, which is passed as both path fields of PhotoInfo.
            if (TextUtils.isEmpty(photoPath)) {
                startActivityForResult<SelectPhotoActivity>(REQUEST_SELECT_PHOTO)
            } else {
                val photos = listOf(PhotoInfo(0, photoPath, photoPath, 0, 0))
                startActivityForResult<PreviewPhotoActivity>(REQUEST_PREVIEW_PHOTO, SelectPhotoActivity.EXTRA_SELECT_PHOTOS to photos)
            }
        }

        deleteView.onClick {
            // Acts only while the label shows the bh string, which is set once a photo is loaded.
            // With the e5 label from resetPhoto, a tap does nothing.
            if (deleteView.text == resources.getString(R.string.bh)) {
                //判断是编辑模式还是选择图片模式
                MaterialDialogsKt.materialAlert(this@AddTopicActivity, R.string.bi, null) {
                    it.positiveText(R.string.b6)
                    it.onPositive { dialog, which ->
                        resetPhoto()
                    }
                    it.negativeText(R.string.ax)
                }.show()
            }
        }
        titleEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                titleCharCountView.text = s.toString().length.toString() + "/" + DefaultValues.maxCount
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // The description field stays hidden until this view is tapped. The view then gives its
        // place to the field and moves focus there.
        showDescView.onClick {
            showDescView.visibility = View.GONE
            descEdit.visibility = View.VISIBLE
            descEdit.requestFocus()
        }
    }

    /**
     * Returns the photo area to its empty state: no path, the default image, and the e5 label,
     * which turns off the delete action.
     */
    private fun resetPhoto() {
        photoPath = ""
        photoBtn.imageResource = R.mipmap.c7
        deleteView.textResource = R.string.e5
        deleteView.textColor = ContextCompat.getColor(this, R.color.a_)
    }

    /**
     * After confirmation, the loading indicator is shown and the cover name is resolved from
     * photoPath. If a photo is set, create runs only in the upload success callback. Both upload
     * callbacks return to the UI thread before touching views or the presenter.
     */
    private fun showSubmitDialog() {
        MaterialDialogsKt.materialAlert(this, R.string.ec, null) {
            it.positiveText(R.string.b6)
            it.onPositive { dialog, _ ->
                showLoading()
                // With no photo set the name is empty, and the topic is created without a cover.
                val featurePath = resolveName(photoPath)
                // The new topic is posted for the chosen category's list as well as for the list of all
                val create = {
                    presenter.cateId = categoryId
                    presenter.createTopic(titleEdit.text.toString(), categoryId, descEdit.text.toString(), featurePath)
                }
                if (!TextUtils.isEmpty(photoPath))
                    // The topic is created once its cover is stored; a failed upload creates none
                    uploadFile(photoPath, featurePath, { _, _ -> runOnUiThread { create() } },
                            { runOnUiThread { hideLoading(); toast("图片上传失败") } })
                else create()
            }
            // Declining leaves the form as it is, so the user can edit and submit again.
            it.negativeText(R.string.ax)
            it.onNegative { dialog, _ -> dialog.dismiss() }
        }.show()
    }

    companion object {
        /**
         * These codes tell onActivityResult whether a result came from the picker or from the
         * preview.
         */
        @JvmField val REQUEST_SELECT_PHOTO = 2
        @JvmField val REQUEST_PREVIEW_PHOTO = 3
    }
}
