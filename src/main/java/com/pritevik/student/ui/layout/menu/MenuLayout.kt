/*
 * Builds a vertical screen in code with Anko. From top to bottom it stacks an included toolbar, a
 * header label, two white rows with left and right compound drawables and a 1-pixel divider
 * between them, then a centred button. The four constants give the toolbar, the rows and the
 * button fixed ids, so the hosting BaseActivity can look them up after createView returns. The
 * rows' text and the click handlers are set elsewhere.
 */
package com.pritevik.student.ui.layout.menu

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.pritevik.student.online.R
import com.pritevik.student.ui.BaseActivity
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.button
import org.jetbrains.anko.dip
import org.jetbrains.anko.include
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view

class MenuLayout : AnkoComponent<BaseActivity> {

    companion object {
        /**
         * These ids are assigned by hand, and lookups only work if no other view in the same
         * hierarchy reuses 256 to 259.
         */
        const val TOOLBAR_ID: Int = 256
        const val ITEM_ONE_ID: Int = 257
        const val ITEM_TWO_ID: Int = 258
        const val BUTTON_ID:Int=259
    }


    override fun createView(ui: AnkoContext<BaseActivity>): View {
        return with(ui) {
            verticalLayout {
                backgroundColor = ContextCompat.getColor(ui.ctx, R.color.bt)

                // The included toolbar layout must contain R.id.toolbarTitleView; otherwise
                // findViewById returns null and setting the title throws.
                include<Toolbar>(R.layout.dv) {
                    id = TOOLBAR_ID
                    findViewById<TextView>(R.id.toolbarTitleView).textResource = R.string.eq
                }

                // The header label has no id, so it stays static.
                textView(R.string.d8) {
                    textColor = ContextCompat.getColor(ui.ctx, R.color.bh)
                    textSize = 14f
                    // dip converts dp to pixels for the current density, so at density 2.0, 8dp
                    // becomes 16px.
                    leftPadding = ui.ctx.dip(8)
                    rightPadding = ui.ctx.dip(16)
                }
                textView {
                    id = ITEM_ONE_ID
                    backgroundColor = Color.WHITE
                    // Both rows use R.drawable.al on the right and differ only in the left
                    // drawable.
                    setCompoundDrawablesWithIntrinsicBounds(R.drawable.h,0,R.drawable.al,0)
                    leftPadding = ui.ctx.dip(8)
                    rightPadding = ui.ctx.dip(16)
                    // This centres the text vertically between the compound drawables.
                    gravity = Gravity.CENTER_VERTICAL
                    compoundDrawablePadding = ui.ctx.dip(8)
                }.lparams(matchParent)

                // divider, height in raw pixels
                view {
                    // The divider spans the full width at a height of 1 pixel, whatever the
                    // density.
                    backgroundResource = R.drawable.db
                }.lparams(matchParent, 1)

                textView {
                    id = ITEM_TWO_ID
                    backgroundColor = Color.WHITE
                    setCompoundDrawablesWithIntrinsicBounds(R.drawable.am,0,R.drawable.al,0)
                    leftPadding = ui.ctx.dip(8)
                    rightPadding = ui.ctx.dip(16)
                    gravity = Gravity.CENTER_VERTICAL
                    compoundDrawablePadding = ui.ctx.dip(8)
                }.lparams(matchParent)


                // Text comes from R.string.b3, with 32dp of padding on the left against 8dp on the
                // right.
                button(R.string.b3){
                    id = BUTTON_ID
                    backgroundResource = R.drawable.er
                    leftPadding = ui.ctx.dip(32)
                    rightPadding =ui.ctx.dip(8)
                    textColor = Color.WHITE
                }.lparams(){
                    // lparams() with no arguments wraps the content, so the button is centred
                    // horizontally rather than stretched across the width.
                    gravity= Gravity.CENTER_HORIZONTAL
                    // The 32dp top margin sets the button apart from the second row.
                    topMargin=ui.ctx.dip(32)
                }

            }
        }
    }

}
