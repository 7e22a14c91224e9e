/*
 * Pager base class that copies an item list and wraps it in a LoopPagerAdapter, passing itself as
 * the adapter's PagerCallbacks.
 */
package com.pritevik.student.views.autoscroll

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

abstract class AutoScrollableView<T> : AutoScrollViewPager, PagerCallbacks {

    private val items = ArrayList<T>()

    private var adapter: LoopPagerAdapter<T>? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)


    /**
     * A null or empty list is ignored, keeping the previous items and adapter; any other list
     * replaces the items and installs a new adapter.
     */
    fun setItemList(list: List<T>?) {
        if (list != null && !list.isEmpty()) {
            items.clear()
            items.addAll(list)
            adapter = LoopPagerAdapter(items, this)
            setAdapter(adapter)
        }
    }

    /**
     * Returns the live backing list, not a copy.
     */
    fun getItemList(): List<T> {
        return items
    }

    /**
     * Maps a virtual position onto the list by modulo; with 4 items, position 40002 gives item 2.
     * The list must be non-empty.
     */
    fun getItem(position: Int): T {
        return getItemList()[position % items.size]
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    open fun getCount(): Int {
        return 0
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {

    }

    companion object {

        private val TAG = "AutoScrollableView"
    }

}
