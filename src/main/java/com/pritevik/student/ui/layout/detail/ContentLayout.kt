/*
 * Builds, in code and without XML, a detail screen for an activity that extends BaseActivity. A
 * toolbar sits on top and a scrolling area fills the rest. That area holds a white header block
 * with two labels, a block with a title label and a row of avatar button plus time label, and a
 * ten-line text editor. The views that callers fill in at runtime get fixed ids from the companion
 * object. Nothing here sets their content beyond static resources.
 */
package com.pritevik.student.ui.layout.detail

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.pritevik.student.online.R
import com.pritevik.student.ui.BaseActivity

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.dip
import org.jetbrains.anko.editText
import org.jetbrains.anko.hintResource
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.include
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.lines
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding

class ContentLayout : AnkoComponent<BaseActivity> {


    /**
     * Public constants, so code outside this class can find these views by id once createView has
     * run.
     */
    companion object {
        const val id: Int = 153

        const val diaryTitleLabelId: Int = 48
        const val diaryDetailLabelId: Int = 49
        const val teacherNameLabelId: Int = 50
        const val teacherAvatarImageButtonId: Int = 52
        const val diaryTimeLabelId: Int = 54
    }

    /**
     * Returns the root vertical layout. Anko adds each nested builder call as a child of the
     * enclosing layout, in the order written.
     */
    override fun createView(ui: AnkoContext<BaseActivity>): View = with(ui) {

        verticalLayout {
            // Inflates R.layout.dv and casts it to Toolbar, so that layout's root must be a
            // Toolbar for this block to run.
            include<Toolbar>(R.layout.dv) {
                id = ContentLayout.id
                // Clears the toolbar's own title, so only the custom title view below shows text.
                title = ""
                // The safe call skips setting the text if the inflated layout has no
                // toolbarTitleView.
                findViewById<TextView>(R.id.toolbarTitleView)?.text = ui.ctx.resources.getString(R.string.d5)
            }
            // Weight 1 with matchParent lets the scroll area take all height left under the
            // toolbar in the outer vertical layout.
            scrollView {
                // A ScrollView accepts only one direct child, so every section is wrapped in this
                // single vertical layout.
                verticalLayout {
                    verticalLayout {
                        // dip converts dp to pixels for the device, e.g. 8 dp at density 2.0 gives
                        // 16 px.
                        verticalPadding = ui.ctx.dip(8)
                        backgroundColor = Color.WHITE
                        textView(R.string.ff) {
                            textColor = ContextCompat.getColor(ui.ctx, R.color.a_)
                            textSize = 14f
                            horizontalPadding = ui.ctx.dip(16)
                            verticalPadding = ui.ctx.dip(8)
                        }
                        textView() {
                            id = teacherNameLabelId
                            backgroundResource = R.drawable.e_
                            textColor = Color.WHITE
                            textSize = 12f
                            padding = ui.ctx.dip(8)
                        }.lparams { verticalMargin = ui.ctx.dip(16) }
                    }
                    verticalLayout {
                        backgroundColor = Color.WHITE
                        textView {
                            id = diaryTitleLabelId
                            textColor = Color.WHITE
                            backgroundResource = R.drawable.e_
                            textSize = 12f
                            horizontalPadding = ui.ctx.dip(16)
                            verticalPadding = ui.ctx.dip(8)
                            gravity = Gravity.TOP
                        }.lparams {
                            horizontalMargin = ui.ctx.dip(16)
                            verticalMargin = ui.ctx.dip(16)
                        }
                        linearLayout {
                            horizontalPadding = ui.ctx.dip(16)
                            bottomPadding = ui.ctx.dip(16)
                            backgroundColor = Color.WHITE
                            imageButton() {
                                id = teacherAvatarImageButtonId
                                backgroundResource = R.drawable.eg
                                scaleType = ImageView.ScaleType.CENTER_CROP
                                setImageResource(R.mipmap.c7)
                            }.lparams(ui.ctx.dip(75), ui.ctx.dip(75)) {}
                            textView() {
                                id = diaryTimeLabelId
                                textSize = 12f
                                textColor = ContextCompat.getColor(ui.ctx, R.color.a_)
                                setText(R.string.e5)
                            }.lparams {
                                leftMargin = ui.ctx.dip(8)
                                // Layout gravity BOTTOM aligns the time label with the lower part
                                // of the row beside the avatar.
                                gravity = Gravity.BOTTOM
                            }
                        }.lparams(matchParent) {
                            horizontalMargin = ui.ctx.dip(8)
                        }
                    }.lparams(matchParent) {
                        topMargin = ui.ctx.dip(16)
                    }

                    editText {
                        id = diaryDetailLabelId
                        hintTextColor = ContextCompat.getColor(ui.ctx, R.color.a_)
                        textColor = ContextCompat.getColor(ui.ctx, R.color.bh)
                        backgroundColor = Color.WHITE
                        textSize = 14f
                        // A fixed line count makes the editor ten lines tall whether it is empty
                        // or full.
                        lines = 10
                        leftPadding = ui.ctx.dip(16)
                        gravity = Gravity.TOP
                        hintResource = R.string.e3
                    }.lparams(matchParent, matchParent) {
                        topMargin = ui.ctx.dip(16)
                        weight = 1f
                    }
                }

            }.lparams(matchParent, matchParent) {
                weight = 1f
            }

        }
    }
}
