/*
 * Renders a list of IM messages as chat bubbles in a RecyclerView. It picks a row layout from the
 * message element type and from whether the message is the user's own. onCreateViewHolder inflates
 * the layout, and onBindViewHolder fills in the time header, the avatar and then the content for
 * that type. Images, voice clips and video snapshots are cached as files in app storage and
 * fetched through IM SDK callbacks when missing; a view tag stops late callbacks from drawing into
 * a row that now shows another message. One MediaPlayer and playingPosition are shared by all
 * rows, and each start or finish of a clip calls notifyDataSetChanged so every row redraws its
 * voice icon.
 */
package com.pritevik.amigochat.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.AnimationDrawable
import android.media.ExifInterface
import android.media.MediaPlayer
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.pritevik.amigochat.ChatActivity
import com.pritevik.amigochat.DisplayVideoActivity
import com.pritevik.amigochat.NewVideoAcitivty
import com.pritevik.amigochat.R
import com.pritevik.amigochat.emoji.ChatUiUtils
import com.pritevik.amigochat.emoji.EmojiManager
import com.pritevik.amigochat.im.ChatMessage
import com.pritevik.amigochat.im.ImConfig
import com.pritevik.amigochat.im.MessageInfo
import com.pritevik.amigochat.widgets.AmigoBubbleImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.github.library.bubbleview.BubbleLinearLayout
import com.tencent.TIMCallBack
import com.tencent.TIMCustomElem
import com.tencent.TIMElemType
import com.tencent.TIMImage
import com.tencent.TIMImageElem
import com.tencent.TIMImageType
import com.tencent.TIMMessageStatus
import com.tencent.TIMSoundElem
import com.tencent.TIMTextElem
import com.tencent.TIMValueCallBack
import com.tencent.TIMVideoElem

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import org.jetbrains.anko.find
import org.jetbrains.anko.imageBitmap
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.onClick

/**
 * Subclasses supply bindCustomContent, which handles taps on image rows, and may override
 * bindAvatar. The list passed in is kept by reference and is not copied.
 */
abstract class ChatAdapter(datas: List<MessageInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val entities: List<MessageInfo> = datas
    /**
     * Non-null only while a clip is playing. It is released and set to null when the clip
     * completes or when a different voice row is tapped.
     */
    private var player: MediaPlayer? = null
    /**
     * Adapter position of the voice row that is playing, or -1 when nothing plays.
     * bindSoundMessage compares it with each row's position to choose the animated or the static
     * icon.
     */
    private var playingPosition = -1
    /**
     * Keyed by adapter position and filled with the Original image URL each time a sent image row
     * is bound. Entries are never removed here, and only this class can replace the map.
     */
    var originalUrls: MutableMap<Int, String> = mutableMapOf()
        private set


    /**
     * The view types are consecutive numbers from 0 to 9. Even numbers are RIGHT (own messages)
     * and odd numbers are LEFT (others), e.g. TYPE_RIGHT_SOUND = 6 and TYPE_LEFT_SOUND = 7.
     */
    companion object {
        @JvmField val TYPE_RIGHT_TEXT = 0
        @JvmField val TYPE_LEFT_TEXT = TYPE_RIGHT_TEXT + 1
        @JvmField val TYPE_RIGHT_IMAGE = TYPE_LEFT_TEXT + 1
        @JvmField val TYPE_LEFT_IMAGE = TYPE_RIGHT_IMAGE + 1
        @JvmField val TYPE_RIGHT_FILE = TYPE_LEFT_IMAGE + 1
        @JvmField val TYPE_LEFT_FILE = TYPE_RIGHT_FILE + 1
        @JvmField val TYPE_RIGHT_SOUND = TYPE_LEFT_FILE + 1
        @JvmField val TYPE_LEFT_SOUND = TYPE_RIGHT_SOUND + 1
        @JvmField val TYPE_RIGHT_VIDEO = TYPE_LEFT_SOUND + 1
        @JvmField val TYPE_LEFT_VIDEO = TYPE_RIGHT_VIDEO + 1
    }

    /**
     * Every row gets the time header and the avatar first. File types match no branch here, so
     * their rows show only those two.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val chatEntity = entities[position]
        bindTime(holder?.itemView, chatEntity, position)
        bindAvatar(holder?.itemView, chatEntity)
        val itemViewType = getItemViewType(position)
        when {
            itemViewType == TYPE_RIGHT_TEXT || itemViewType == TYPE_LEFT_TEXT -> {
                bindTextMessage(holder?.itemView, chatEntity, position)
            }
            itemViewType == TYPE_RIGHT_IMAGE || itemViewType == TYPE_LEFT_IMAGE -> {
                bindImageMessage(holder?.itemView, chatEntity, position)
            }

            itemViewType == TYPE_LEFT_SOUND || itemViewType == TYPE_RIGHT_SOUND -> {
                bindSoundMessage(holder?.itemView, chatEntity, position)
            }

            itemViewType == TYPE_LEFT_VIDEO || itemViewType == TYPE_RIGHT_VIDEO -> {
                bindVideoMessage(holder?.itemView, chatEntity, position)
            }

        }

    }

    override fun getItemCount(): Int = entities.size

    /**
     * The holders are empty markers, because the bind methods find views by id on itemView. Video
     * types reuse the image layouts, so bindVideoMessage finds the same imageview_content id. Any
     * unlisted viewType falls through to the left sound layout.
     */
    override fun onCreateViewHolder(group: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val inflator = LayoutInflater.from(group?.context)
        return when (viewType) {
            TYPE_RIGHT_TEXT -> {
                val holder = RightTextHolder(inflator.inflate(R.layout.right_chat_item, group, false))
                return holder
            }
            TYPE_LEFT_TEXT -> {
                val holder = LeftTextHolder(inflator.inflate(R.layout.left_chat_item, group, false))
                return holder
            }
            TYPE_RIGHT_IMAGE -> RightImageHolder(inflator.inflate(R.layout.right_image_item, group, false))
            TYPE_LEFT_IMAGE -> {
                val holder = LeftImageHolder(inflator.inflate(R.layout.left_image_item, group, false))
                return holder
            }
            TYPE_RIGHT_VIDEO -> RightVideoHolder(inflator.inflate(R.layout.right_image_item, group, false))
            TYPE_LEFT_VIDEO -> LeftVideoHolder(inflator.inflate(R.layout.left_image_item, group, false))
            TYPE_RIGHT_FILE -> RightFileHolder(inflator.inflate(R.layout.right_file_item, group, false))
            TYPE_LEFT_FILE -> LeftFileHolder(inflator.inflate(R.layout.left_file_item, group, false))
            TYPE_RIGHT_SOUND -> RightSoundHolder(inflator.inflate(R.layout.right_sound_item, group, false))
            else -> LeftSoundHolder(inflator.inflate(R.layout.left_sound_item, group, false))
        }
    }

    /**
     * For example, an Image element from someone else maps to TYPE_LEFT_IMAGE = 3. A null element
     * or any other element type becomes TYPE_RIGHT_TEXT, and bindTextMessage then shows empty text
     * because its safe cast yields null.
     */
    override fun getItemViewType(position: Int): Int {
        val entity = entities[position]
        val elem = entity.elem
        if (elem != null) {
            if (elem.type == TIMElemType.Text) {
                return if (entity.selfMessage) TYPE_RIGHT_TEXT else TYPE_LEFT_TEXT
            } else if (elem.type == TIMElemType.Image) {
                return if (entity.selfMessage) TYPE_RIGHT_IMAGE else TYPE_LEFT_IMAGE
            } else if (elem.type == TIMElemType.File) {
                return if (entity.selfMessage) TYPE_RIGHT_FILE else TYPE_LEFT_FILE
            } else if (elem.type == TIMElemType.Sound) {
                return if (entity.selfMessage) TYPE_RIGHT_SOUND else TYPE_LEFT_SOUND
            } else if (elem.type == TIMElemType.Video) {
                return if (entity.selfMessage) TYPE_RIGHT_VIDEO else TYPE_LEFT_VIDEO
            }
        }
        return TYPE_RIGHT_TEXT
    }

    /**
     * Runs the text through EmojiManager to make a spannable with emoji images. The progress bar
     * shows only while the status is Sending. The view must not be null, or view!! throws.
     */
    private fun bindTextMessage(view: View?, chatEntity: MessageInfo, position: Int) {
        val textView = view?.find<TextView>(R.id.textview_content)
        val progress = view?.find<ProgressBar>(R.id.progressbar)
        val textElem = chatEntity.elem as? TIMTextElem
        val spannable = EmojiManager.getOrCreateInstance().dealExpression(view!!.context, textElem?.text ?: "")
        textView?.text = spannable
        if (chatEntity.status == TIMMessageStatus.Sending) {
            progress?.visibility = View.VISIBLE
        } else {
            progress?.visibility = View.GONE
        }

    }

    private fun bindImageMessage(view: View?, chatEntity: MessageInfo, position: Int) {
        val imageView = view?.find<AmigoBubbleImageView>(R.id.imageview_content)
        // Tags the view with this message so that async callbacks can check the recycled view
        // still belongs to the same message before drawing.
        imageView?.setTag(R.id.imageview_content, chatEntity)
        val tv = view?.find<TextView>(R.id.progressTextView)
        val retry = view?.find<ImageButton>(R.id.retry)
        // Hidden first because recycled views may come from a failed row; only the SendFail branch
        // shows it again.
        retry?.visibility = View.GONE
        // A tap anywhere on the row goes to the subclass through bindCustomContent.
        view?.onClick {
            bindCustomContent(view, chatEntity, position)
        }
        // Hard cast; getItemViewType only sends image elements here.
        val imageElem = chatEntity.elem as TIMImageElem
        if (chatEntity.status == TIMMessageStatus.Sending) {
            // While uploading, shows a thumbnail of the local file, darkened, with the upload
            // percent on top.
            imageView?.setImageBitmap(ChatUiUtils.decodeThumbBitmapForFile(view!!.context, imageElem.path))
            tv?.visibility = View.VISIBLE
            tv?.text = "${(chatEntity.elem as? TIMImageElem)?.uploadingProgress}%"
            imageView?.setColorFilter(ContextCompat.getColor(imageView.context, R.color.color_bb000000))

        } else if (chatEntity.status == TIMMessageStatus.SendSucc) {
            // Clears the dark tint that a recycled Sending row may have left.
            imageView?.setColorFilter(0)
            tv?.visibility = View.GONE
            // Thumb entries are drawn from a local cache file, and Original entries only record
            // their URL for the subclass.
            for (image: TIMImage in imageElem.imageList) {
                if (image.type == TIMImageType.Thumb) {
                    // The cache path is filesDir + the ImConfig directory + uuid + extension, e.g.
                    // uuid "a1" with format 3 becomes ".../a1.png".
                    val filePath = "${view?.context?.filesDir?.absolutePath}${ImConfig.getFileDirectory()}${image.uuid}${getImageExtension(imageElem.imageFormat)}"
                    val file = File(filePath)
                    if (file.exists()) {
                        imageView?.setImageBitmap(fixOrientation(filePath))
                    } else {
                        val targetView = imageView
                        image.getImage(object : TIMValueCallBack<ByteArray> {
                            override fun onSuccess(data: ByteArray) {
                                // The downloaded bytes are written to disk first, so Glide loads
                                // the cached file and later binds can skip the download.
                                saveBytes(filePath, data)
                                Glide.with(view?.context)
                                        .load(filePath).asBitmap()
                                        .placeholder(R.drawable.default_placeholder)
                                        .error(R.drawable.default_placeholder)
                                        .centerCrop().into(object : SimpleTarget<Bitmap>() {
                                            override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                                                // Compares by identity, so the bitmap is drawn only
                                                // if the view still shows this exact message.
                                                if (targetView?.getTag(R.id.imageview_content) === chatEntity) {
                                                    targetView?.imageBitmap = fixOrientation(filePath, resource)
                                                }
                                            }

                                        })
                            }

                            // On a download error, shows the placeholder at the image's reported
                            // size and removes any file left at the cache path.
                            override fun onError(code: Int, desc: String) {
                                if (targetView?.getTag(R.id.imageview_content) === chatEntity) {
                                    Glide.with(view?.context).load(R.drawable.default_placeholder)
                                            .override(image.width.toInt(), image.height.toInt()).into(targetView)
                                }
                                deleteRecursively(filePath)
                            }
                        })
                    }
                } else if (image.type == TIMImageType.Original) {
                    originalUrls[position] = image.url
                }
            }


        } else if (chatEntity.status == TIMMessageStatus.SendFail) {
            // A failed upload shows a retry button. The button resends the local path through
            // ChatActivity.sendFile, and the cast throws if the row's context is not a
            // ChatActivity.
            tv?.visibility = View.GONE
            retry?.visibility = View.VISIBLE
            retry?.onClick {
                val path = (chatEntity.elem as TIMImageElem).path
                val activity = it?.context as ChatActivity
                activity.sendFile(path, TIMElemType.Image)
            }
        }
    }

    /**
     * Voice rows are cached as tmp_ptt_<msgId>.amr and downloaded on the first tap. Playback goes
     * through playAudio.
     */
    private fun bindSoundMessage(view: View?, chatEntity: MessageInfo, position: Int) {
        val tvRecord = view?.find<TextView>(R.id.textRecordView)
        val ivRecord = view?.find<ImageView>(R.id.imageRecordView)
        val tvlong = view?.find<TextView>(R.id.textviewLong)
        val content = view?.find<BubbleLinearLayout>(R.id.textview_content)

        val soundElem = chatEntity.elem as? TIMSoundElem
        // The voice cache file is tmp_ptt_<msgId>.amr under filesDir plus the ImConfig
        // directory.
        val filePath = "${view?.context?.filesDir?.absolutePath}${ImConfig.getFileDirectory()}tmp_ptt_%s.amr".format(chatEntity.msgId)
        // The bubble grows with the clip length: 0..length is inclusive, so it gets length + 1
        // spaces. For example, duration 5 gives ceil(2.5) = 3, which gives 4 spaces.
        val length = Math.ceil(soundElem!!.duration / 2.0).toInt()
        val sb = StringBuffer()
        for (i in 0..length) {
            sb.append(" ")
        }
        tvRecord?.text = sb.toString()
        // Shows the duration followed by a double-quote sign.
        tvlong?.text = "${soundElem.duration}\""
        if (playingPosition == position) {
            //播放动画
            ivRecord?.imageResource = if (chatEntity.selfMessage) R.drawable.self_voice_amin else R.drawable.other_voice_amin
            // The animation drawables must be AnimationDrawable resources, or this cast throws.
            val animationDrawable = ivRecord?.drawable as AnimationDrawable
            animationDrawable.start()
            Log.d("ChatAdapter", "play audio position $position")
        } else {
            //非播放动画
            ivRecord?.imageResource = if (chatEntity.selfMessage) R.drawable.self_rcord_3 else R.drawable.other_record_3
            Log.d("ChatAdapter", "stop audio position $position")
        }
        // A tap on the row that is already playing does nothing. Otherwise the current player is
        // stopped and released before the new clip starts.
        content?.onClick {
            if (playingPosition != position) {
                if (player != null) {
                    player?.stop()
                    player?.release()
                    player = null
                }
                val file = File(filePath)
                // A cached clip plays at once; otherwise getSound downloads the bytes, they are
                // written to the cache path, and then the clip plays.
                if (file.exists()) {
                    playingPosition = position
                    playAudio(view!!.context, file)
                } else {
                    soundElem.getSound(object : TIMValueCallBack<ByteArray> {
                        override fun onSuccess(info: ByteArray) {
                            try {
                                if (!file.parentFile.exists()) {
                                    file.parentFile.mkdirs()
                                }
                                val fos = FileOutputStream(file)
                                fos.write(info)
                                fos.flush()
                                fos.close()
                                // playingPosition is set only after the file has been written. A
                                // failed write therefore leaves no row marked as playing.
                                playingPosition = position
                                playAudio(view!!.context, file)
                            } catch (e: IllegalArgumentException) {
                                e.printStackTrace()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }

                        // Download errors are ignored, and nothing plays.
                        override fun onError(code: Int, desc: String) {

                        }

                    })
                }
            }
        }

    }

    /**
     * Only messages sent successfully get a snapshot and a tap action. Sending and SendFail rows
     * leave the view as it is.
     */
    private fun bindVideoMessage(view: View?, chatEntity: MessageInfo, position: Int) {
        val iv = view?.find<AmigoBubbleImageView>(R.id.imageview_content)
        iv?.setTag(R.id.imageview_content, chatEntity)
        val videoElem = chatEntity.elem as? TIMVideoElem
        if (chatEntity.status == TIMMessageStatus.Sending) {

        } else if (chatEntity.status == TIMMessageStatus.SendSucc) {
            // Snapshots are cached as <snapshot uuid>.jpg in the video directory of
            // NewVideoAcitivty.
            val filePath = "${NewVideoAcitivty.getVideoDirectory()}${videoElem?.snapshotInfo?.uuid}.jpg"
            val file = File(filePath)
            if (file.exists()) {
                iv?.setImageBitmap(fixOrientation(filePath))
            } else {
                val targetView = iv
                videoElem?.apply {
                    // The SDK writes the snapshot straight to filePath, and onSuccess then decodes
                    // it from there.
                    snapshotInfo?.getImage(filePath, object : TIMCallBack {
                        override fun onSuccess() {
                            if (iv?.getTag(R.id.imageview_content) === chatEntity) {
                                iv?.setImageBitmap(fixOrientation(filePath))
                            }
                        }

                        override fun onError(code: Int, desc: String?) {
                            if (targetView?.getTag(R.id.imageview_content) === chatEntity) {
                                targetView?.setImageResource(R.drawable.default_placeholder)
                            }
                        }

                    })
                }
            }

            iv?.onClick {
                // The suffix comes from the video type: "THREE_GPP" gives .3gp, "MOV" gives .mov,
                // and anything else, including a null type, gives .mp4.
                val suffix = if (videoElem?.videoInfo?.type.equals("THREE_GPP")) ".3gp" else if (videoElem?.videoInfo?.type.equals("MOV")) ".mov" else if (videoElem?.videoInfo?.type.equals("mp4")) ".mp4" else ".mp4"
                val videoFilePath = "${NewVideoAcitivty.getVideoDirectory()}${videoElem?.videoInfo?.uuid}$suffix"
                val videoFile = File(videoFilePath)
                // A cached video opens DisplayVideoActivity with the "filePath" extra. Otherwise
                // getVideo downloads the video to that path first, and a failed download opens
                // nothing.
                if (videoFile.exists()) {
                    val intent = Intent(view?.context, DisplayVideoActivity::class.java).apply {
                        putExtra("filePath", videoFilePath)
                    }
                    view?.context?.startActivity(intent)
                } else {
                    videoElem?.apply {
                        videoInfo?.getVideo(videoFilePath, object : TIMCallBack {
                            override fun onSuccess() {
                                val intent = Intent(view?.context, DisplayVideoActivity::class.java).apply {
                                    putExtra("filePath", videoFilePath)
                                }
                                view?.context?.startActivity(intent)
                            }

                            override fun onError(code: Int, desc: String?) {
                            }

                        })
                    }
                }
            }

        } else if (chatEntity.status == TIMMessageStatus.SendFail) {

        }
    }

    /**
     * The completion listener releases the player, resets playingPosition to -1 and notifies, so
     * the row returns to its static icon. MediaPlayer.create returns null if the file cannot be
     * prepared, and then nothing starts.
     */
    private fun playAudio(context: Context, file: File) {
        player = MediaPlayer.create(context, Uri.fromFile(file))
        player?.setOnCompletionListener {
            if (player != null) {
                player?.release()
                player = null
                playingPosition = -1
                notifyDataSetChanged()
            }
        }
        player?.start()
        // Rebinds all rows so the row matching playingPosition starts its animation.
        notifyDataSetChanged()
    }

    /**
     * Called with the row's view, message and position when an image row is tapped.
     */
    abstract fun bindCustomContent(view: View?, chatEntity: MessageInfo, position: Int)

    /**
     * Rotates a bitmap to match the EXIF orientation of the file at path. It decodes the file when
     * no bitmap is passed. If the EXIF data cannot be read, it returns the argument as given,
     * which is null when none was passed. Only the 90, 180 and 270 orientations rotate; for
     * ROTATE_90 a new bitmap is created through a 90 degree Matrix.
     */
    private fun fixOrientation(path: String, bitmap: Bitmap? = null): Bitmap? {
        var bm = bitmap ?: BitmapFactory.decodeFile(path)
        val exifInterface = try {
            ExifInterface(path)
        } catch (e: IOException) {
            e.printStackTrace()
            return bitmap
        }
        var degree = 0
        val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> {
                degree = 90
            }
            ExifInterface.ORIENTATION_ROTATE_180 -> {
                degree = 180
            }
            ExifInterface.ORIENTATION_ROTATE_270 -> {
                degree = 270
            }
            else -> {
                degree = 0
            }
        }
        if (degree != 0) {
            // 旋转图片
            val m = Matrix()
            m.postRotate(degree.toFloat())
            bm = Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, m, true)
        }
        return bm
    }

    /**
     * Creates the file if it does not exist and overwrites its content. I/O errors are printed and
     * swallowed, so callers get no result.
     */
    fun saveBytes(path: String, bytes: ByteArray) {
        val file = File(path)
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
                return
            }
        }
        try {
            val fos = FileOutputStream(file)
            fos.write(bytes)
            fos.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * A blank or missing path counts as success. A directory's contents are removed depth-first
     * and then the directory itself, and the return value reflects only that last delete, not the
     * deletes of its children.
     */
    fun deleteRecursively(path: String): Boolean {
        if (isBlank(path)) {
            return true
        }
        val file = File(path)
        if (!file.exists()) {
            return true
        }
        if (file.isFile) {
            return file.delete()
        }
        if (file.isDirectory) {
            val listFiles = file.listFiles()
            for (f in listFiles) {
                if (f.isFile) {
                    f.delete()
                } else if (f.isDirectory) {
                    deleteRecursively(f.absolutePath)
                }
            }
            return file.delete()
        }
        return false

    }

    /**
     * Trims every character at or below the space character, so control characters also count as
     * blank.
     */
    fun isBlank(str: String?): Boolean {
        return if (str == null) {
            true
        } else str.trim { it <= ' ' }.isEmpty()
    }

    /**
     * The limit is 1000 * 60 * 2 = 120000 ms. A gap of 119 s returns true, and 120 s returns
     * false.
     */
    private fun isWithinTwoMinutes(startTime: Long, endTime: Long): Boolean {
        return endTime - startTime < 1000 * 60 * 2
    }

    /**
     * Message timestamps are in seconds and are turned into milliseconds here. The label shows
     * only the time for today, the yesterday string plus the time for yesterday, and the date,
     * year and time otherwise.
     */
    private fun bindTime(view: View?, chatEntity: MessageInfo, position: Int) {
        val tvTime = view?.find<TextView>(R.id.textview_time)
        val timestamp = chatEntity.timestamp * 1000
        var time: String
        if (DateUtils.isToday(timestamp)) {
            time = DateUtils.formatDateTime(view?.context, timestamp, DateUtils.FORMAT_24HOUR or DateUtils.FORMAT_SHOW_TIME)
        } else if (ChatUiUtils.isYesterday(timestamp)) {
            time = view?.context?.getString(R.string.yestoday_label) + DateUtils.formatDateTime(view?.context, timestamp, DateUtils.FORMAT_24HOUR or DateUtils.FORMAT_SHOW_TIME)
        } else {
            time = DateUtils.formatDateTime(view?.context, timestamp, DateUtils.FORMAT_24HOUR or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_SHOW_YEAR)
        }
        // The header is shown on the first row and whenever the message comes 2 minutes or more
        // after the previous one. For example, 10:00:00 then 10:01:59 hides it, and 10:02:00 shows
        // it.
        if (position > 0) {
            val preMsg = entities[position - 1]
            val preTime = preMsg.timestamp * 1000

            if (!isWithinTwoMinutes(preTime, timestamp)) {
                tvTime?.text = time
                tvTime?.visibility = View.VISIBLE
            } else {
                tvTime?.visibility = View.GONE
            }
        } else {
            tvTime?.text = time
            tvTime?.visibility = View.VISIBLE
        }
    }

    /**
     * Reads the custom element's desc as ChatMessage JSON and loads its fromHeadImg into the
     * avatar view. With an empty desc, the avatar view is not touched.
     */
    open fun bindAvatar(view: View?, chatEntity: MessageInfo) {
        val customElem = chatEntity.customElem as? TIMCustomElem
        val data = customElem?.desc ?: ""
        if (!TextUtils.isEmpty(data)) {
            val chatMessage = ChatMessage.fromJson(data)
            val iv = view?.find<ImageView>(R.id.imageview_mark)
            Glide.with(view?.context)
                    .load(chatMessage.fromHeadImg)
                    .placeholder(R.drawable.avatar_placeholder).centerCrop().crossFade().into(iv)
        }
    }

    // Maps the image format code of the IM message to a file extension
    private fun getImageExtension(format: Int): String {
        return when (format) {
            1 -> ".jpg"
            2 -> ".gif"
            3 -> ".png"
            4 -> ".bmp"
            else -> ".jpg"
        }
    }
}
