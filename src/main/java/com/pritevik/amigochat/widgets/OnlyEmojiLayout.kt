/*
 * A variant of the emoji input bar that has only the face button and the FuncLayout, and works on
 * an EditText that the host assigns to contentEditText. Construction only inflates the layout and
 * clears the panel's background. Assigning contentEditText binds the face button and builds the
 * emoji panel, whose add and delete events edit that text. Keyboard callbacks and back-key
 * handling keep the panel and the face icon in step with the soft keyboard, and hasCleanKeyEvent
 * swallows one back event after onBackKeyClick.
 */
package com.pritevik.amigochat.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.pritevik.amigochat.R
import com.pritevik.amigochat.emoji.ChatUiUtils
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.onClick

@SuppressLint("ClickableViewAccessibility")
class OnlyEmojiLayout(c: Context, attrs: AttributeSet) : AutoHeightLayout(c, attrs),
        EmoticonsEditText.OnBackKeyClickListener, FuncLayout.OnFuncChangeListener {

    companion object {
        const val EMOJI_FUNC_KEY: Int = 1
    }

    override fun onKeyboardHeightChanged(h: Int) {
        findViewById<FuncLayout>(R.id.funsLayout).mHeight = h
    }

    override fun onFuncChanged(key: Int) {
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
                // Consumes the one back event that follows onBackKeyClick closing the panel,
                // then clears the flag.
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
        if (findViewById<FuncLayout>(R.id.funsLayout).isShown()) {
            hasCleanKeyEvent = true
            hideFuncLayout()
        }
    }

    override fun onKeyboardShown(h: Int) {
        super.onKeyboardShown(h)
        findViewById<FuncLayout>(R.id.funsLayout).setMVisibility(true)
        // Key 0 matches no function, so showing the keyboard resets the face icon to normal before
        // the host is asked to scroll.
        onFuncChanged(0)
        onScrollToBottom()
    }

    override fun onKeyboardHidden() {
        super.onKeyboardHidden()
        // If no function is showing, the keyboard closing also closes the panel; otherwise the
        // face icon follows the function still open.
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
     * Host hook run after each keyboard show or hide; a no-op until set.
     */
    var onScrollToBottom: () -> Unit = {}

    fun createEmojiPanel() {
        val emojiLayout = LayoutInflater.from(context)
                .inflate(R.layout.emoji_layout, null, false)
        val emojiViewPager = emojiLayout.findViewById<View>(R.id.emojiViewPager) as EmojiViewPager
        val circleIndicator = emojiLayout.findViewById<View>(R.id.circleIndicator) as CircleIndicator
        circleIndicator.setViewPager(emojiViewPager)
        // Appends at the end of the text; with no edit text assigned, the safe call does nothing.
        emojiViewPager.setAddEmojiEvent({ emojiStr ->
            contentEditText?.append(emojiStr)
        })
        emojiViewPager.setDeleteEmojiEvent({
            // TextUtils.isEmpty treats a null text as empty, so this block and the !! below run
            // only when an edit text is assigned.
            if (!TextUtils.isEmpty(contentEditText?.text)) {
                val selectionStart: Int? = contentEditText?.selectionStart
                val contentStr = contentEditText?.text.toString()
                if (selectionStart!! > 0) {
                    // Example: "hi[b]" with the cursor at 5 gives "]", lastIndexOf("[") is 2, and
                    // delete(2, 5) leaves "hi". Because the substring runs to the end of the text,
                    // a cursor in mid-text never takes the "]" branch.
                    val imgInput = contentStr.substring(selectionStart - 1)
                    if ("]" == imgInput) {
                        // a closing bracket ends an emoji tag: remove back to its opening bracket
                        val imgStart = contentStr.lastIndexOf("[")
                        contentEditText?.getText()?.delete(if (imgStart >= 0) imgStart else selectionStart - 1, selectionStart)
                    } else {
                        contentEditText?.getText()?.delete(selectionStart - 1, selectionStart)
                    }
                }
            }
        })
        findViewById<FuncLayout>(R.id.funsLayout)
                .addFuncView(EMOJI_FUNC_KEY, emojiLayout)
    }

    init {
        LayoutInflater.from(c).inflate(R.layout.fragment_only_emoji, this)
        // Resource 0 removes the panel's background drawable.
        findViewById<FuncLayout>(R.id.funsLayout).backgroundResource = 0
    }

    private fun bindFaceBtn(): Unit {
        findViewById<ImageView>(R.id.faceBtn).onClick {
            showFuncLayout(EMOJI_FUNC_KEY)
        }
    }

    /**
     * Setting this runs bindFaceBtn and createEmojiPanel, so the face button does nothing and the
     * panel stays empty until the first assignment. Each later assignment repeats both steps with
     * the new value.
     */
    var contentEditText: EditText? = null
        set(value) {
            field = value
            bindFaceBtn()
            createEmojiPanel()
        }


    private fun showFuncLayout(funcKey: Int) {
        // Needs contentEditText assigned; it goes to FuncLayout along with whether the soft
        // keyboard is up.
        findViewById<FuncLayout>(R.id.funsLayout).toggleFunc(funcKey, isSoftKeyboardPop(), contentEditText!!)
    }

    fun hideFuncLayout() {
        // Closes the keyboard and every panel function together and resets the face icon.
        ChatUiUtils.hideKeyboard(context)
        findViewById<FuncLayout>(R.id.funsLayout).hideAllFuncs()
        findViewById<ImageView>(R.id.faceBtn).imageResource = R.drawable.icon_face_nomal
    }


}
