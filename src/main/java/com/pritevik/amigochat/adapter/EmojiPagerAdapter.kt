/*
 * Pages a ViewPager through views built beforehand. Each page's view is added to the container
 * when it is shown and removed when it is dropped. The view itself is the page key, so
 * isViewFromObject compares by identity.
 */
package com.pritevik.amigochat.adapter

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

class EmojiPagerAdapter(private val pageViews: List<View>) : PagerAdapter() {

    override fun getCount(): Int {
        return pageViews.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(pageViews[position])
        return pageViews[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
