// Stand-in for Anko (org.jetbrains.anko, not served by any registry): the view DSL. Each function
// makes a view for the parent's context, runs the block on it, then adds it to the parent.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import org.jetbrains.anko.internals.AnkoInternals

object `$$Anko$Factories$Sdk23View` {
    val EDIT_TEXT = { ctx: Context -> EditText(ctx) }
    val TEXT_VIEW = { ctx: Context -> TextView(ctx) }
}

object `$$Anko$Factories$Sdk23ViewGroup` {
    val LINEAR_LAYOUT = { ctx: Context -> _LinearLayout(ctx) }
}

open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: LinearLayout.LayoutParams.() -> Unit = {}): T {
        this.layoutParams = LinearLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

open class _RelativeLayout(ctx: Context) : RelativeLayout(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent, init: RelativeLayout.LayoutParams.() -> Unit = {}): T {
        this.layoutParams = RelativeLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

fun RelativeLayout.LayoutParams.alignParentRight() = addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

fun RelativeLayout.LayoutParams.rightOf(id: Int) = addRule(RelativeLayout.RIGHT_OF, id)

fun RelativeLayout.LayoutParams.leftOf(id: Int) = addRule(RelativeLayout.LEFT_OF, id)

fun RelativeLayout.LayoutParams.below(id: Int) = addRule(RelativeLayout.BELOW, id)

/**
 * Unlike Anko's ankoView, this takes no theme argument, so the factory always gets the parent's
 * own context and never a themed wrapper.
 */
inline fun <T : View> ViewManager.ankoView(factory: (Context) -> T, init: T.() -> Unit): T {
    val view = factory(AnkoInternals.getContext(this))
    view.init()
    AnkoInternals.addView(this, view)
    return view
}

inline fun ViewManager.verticalLayout(init: _LinearLayout.() -> Unit): LinearLayout =
        ankoView({ _LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }, init)

inline fun ViewManager.linearLayout(init: _LinearLayout.() -> Unit): LinearLayout =
        ankoView(`$$Anko$Factories$Sdk23ViewGroup`.LINEAR_LAYOUT, init)

inline fun ViewManager.relativeLayout(init: _RelativeLayout.() -> Unit): RelativeLayout = ankoView(::_RelativeLayout, init)

inline fun ViewManager.scrollView(init: ScrollView.() -> Unit): ScrollView = ankoView(::ScrollView, init)

inline fun ViewManager.textView(init: TextView.() -> Unit): TextView = ankoView(`$$Anko$Factories$Sdk23View`.TEXT_VIEW, init)

/**
 * Here the text is set before init runs, so a setText inside init wins; Anko runs init first, so
 * there the argument wins.
 */
inline fun ViewManager.textView(text: Int, init: TextView.() -> Unit): TextView = textView {
    setText(text)
    init()
}

inline fun ViewManager.editText(init: EditText.() -> Unit): EditText = ankoView(`$$Anko$Factories$Sdk23View`.EDIT_TEXT, init)

inline fun ViewManager.imageView(init: ImageView.() -> Unit): ImageView = ankoView(::ImageView, init)

inline fun ViewManager.imageButton(init: ImageButton.() -> Unit): ImageButton = ankoView(::ImageButton, init)

/**
 * As in textView above, the text goes in before init, the reverse of Anko.
 */
inline fun ViewManager.button(text: Int, init: Button.() -> Unit): Button = ankoView(::Button) {
    setText(text)
    init()
}

inline fun ViewManager.view(init: View.() -> Unit): View = ankoView(::View, init)

/** Inflates [layoutId] without a parent, then adds it like the other views. */
@Suppress("UNCHECKED_CAST")
inline fun <T : View> ViewManager.include(layoutId: Int, init: T.() -> Unit): T =
        ankoView({ LayoutInflater.from(it).inflate(layoutId, null) as T }, init)

inline fun <reified T : View> View.find(id: Int): T = findViewById<View>(id) as T

inline fun <reified T : View> Activity.find(id: Int): T = findViewById<View>(id) as T
