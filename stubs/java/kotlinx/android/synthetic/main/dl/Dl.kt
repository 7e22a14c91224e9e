/*
 * Stand-in for the kotlinx.android.synthetic accessors of layout dl (the Kotlin Android
 * Extensions plugin is not served for this Kotlin): each view looked up by its id.
 */
package kotlinx.android.synthetic.main.dl

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.ProgressBar
import android.widget.TextView
import com.pritevik.student.online.R
import com.pritevik.student.views.FancyIndexer

val Activity.fancyIndexer: FancyIndexer get() = findViewById(R.id.fancyIndexer)
val Activity.progressbar: ProgressBar get() = findViewById(R.id.progressbar)
val Activity.schoolList: RecyclerView get() = findViewById(R.id.schoolList)
val Activity.searchSchoolList: RecyclerView get() = findViewById(R.id.searchSchoolList)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.toolbarTitleView: TextView get() = findViewById(R.id.toolbarTitleView)
