/*
 * Builds a chat input bar that switches between typed text, voice input and a panel under the bar
 * holding either an emoji pager or a grid of extra functions. It inflates its layout, wires the
 * buttons and the edit field, then registers the emoji view and the grid in the FuncLayout panel
 * under FACE_FUNC_KEY and MULTIMEDIA_FUNC_KEY. Keyboard height reports from AutoHeightLayout set
 * the panel height, so the panel takes the soft keyboard's place. The back key closes an open
 * panel first, and skipBackKey stops one press from being handled twice.
 */
package com.pritevik.amigochat.widgets

import android.Manifest
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.pritevik.amigochat.R
import com.pritevik.amigochat.emoji.ChatUiUtils
import com.pritevik.galleryamigo.rxpermissions.PermissionRequester
import kotlinx.android.synthetic.main.fragment_keyboard.view.*
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.onClick

class EmoticonsKeyBoardLayout(context: Context, attrs: AttributeSet)
    : com.pritevik.amigochat.widgets.AutoHeightLayout(context, attrs),
      EmoticonsEditText.OnBackKeyClickListener, FuncLayout.OnFuncChangeListener {

    /**
     * Created on first access, which happens in initEmojiLayout when it is added as the multimedia
     * panel.
     */
    val funsGridView by lazy {FunsGridView(context)}
    /**
     * Called after the keyboard shows or hides, so the host can scroll its message list to the
     * end.
     */
    var onScrollToBottom : () -> Unit = { }
    /**
     * Set when the edit field reported back and the panel was closed; the next BACK in
     * dispatchKeyEvent only clears it.
     */
    private var skipBackKey = false

    init {
        // Inflation must come before the listener setup, since the synthetic view references
        // resolve against these inflated children.
        LayoutInflater.from(context).inflate(R.layout.fragment_keyboard, this)
        initClickListeners()
        initInputListeners()
        initEmojiLayout()
    }

    override fun onKeyboardHeightChanged(height: Int) {
        // Stored height is applied by FuncLayout.setMVisibility the next time the panel is shown.
        funsLayout.mHeight = height
    }

    override fun onFuncChanged(funcKey: Int) {
        // Only the face panel gets the highlighted icon; key 0, passed from onKeyboardShown,
        // always resets it.
        if (FACE_FUNC_KEY == funcKey)
            faceBtn.imageResource = R.drawable.icon_face_pop
        else
            faceBtn.imageResource = R.drawable.icon_face_nomal
        updateSwitchVoiceIcon()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The key action is not checked, so both down and up BACK events pass through this branch.
        return when (event.keyCode) {
            KeyEvent.KEYCODE_BACK  -> {
                if (skipBackKey) {
                    skipBackKey = false
                    true
                } else if (funsLayout.isShown) {
                    hideFuncLayout()
                    true
                } else super.dispatchKeyEvent(event)
            }
            else -> super.dispatchKeyEvent(event)
        }
    }

    override fun onBackKeyClick() {
        if (funsLayout.isShown) {
            skipBackKey = true
            hideFuncLayout()
        }
    }

    override fun onKeyboardShown(height: Int) {
        super.onKeyboardShown(height)
        // Opening the container at keyboard height keeps the bar in place while the keyboard
        // covers that space.
        funsLayout.setMVisibility(true)
        onFuncChanged(0)
        onScrollToBottom()
    }

    override fun onKeyboardHidden() {
        super.onKeyboardHidden()
        // With no panel selected the container is collapsed; otherwise the icon for the selected
        // panel is restored.
        if (funsLayout.isFuncHidden())
            hideFuncLayout()
        else
            onFuncChanged(funsLayout.mCurrentFuncKey)
        onScrollToBottom()
    }

    /**
     * 设置功能界面高度
     */
    fun setFuncsViewHeight(height: Int) {
        // Assumes a LinearLayout parent; any other parent makes the cast throw.
        val params = funsLayout.layoutParams as LinearLayout.LayoutParams
        params.height = height
        funsLayout.layoutParams = params
    }

    private fun updateSwitchVoiceIcon() {
        // A visible voice button means voice mode, so the switch shows the keyboard icon for going
        // back to text.
        if (voiceBtn.isShown)
            swtichVoiceBtn.imageResource = R.drawable.btn_voice_or_text_keyboard
        else
            swtichVoiceBtn.imageResource = R.drawable.btn_voice_or_text
    }

    private fun initEmojiLayout() {
        val emoticonView = LayoutInflater.from(context).inflate(R.layout.emoji_layout, null, false)
        val emojiViewPager = emoticonView.findViewById(R.id.emojiViewPager) as EmojiViewPager
        val circleIndicator = emoticonView.findViewById(R.id.circleIndicator) as CircleIndicator
        circleIndicator.setViewPager(emojiViewPager)
        emojiViewPager.setAddEmojiEvent { emojiStr -> chatEdit.append(emojiStr) }
        // Example: text "hi[smile]" with the cursor at 9 ends in "]", lastIndexOf("[", 8) is 2, so
        // 2..9 is deleted, leaving "hi". With no "[" before it, only the "]" goes; with the cursor
        // at 0 nothing is deleted.
        emojiViewPager.setDeleteEmojiEvent {
            // 光标前为"]"时删除整个表情，否则删除一个字符
            if (!TextUtils.isEmpty(chatEdit.text)) {
                val selectionStart = chatEdit.selectionStart
                val s = chatEdit.text.toString()
                if (selectionStart > 0) {
                    val s1 = s.substring(selectionStart - 1, selectionStart)
                    if ("]" == s1) {
                        val b = s.lastIndexOf("[", selectionStart - 1)
                        chatEdit.text.delete(if (b >= 0) b else selectionStart - 1, selectionStart)
                    } else
                        chatEdit.text.delete(selectionStart - 1, selectionStart)
                }
            }
        }
        // Keys must not be 0, since FuncLayout uses 0 for no panel.
        funsLayout.addFuncView(FACE_FUNC_KEY, emoticonView)
        funsLayout.addFuncView(MULTIMEDIA_FUNC_KEY, funsGridView)
    }

    private fun initClickListeners() {
        swtichVoiceBtn.onClick {
            // A visible text frame means text mode; entering voice mode needs RECORD_AUDIO, and a
            // refusal only shows a toast.
            if (inputFrameLayout.isShown)
                PermissionRequester.getInstance(context).request(arrayOf(Manifest.permission.RECORD_AUDIO)).subscribe { granted ->
                    if (granted) {
                        swtichVoiceBtn.imageResource = R.drawable.btn_voice_or_text_keyboard // 软件可编辑的情况 ，点击后显示语音
                        showVoiceMode()
                    } else
                        Toast.makeText(context, "请到设置中授于录音权限", Toast.LENGTH_SHORT).show()
                }
            else { // 非软件可编辑界面
                // Back from voice mode, the text frame returns and the keyboard is opened on the
                // edit field.
                showTextMode()
                swtichVoiceBtn.imageResource = R.drawable.btn_voice_or_text
                ChatUiUtils.showKeyboard(chatEdit);
            }
        }
        faceBtn.onClick { showFuncLayout(FACE_FUNC_KEY) }
        multimediaBtn.onClick { showFuncLayout(MULTIMEDIA_FUNC_KEY) }
    }

    private fun initInputListeners() {
        chatEdit.setOnBackKeyClickListener(this)
        // Returning false lets the normal touch handling go on, so the field still takes focus and
        // the cursor.
        chatEdit.setOnTouchListener { v, _ ->
            if (!chatEdit.isFocused) {
                chatEdit.isFocusable = true
                chatEdit.isFocusableInTouchMode = true
            }
            false
        }
        chatEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Non-empty text replaces the multimedia button with the send button; empty text
                // swaps them back.
                if (!TextUtils.isEmpty(s)) {
                    sendBtn.visibility = View.VISIBLE
                    multimediaBtn.visibility = View.GONE
                    sendBtn.backgroundResource = R.drawable.btn_send_bg
                } else {
                    multimediaBtn.visibility = View.VISIBLE
                    sendBtn.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Sets the current key to 0 and collapses the container, besides closing the keyboard.
     */
    fun hideFuncLayout() {
        ChatUiUtils.hideKeyboard(context)
        funsLayout.hideAllFuncs()
        faceBtn.imageResource = R.drawable.icon_face_nomal
    }

    private fun showVoiceMode() {
        inputFrameLayout.visibility = View.GONE
        voiceBtn.visibility = View.VISIBLE
        hideFuncLayout()
    }

    private fun showTextMode() {
        inputFrameLayout.visibility = View.VISIBLE
        voiceBtn.visibility = View.GONE
    }

    private fun showFuncLayout(key: Int) {
        // Text mode comes first so the edit field is visible above the panel and can take the
        // keyboard.
        showTextMode()
        funsLayout.toggleFunc(key, isSoftKeyboardPop(), chatEdit)
    }

    companion object {

        @JvmField val FACE_FUNC_KEY       = 1
        @JvmField val MULTIMEDIA_FUNC_KEY = 2
    }
}
