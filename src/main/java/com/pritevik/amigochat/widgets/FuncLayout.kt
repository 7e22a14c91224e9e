/*
 * Holds several panel views, each registered by an integer key, and shows at most one at a time.
 * mCurrentFuncKey records the visible panel, with 0 meaning none. setMVisibility sizes the
 * container to mHeight or 0 and tells the height listeners; showFunc also reports the new key to
 * onFuncChangeListener. mHeight needs to be set first, or a shown panel gets height 0.
 */
package com.pritevik.amigochat.widgets

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import com.pritevik.amigochat.R
import com.pritevik.amigochat.emoji.ChatUiUtils
import org.jetbrains.anko.backgroundResource

class FuncLayout(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * Maps each key to its panel view; iteration uses SparseArray index order.
     */
    private val funcViews = SparseArray<View>()
    private val heightListeners = ArrayList<OnHeightChangeListener>()
    var mHeight = 0
    var mCurrentFuncKey = 0
    var onFuncChangeListener: OnFuncChangeListener? = null

    init {
        this.orientation = LinearLayout.HORIZONTAL
        backgroundResource = R.drawable.top_store_rect
    }

    /**
     * Every panel fills the container and starts hidden until showFunc picks it.
     */
    fun addFuncView(key: Int, view: View) { funcViews.put(key, view);  addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); view.visibility = View.GONE }
    fun hideAllFuncs() {
        var i = 0
        while (i < funcViews.size()) {
            val key = funcViews.keyAt(i)
            funcViews[key].visibility = View.GONE
            i++
        }
        mCurrentFuncKey = 0
        setMVisibility(false)
    }
    fun showFunc(key: Int) {
        // An unregistered key changes nothing and fires no listener.
        if (funcViews[key] != null) {
            for (i in 0 until funcViews.size()) {
                val k = funcViews.keyAt(i)
                if (k == key)
                    funcViews[k].visibility = View.VISIBLE
                else
                    funcViews[k].visibility = View.GONE
            }
            mCurrentFuncKey = key
            setMVisibility(true)
            onFuncChangeListener?.onFuncChanged(mCurrentFuncKey)
        }
    }

    fun isFuncHidden(): Boolean {
        return mCurrentFuncKey == 0
    }

    /**
     * 切换功能布局
     */
    fun toggleFunc(key: Int, isSoftkeyboardShown: Boolean, editText: EditText) {
        // Pressing the open panel's key again only swaps it with the keyboard: with the keyboard
        // up it is hidden, otherwise it is shown on editText, and mCurrentFuncKey keeps its value.
        if (mCurrentFuncKey == key) { //去除当前功能
            if (isSoftkeyboardShown)
                ChatUiUtils.hideKeyboard(context)
            else
                ChatUiUtils.showKeyboard(editText)
        } else { //当前有其他功能
            // The keyboard is dismissed before the new panel is shown, so both never take the
            // space together.
            if (isSoftkeyboardShown)
                ChatUiUtils.hideKeyboard(context)
            showFunc(key)
        }
    }

    fun setMVisibility(visibility: Boolean) {
        // Requires a LinearLayout parent, and the edited params are set back so the height change
        // is applied.
        val params = layoutParams as LinearLayout.LayoutParams
        if (visibility) {
            this.visibility = View.VISIBLE
            params.height = mHeight
            for (l in heightListeners)
                l.onFuncShown(mHeight)
        } else {
            this.visibility = View.GONE
            params.height = 0
            for (l in heightListeners)
                l.onFuncHidden()
        }
        layoutParams = params
    }

    interface OnFuncChangeListener {
        fun onFuncChanged(key: Int)
    }

    interface OnHeightChangeListener {
        fun onFuncShown(height: Int)
        fun onFuncHidden()
    }
}
