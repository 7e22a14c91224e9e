/*
 * Stand-in for the kotlinx.android.synthetic accessors of layout ak (the Kotlin Android
 * Extensions plugin is not served for this Kotlin): each view looked up by its id.
 */
package kotlinx.android.synthetic.main.ak

import android.app.Activity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pritevik.student.online.R

/**
 * Each access calls findViewById anew, whereas the plugin's accessors cache each view per activity
 * after its first lookup.
 */
val Activity.bannerImage: ImageView get() = findViewById(R.id.bannerImage)
val Activity.bottomButtons: LinearLayout get() = findViewById(R.id.bottomButtons)
val Activity.content: LinearLayout get() = findViewById(R.id.content)
val Activity.descView: TextView get() = findViewById(R.id.descView)
val Activity.dynamicCountView: TextView get() = findViewById(R.id.dynamicCountView)
val Activity.followBtn: Button get() = findViewById(R.id.followBtn)
val Activity.followCountView: TextView get() = findViewById(R.id.followCountView)
val Activity.followerCountView: TextView get() = findViewById(R.id.followerCountView)
val Activity.headImage: ImageView get() = findViewById(R.id.headImage)
val Activity.leftButton: TextView get() = findViewById(R.id.leftButton)
val Activity.line1: View get() = findViewById(R.id.line1)
val Activity.locationInfoView: TextView get() = findViewById(R.id.locationInfoView)
val Activity.modifyInforRightMenu: TextView get() = findViewById(R.id.modifyInforRightMenu)
val Activity.photoCountView: TextView get() = findViewById(R.id.photoCountView)
val Activity.photoFourView: LinearLayout get() = findViewById(R.id.photoFourView)
val Activity.postCountView: TextView get() = findViewById(R.id.postCountView)
val Activity.postTitleView: TextView get() = findViewById(R.id.postTitleView)
val Activity.refreshLayout: SwipeRefreshLayout get() = findViewById(R.id.refreshLayout)
val Activity.remarkView: TextView get() = findViewById(R.id.remarkView)
val Activity.sexImage: ImageView get() = findViewById(R.id.sexImage)
val Activity.studyLogFirstView: TextView get() = findViewById(R.id.studyLogFirstView)
val Activity.talkBtn: Button get() = findViewById(R.id.talkBtn)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.toolbarRightMenu: TextView get() = findViewById(R.id.toolbarRightMenu)
val Activity.topicCountView: TextView get() = findViewById(R.id.topicCountView)
val Activity.topicTitleView: TextView get() = findViewById(R.id.topicTitleView)
val Activity.unameView: TextView get() = findViewById(R.id.unameView)
val Activity.userNumberView: TextView get() = findViewById(R.id.userNumberView)
val Activity.userSettingLayout: LinearLayout get() = findViewById(R.id.userSettingLayout)
