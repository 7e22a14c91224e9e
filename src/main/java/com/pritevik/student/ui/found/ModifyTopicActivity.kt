/*
 * Edits an existing topic received as a parcelable extra: it shows the category, title and
 * description, and lets the user remove, preview or replace the banner photo. The thumb field
 * holds the current photo, either the banner value taken from the topic or a local path returned
 * by SelectPhotoActivity. Saving from the menu first uploads a newly picked local file when one is
 * set, then calls modifyTopic. The server reply is not returned by that call; it arrives on an
 * event-bus channel that onCreate subscribes to. That handler shows the reply message and closes
 * the screen, and onDestroy releases the subscription.
 */
package com.pritevik.student.ui.found

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.pritevik.amigodata.bean.Topic
import com.pritevik.amigodata.bus.EventBus
import com.pritevik.amigodata.dispatcher.Dispatcher
import com.pritevik.amigodata.repository.TopicsService
import com.pritevik.galleryamigo.PreviewPhotoActivity
import com.pritevik.galleryamigo.SelectPhotoActivity
import com.pritevik.galleryamigo.model.PhotoInfo
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.online.R
import com.pritevik.student.ui.BaseActivity
import com.pritevik.student.ui.layout.detail.ContentLayout
import com.bumptech.glide.Glide
import com.fasterxml.jackson.databind.JsonNode
import org.jetbrains.anko.find
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.toast
import rx.Observable
import java.io.File

class ModifyTopicActivity : BaseActivity() {
    private var topic: Topic? = null

    /**
     * These views are looked up on first use, so none may be touched before setContentView runs in
     * onCreate.
     */
    private val toolbar by lazy {
        find<Toolbar>(ContentLayout.id)
    }

    private val cateproyView by lazy {
        find<TextView>(ContentLayout.teacherNameLabelId)
    }

    private val titleView by lazy {
        find<TextView>(ContentLayout.diaryTitleLabelId)
    }

    private val descEdit by lazy {
        find<EditText>(ContentLayout.diaryDetailLabelId)
    }

    private val photoImage by lazy {
        find<ImageButton>(ContentLayout.teacherAvatarImageButtonId)
    }

    private val deleteView by lazy {
        find<TextView>(ContentLayout.diaryTimeLabelId)
    }

    private val topicServices: TopicsService by lazy {
        Dispatcher.getInstance(this).getService(Dispatcher.getTopicsActionServiceName()) as TopicsService
    }

    private var modifyObservable: Observable<JsonNode>? = null
    /**
     * Compared with the resolved upload name on save to decide whether a new file must be uploaded
     * first.
     */
    private var thumb = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = ContentLayout()
        layout.setContentView(this)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.title = ""

        // If the extra is missing, topic stays null and every field below is shown empty.
        topic = intent.getParcelableExtra(ARG_TOPIC)
        cateproyView.text = topic?.notes_type?.name
        titleView.text = topic?.title
        descEdit.setText(topic?.desc)
        thumb = topic?.banner?.thumb ?: ""
        refreshPhoto()

        // The update result arrives on this event bus channel, not as a return value from
        // modifyTopic. The subscription is released in onDestroy.
        modifyObservable = EventBus.getInstance().register(TopicsService.modifyTopicAction, JsonNode::class.java)
        modifyObservable?.subscribe {
            // The reply's "msg" text is shown as a toast before the screen closes.
            toast(it?.get("msg")?.asText()!!)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getInstance().unregister(TopicsService.modifyTopicAction, modifyObservable)
    }

    /**
     * The branch depends on the topic's original banner, not on thumb. For example, a topic with a
     * banner gets the red delete label, and tapping it clears both banner and thumb and reruns
     * this method, which then takes the picker branch.
     */
    private fun refreshPhoto() {
        Glide.with(this).load(thumb).centerCrop().crossFade().placeholder(R.drawable.ck).into(photoImage)
        if (TextUtils.isEmpty(topic?.banner?.thumb).not()) {
            deleteView.setText(R.string.bh)
            deleteView.setTextColor(Color.RED)
            deleteView.onClick {
                topic?.banner = null
                thumb = ""
                photoImage.setImageResource(R.mipmap.c7)
                refreshPhoto()
            }

            photoImage.onClick {
                // The single photo is previewed with thumb used as both of its paths.
                val photo = PhotoInfo(0, thumb, thumb, 0, 0)
                startActivity(intentFor<PreviewPhotoActivity>(SelectPhotoActivity.EXTRA_SELECT_PHOTOS to arrayListOf(photo)))
            }
        } else {
            deleteView.setText(R.string.e5)
            deleteView.setTextColor(ContextCompat.getColor(this, R.color.a_))
            photoImage.onClick {
                // The picked photo comes back through onActivityResult under this request code.
                startActivityForResult(intentFor<SelectPhotoActivity>(), REQUEST_SELECT_PHOTO)
            }
        }


    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The inflated menu holds the save item that onOptionsItemSelected handles.
        this.menuInflater.inflate(R.menu.a, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.mi -> {
                showLoading()
                val desc = descEdit.text.toString()
                // showLoading is undone here only when the photo fails to upload. The event
                // subscription finishes the activity once the response arrives.
                // A newly picked photo is a local file: it is uploaded and the topic keeps its object name
                val banner = if (File(thumb).isFile) topicServices.resolveName(thumb) else thumb
                // The update is wrapped in a lambda so it can run at once or later from the upload
                // callback.
                val modify = { topicServices.modifyTopic(AccountHelper.getUserToken(this), topic?.id, desc, banner) }
                // the topic is updated once the new photo is stored; a failed upload changes nothing
                if (banner != thumb) topicServices.uploadFile(thumb, banner, { _, _ -> runOnUiThread { modify() } },
                        { runOnUiThread { hideLoading(); toast("图片上传失败") } })
                else modify()
            }
        }
        // The parent's result is returned for every item, including the two handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled or failed pick changes nothing.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == REQUEST_SELECT_PHOTO) {
            val arry = data?.getParcelableArrayListExtra<PhotoInfo>(SelectPhotoActivity.EXTRA_SELECT_PHOTOS)
            if (arry != null && arry.isNotEmpty()) {
                // Only the first selected photo is used; a null path becomes empty.
                thumb = arry.first()?.path ?: ""//取第一个
                refreshPhoto()
            }
        }
    }

    companion object {
        const val ARG_TOPIC = "arg_topic"
        /**
         * Pairs the photo picker launched in refreshPhoto with its result in onActivityResult.
         */
        const val REQUEST_SELECT_PHOTO = 11
    }
}
