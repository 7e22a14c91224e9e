package com.pritevik.student.ui.layout.detail

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.pritevik.student.AppResources
import com.pritevik.student.online.R
import com.pritevik.student.ui.BaseActivity

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.aa
import org.jetbrains.anko.editText
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.include
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.q
import org.jetbrains.anko.s
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textView
import org.jetbrains.anko.u
import org.jetbrains.anko.verticalLayout

class ContentLayout : AnkoComponent<BaseActivity> {


    companion object {
        /**
         * The ids below are fixed so other code can find these views with findViewById; each must
         * stay unique within this hierarchy.
         */
        const val id: Int = 153

        const val diaryTitleLabelId: Int = 48
        const val diaryDetailLabelId: Int = 49
        const val teacherNameLabelId: Int = 50
        const val teacherAvatarImageButtonId: Int = 52
        const val diaryTimeLabelId: Int = 54
    }

    override fun createView(ui: AnkoContext<BaseActivity>): View = with(ui) {

        verticalLayout {
            include<Toolbar>(R.layout.dv) {
                id = ContentLayout.id
                // The Toolbar's own title is cleared so it does not show next to the custom title
                // view set below.
                title = ""
                // The safe call means that if the included layout has no view with this id, the
                // title is simply not set and no error is raised.
                findViewById<TextView>(AppResources.ViewIds.toolbarTitleView)?.text = ui.ctx.resources.getString(R.string.d5)
            }
            scrollView {
                verticalLayout {
                    verticalLayout {
                        s.f(this, u.a(ui.ctx, 8))
                        aa.a(this, Color.WHITE)
                        textView(R.string.ff) {
                            aa.a(this, ContextCompat.getColor(ui.ctx, R.color.a_))
                            textSize = 14f
                            s.e(this, u.a(ui.ctx, 16))
                            s.f(this, u.a(ui.ctx, 8))
                        }
                        textView() {
                            id = teacherNameLabelId
                            // the View overload sets the background, not a text property
                            aa.b(this as View, R.drawable.e_)
                            aa.a(this, Color.WHITE)
                            textSize = 12f
                            s.g(this, u.a(ui.ctx, 8))
                        }.lparams { q.b(this, u.a(ui.ctx, 16)) }
                    }
                    verticalLayout {
                        aa.a(this, Color.WHITE)
                        textView {
                            id = diaryTitleLabelId
                            aa.a(this, Color.WHITE)
                            aa.b(this as View, R.drawable.e_)
                            textSize = 12f
                            s.e(this, u.a(ui.ctx, 16))
                            s.f(this, u.a(ui.ctx, 8))
                            // Gravity.TOP starts the text at the top edge; otherwise a multi-line
                            // label would start vertically centred.
                            gravity = Gravity.TOP
                        }.lparams {
                            q.a(this, u.a(ui.ctx, 16))
                            q.b(this, u.a(ui.ctx, 16))
                        }
                        linearLayout {
                            s.e(this, u.a(ui.ctx, 16))
                            s.d(this, u.a(ui.ctx, 16))
                            aa.a(this, Color.WHITE)
                            imageButton() {
                                id = teacherAvatarImageButtonId
                                aa.b(this, R.drawable.eg)
                                scaleType = ImageView.ScaleType.CENTER_CROP
                                setImageResource(R.mipmap.c7)
                            }.lparams(u.a(ui.ctx, 75), u.a(ui.ctx, 75)) {}
                            textView() {
                                id = diaryTimeLabelId
                                textSize = 12f
                                aa.a(this, ContextCompat.getColor(ui.ctx, R.color.a_))
                                setText(R.string.e5)
                            }.lparams {
                                leftMargin = u.a(ui.ctx, 8)
                                // This aligns the time label with the bottom of the avatar beside
                                // it in the row.
                                gravity = Gravity.BOTTOM
                            }
                        }.lparams(q.a()) {
                            q.a(this, u.a(ui.ctx, 8))
                        }
                    }.lparams(q.a()) {
                        topMargin = u.a(ui.ctx, 16)
                    }

                    // diaryDetailLabelId is put on an EditText, which extends TextView, so lookups
                    // by this id may cast to either type.
                    editText {
                        id = diaryDetailLabelId
                        aa.b(this, ContextCompat.getColor(ui.ctx, R.color.a_))
                        aa.a(this, ContextCompat.getColor(ui.ctx, R.color.bh))
                        aa.a(this as View, Color.WHITE)
                        textSize = 14f
                        aa.c(this, 10)
                        s.a(this, u.a(ui.ctx, 16))
                        // EditText centres its text vertically by default; TOP makes typing start
                        // at the first line.
                        gravity = Gravity.TOP
                        aa.d(this, R.string.e3)
                    }.lparams(q.a(), q.a()) {
                        topMargin = u.a(ui.ctx, 16)
                        weight = 1f
                    }
                }

            }.lparams(q.a(), q.a()) {
                // Weight 1 gives the scroll view the height left over after the toolbar.
                weight = 1f
            }

        }
    }
}
