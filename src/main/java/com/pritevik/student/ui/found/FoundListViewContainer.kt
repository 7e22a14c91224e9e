/*
 * Shows the found-topics screen as swipeable tabs: one leading tab with a fixed title, then one
 * tab per topic type that the presenter returns. When attached, the view wires the floating add
 * button (logged-in users go to AddTopicActivity, others to LoginActivity), attaches the presenter
 * with a type-list callback, and asks it to load the types. Each time the callback fires, the type
 * list is stored, a new pager adapter is built, and the tab bar is rebound to the pager. The
 * presenter is detached when the view leaves the window.
 */
package com.pritevik.student.ui.found

import android.content.Context
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.TabLayout
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.pritevik.amigodata.bean.TopicType
import com.pritevik.student.R
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.dialogs.AnalyticsEvents
import com.pritevik.student.present.TopicPresenter
import com.pritevik.student.ui.BaseActivity
import com.pritevik.student.ui.main.LoginActivity
import com.tendcloud.tenddata.TCAgent
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.onClick
import kotlin.properties.Delegates

class FoundListViewContainer(context: Context, attributeSet: AttributeSet) : RelativeLayout(context, attributeSet) {

    private val presenter = TopicPresenter()
    /**
     * Stays null until the presenter's callback delivers a list; the adapter treats null as zero
     * types.
     */
    private var topicTypes: List<TopicType>? = null
    /**
     * Set only in refresh, so reading it before the first type list arrives throws.
     */
    private var adapter: FoundTabApdater by Delegates.notNull()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (findViewById(R.id.addTopicButton) as FloatingActionButton).onClick {
            TCAgent.onEvent(context, AnalyticsEvents.ADD_TOPIC)
            val c = context
            if (AccountHelper.isLogin(c)) {
                (context as BaseActivity).startActivity(context.intentFor<AddTopicActivity>())
            } else {
                (context as BaseActivity).startActivity(context.intentFor<LoginActivity>())
            }
        }
        // The callback is registered before the load request so a result is never delivered to an
        // unset handler.
        setupData()
        presenter.loadTopicTypes(true)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter.detach()
    }

    private fun setupData() {
        presenter.attach(context as BaseActivity)
        presenter.onTypeList = { types ->
            topicTypes = types
            refresh()
        }
    }

    private fun refresh() {
        // A fresh adapter is built from the latest list on every callback instead of mutating the
        // old one.
        adapter = FoundTabApdater(topicTypes)
        (findViewById(R.id.viewPager) as ViewPager).adapter = adapter
        (findViewById(R.id.tabLayout) as TabLayout).setupWithViewPager(findViewById(R.id.viewPager) as ViewPager)
    }

    inner class FoundTabApdater(private val topicTypes: List<TopicType>?) : PagerAdapter() {
        /**
         * One page per type plus the leading page, e.g. 3 types give 4 pages and a null list gives
         * 1.
         */
        override fun getCount(): Int {
            val s = topicTypes?.size ?: 0
            return s + 1
        }

        /**
         * instantiateItem returns the page view itself, so a page matches its key by identity.
         */
        override fun isViewFromObject(view: View?, `object`: Any?): Boolean {
            return view == `object`
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Page n above 0 takes its title from type n-1, matching the offset in getCount.
            return when (position) {
                0 -> "全部"
                else -> topicTypes?.get(position - 1)?.name
            }
        }

        override fun destroyItem(container: ViewGroup?, position: Int, `object`: Any?) {
            container?.removeView(`object` as View?)
        }

        override fun instantiateItem(container: ViewGroup?, position: Int): Any {
            //第一页为全部，id为空
            val id = when (position) {
                // The leading page has no type behind it, so its child list is built with an empty
                // id.
                0 -> ""
                else -> topicTypes?.get(position - 1)?.id!!
            }
            val layout = FoundChildListViewContainer(container?.context!!, id)
            container?.addView(layout)
            // findViewById here runs on the outer container, so every page gets the same floating
            // button.
            layout.addTopicButton = findViewById(R.id.addTopicButton) as FloatingActionButton
            return layout
        }

    }

}
