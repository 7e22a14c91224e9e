/*
 * Builds a chat input bar from an inflated layout: an edit text, a send button, a face button and
 * a FuncLayout that holds one emoji panel under EMOJI_FUNC_KEY. Construction inflates the layout,
 * then wires the face button to toggle that panel, wires the edit text's back-key and touch
 * handling, and fills the panel with an emoji pager whose add and delete events edit the text. The
 * overridden AutoHeightLayout keyboard callbacks keep the panel's height and the face icon in step
 * with the soft keyboard, and call onScrollToBottom. Back presses close an open panel before they
 * reach super.
 */
package com.pritevik.amigochat.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import com.pritevik.amigochat.R
import com.pritevik.amigochat.emoji.ChatUiUtils
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.onClick

@SuppressLint("ClickableViewAccessibility")
class OnlyEmojiKeyBoardLayout(c: Context, attrs: AttributeSet) : AutoHeightLayout(c, attrs),
        EmoticonsEditText.OnBackKeyClickListener, FuncLayout.OnFuncChangeListener {

    companion object {
        const val EMOJI_FUNC_KEY: Int = 1
    }

    override fun onKeyboardHeightChanged(h: Int) {
        findViewById<FuncLayout>(R.id.funsLayout).mHeight = h
    }

    override fun onFuncChanged(key: Int) {
        // Any other key, including the 0 passed from onKeyboardShown, shows the normal face icon.
        if (EMOJI_FUNC_KEY == key) {
            findViewById<ImageView>(R.id.faceBtn).imageResource = R.drawable.icon_face_pop
        } else {
            findViewById<ImageView>(R.id.faceBtn).imageResource = R.drawable.icon_face_nomal
        }
    }

    // set when the panel was already closed, so the following back key event is consumed
    private var hasCleanKeyEvent = false

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        when (event.keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Swallows exactly one back event after onBackKeyClick closed the panel, then
                // clears the flag so later back presses pass through.
                if (hasCleanKeyEvent) {
                    hasCleanKeyEvent = false
                    return true
                } else if (findViewById<FuncLayout>(R.id.funsLayout).isShown) {
                    hideFuncLayout()
                    return true
                }
                return super.dispatchKeyEvent(event)
            }

            else -> return super.dispatchKeyEvent(event)

        }
    }

    override fun onBackKeyClick() {
        // Only an open panel arms the flag; otherwise the edit text's back press changes nothing
        // here.
        if (findViewById<FuncLayout>(R.id.funsLayout).isShown()) {
            hasCleanKeyEvent = true
            hideFuncLayout()
        }
    }

    override fun onKeyboardShown(h: Int) {
        super.onKeyboardShown(h)
        // On keyboard show, the panel is marked visible, key 0 resets the face icon to normal, and
        // then the host is asked to scroll.
        findViewById<FuncLayout>(R.id.funsLayout).setMVisibility(true)
        onFuncChanged(0)
        onScrollToBottom()
    }

    override fun onKeyboardHidden() {
        super.onKeyboardHidden()
        // If no function is showing, the keyboard closing also closes the panel; otherwise the
        // icon follows the function still open, so EMOJI_FUNC_KEY gives the pop icon.
        if (findViewById<FuncLayout>(R.id.funsLayout).isFuncHidden()) {
            hideFuncLayout()
        } else {
            onFuncChanged(findViewById<FuncLayout>(R.id.funsLayout).mCurrentFuncKey)
        }
        onScrollToBottom()
    }

    fun setFuncsViewHeight(h: Int) {
        (findViewById<FuncLayout>(R.id.funsLayout).layoutParams as LinearLayout.LayoutParams).apply {
            height = h
        }.let {
            findViewById<FuncLayout>(R.id.funsLayout).layoutParams = it
        }
    }

    /**
     * Resolved on first use, which is bindEdit during init after inflation; a lookup before
     * inflation would find no view and fail the cast.
     */
    val chatEdit: EmoticonsEditText by lazy {
        findViewById<View>(R.id.chatEdit) as EmoticonsEditText
    }

    val sendBtn: Button by lazy {
        findViewById<View>(R.id.sendBtn) as Button
    }

    /**
     * Host hook run after every keyboard show or hide; a no-op until set.
     */
    var onScrollToBottom: () -> Unit = {}

    private fun bindFaceBtn(): Unit {
        findViewById<ImageView>(R.id.faceBtn).onClick {
            showFuncLayout(EMOJI_FUNC_KEY)
        }
    }

    private fun bindEdit(): Unit {
        chatEdit.setOnBackKeyClickListener(this)
        // A touch on an unfocused edit text makes it focusable again; returning false still lets
        // the edit text handle the touch itself.
        chatEdit.setOnTouchListener(View.OnTouchListener { _, _ ->
            if (!chatEdit.isFocused()) {
                chatEdit.setFocusable(true)
                chatEdit.setFocusableInTouchMode(true)
            }
            false
        })
    }

    private fun createEmojiPanel() {
        val emojiLayout = LayoutInflater.from(context)
                .inflate(R.layout.emoji_layout, null, false)
        val emojiViewPager = emojiLayout.findViewById<View>(R.id.emojiViewPager) as EmojiViewPager
        val circleIndicator = emojiLayout.findViewById<View>(R.id.circleIndicator) as CircleIndicator
        circleIndicator.setViewPager(emojiViewPager)
        // append adds the emoji at the end of the text, not at the cursor.
        emojiViewPager.setAddEmojiEvent({ emojiStr ->
            chatEdit.append(emojiStr)
        })
        emojiViewPager.setDeleteEmojiEvent({
            if (!TextUtils.isEmpty(chatEdit.getText())) {
                val selectionStart = chatEdit.getSelectionStart()
                val contentStr = chatEdit.getText().toString()
                if (selectionStart > 0) {
                    // The substring runs to the end of the text, so it equals "]" only when the
                    // cursor follows a final "]". Example: "ok[a]" with the cursor at 5 gives "]",
                    // lastIndexOf("[") is 2 and delete(2, 5) leaves "ok"; with the cursor at 3 the
                    // substring is "[a]", so only the "[" at index 2 is deleted.
                    val imgInput = contentStr.substring(selectionStart - 1)
                    if ("]" == imgInput) {
                        // a closing bracket ends an emoji tag: remove back to its opening bracket
                        val imgStart = contentStr.lastIndexOf("[")
                        chatEdit.getText().delete(if (imgStart >= 0) imgStart else selectionStart - 1, selectionStart)
                    } else {
                        chatEdit.getText().delete(selectionStart - 1, selectionStart)
                    }
                }
            }
        })
        findViewById<FuncLayout>(R.id.funsLayout)
                .addFuncView(EMOJI_FUNC_KEY, emojiLayout)
    }

    init {
        // Inflation must come first, because the button bindings, chatEdit and the panel all look
        // up views in this layout.
        LayoutInflater.from(c).inflate(R.layout.fragment_only_emoji_keyboard, this)
        bindFaceBtn()
        bindEdit()
        createEmojiPanel()
    }

    private fun showFuncLayout(funcKey: Int) {
        // Tells FuncLayout which function to toggle, whether the soft keyboard is currently up,
        // and which edit text is involved.
        findViewById<FuncLayout>(R.id.funsLayout).toggleFunc(funcKey, isSoftKeyboardPop(), chatEdit)
    }

    /**
     * Hides the soft keyboard, closes every panel function and resets the face icon, so neither
     * input area stays open.
     */
    fun hideFuncLayout() {
        ChatUiUtils.hideKeyboard(context)
        findViewById<FuncLayout>(R.id.funsLayout).hideAllFuncs()
        findViewById<ImageView>(R.id.faceBtn).imageResource = R.drawable.icon_face_nomal
    }


}
