/*
 * Stand-in for the kotlinx.android.synthetic accessors of layout fragment_user_profile (the Kotlin Android
 * Extensions plugin is not served for this Kotlin): each view looked up by its id.
 */
package kotlinx.android.synthetic.main.fragment_user_profile

import android.support.v4.app.Fragment
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pritevik.student.online.R

/**
 * Throws while the fragment has no view, where the plugin's accessors give null; each access also
 * looks the view up anew, uncached.
 */
val Fragment.dynamicCountView: TextView get() = view!!.findViewById(R.id.dynamicCountView)
val Fragment.followCountView: TextView get() = view!!.findViewById(R.id.followCountView)
val Fragment.followerCountView: TextView get() = view!!.findViewById(R.id.followerCountView)
val Fragment.goldCountView: TextView get() = view!!.findViewById(R.id.goldCountView)
val Fragment.headImage: ImageView get() = view!!.findViewById(R.id.headImage)
val Fragment.modifyUserInfoView: TextView get() = view!!.findViewById(R.id.modifyUserInfoView)
val Fragment.photoFourView: LinearLayout get() = view!!.findViewById(R.id.photoFourView)
val Fragment.postTitleView: TextView get() = view!!.findViewById(R.id.postTitleView)
val Fragment.settingPart: TextView get() = view!!.findViewById(R.id.settingPart)
val Fragment.sexImage: ImageView get() = view!!.findViewById(R.id.sexImage)
val Fragment.topicTitleView: TextView get() = view!!.findViewById(R.id.topicTitleView)
val Fragment.unameView: TextView get() = view!!.findViewById(R.id.unameView)
val Fragment.userInforView: LinearLayout get() = view!!.findViewById(R.id.userInforView)
