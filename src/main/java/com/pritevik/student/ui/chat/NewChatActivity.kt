/*
 * Specialises ChatActivity for one peer, taking the peer's id, nickname and avatar from the
 * launching intent. The local user's avatar and nickname come from the application's current user.
 * onCreate adds a photo entry to the emoticons function grid, onActivityResult sends the result,
 * and createAdapter supplies ChatMessageAdapter over messages.
 */
package com.pritevik.student.ui.chat

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.pritevik.amigochat.ChatActivity
import com.pritevik.amigochat.adapter.ChatAdapter
import com.pritevik.amigochat.model.FunInfo
import com.pritevik.amigochat.widgets.EmoticonsKeyBoardLayout
import com.pritevik.amigodata.bean.User
import com.pritevik.galleryamigo.SelectPhotoActivity
import com.pritevik.galleryamigo.model.PhotoInfo
import com.pritevik.student.AmigoApplication
import com.pritevik.student.online.R
import com.tencent.TIMElemType

class NewChatActivity : ChatActivity() {

    /**
     * Read once on first access; when it is null, the avatar and nickname getters return empty
     * strings.
     */
    private val loginUser: User? by lazy {
        AmigoApplication.instance.currentUser
    }

    companion object {
        @JvmField val ARG_UID = "arg_uid"
        @JvmField val ARG_UNAME = "arg_uname"
        @JvmField val ARG_HEADIMG = "arg_headimg"
        @JvmField val REQUEST_PHOTO = 1
        @JvmField val REQUEST_VIDEO = 2
    }

    /**
     * getStringExtra returns null for an absent extra, and the non-null String return type makes
     * that fail here, so all three extras are required.
     */
    override fun getPeerId(): String = intent.getStringExtra(ARG_UID)

    override fun getPeerNickname(): String = intent.getStringExtra(ARG_UNAME)

    override fun getPeerAvatar(): String = intent.getStringExtra(ARG_HEADIMG)

    override fun getAvatarUrl(): String = loginUser?.headimg?.thumb ?: ""

    override fun getNickname(): String = loginUser?.uname ?: ""

    /**
     * Lazy, so findViewById first runs in onCreate after super.onCreate.
     */
    private val emoticonsBar: EmoticonsKeyBoardLayout by lazy { findViewById(R.id.e1) as EmoticonsKeyBoardLayout }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The photo entry starts the picker with REQUEST_PHOTO as request code, which
        // onActivityResult matches to send the choice.
        emoticonsBar.funsGridView.addFun(FunInfo(0, R.drawable.e0, "图片", View.OnClickListener {
            startActivityForResult(Intent(this, SelectPhotoActivity::class.java), REQUEST_PHOTO)
        }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results that are not RESULT_OK are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQUEST_PHOTO -> {
                    val selectedPhotos = data?.getParcelableArrayListExtra<PhotoInfo>(SelectPhotoActivity.EXTRA_SELECT_PHOTOS)
                    if (!selectedPhotos?.isEmpty()!!) {
                        // Only the first selected photo is sent.
                        sendFile(selectedPhotos?.get(0)?.path ?: "", TIMElemType.Image)
                    }
                }
                // Results for REQUEST_VIDEO are passed to sendVideo only when data is
                // present.
                REQUEST_VIDEO -> {
                    if (data != null) {
                        sendVideo(data)
                    }

                }
            }
        }
    }

    override fun createAdapter(): ChatAdapter = ChatMessageAdapter(messages)
}
