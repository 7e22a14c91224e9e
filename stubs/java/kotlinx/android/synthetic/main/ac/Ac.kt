/*
 * Stand-in for the kotlinx.android.synthetic accessors of layout ac (the Kotlin Android
 * Extensions plugin is not served for this Kotlin): each view looked up by its id.
 */
package kotlinx.android.synthetic.main.ac

import android.app.Activity
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import android.widget.TextView
import com.pritevik.student.online.R

val Activity.bannerLineView: ImageView get() = findViewById(R.id.bannerLineView)
val Activity.cityView: TextView get() = findViewById(R.id.cityView)
val Activity.headLineView: ImageView get() = findViewById(R.id.headLineView)
val Activity.schoolView: TextView get() = findViewById(R.id.schoolView)
val Activity.sexView: TextView get() = findViewById(R.id.sexView)
val Activity.singleView: TextView get() = findViewById(R.id.singleView)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.unameView: TextView get() = findViewById(R.id.unameView)
