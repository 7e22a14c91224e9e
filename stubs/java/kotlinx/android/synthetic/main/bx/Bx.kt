/*
 * Stand-in for the kotlinx.android.synthetic accessors of layout bx (the Kotlin Android
 * Extensions plugin is not served for this Kotlin): each view looked up by its id in the layout.
 */
package kotlinx.android.synthetic.main.bx

import android.app.Activity
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.SearchView
import android.widget.LinearLayout
import com.pritevik.student.online.R
import com.pritevik.student.views.xrecyclerview.XRecyclerView

val Activity.searchView: SearchView get() = findViewById(R.id.searchView)
val Activity.keysList: XRecyclerView get() = findViewById(R.id.keysList)
val Activity.searchResultLayout: LinearLayout get() = findViewById(R.id.searchResultLayout)
val Activity.searchTabLayout: TabLayout get() = findViewById(R.id.searchTabLayout)
val Activity.searchResultViewPager: ViewPager get() = findViewById(R.id.searchResultViewPager)
