/*
 * Hosts the topic section: a tab layout over a view pager whose first page lists all topics and
 * whose other pages each list one topic type. Once the activity exists it wires the add-topic
 * button and attaches the presenter with a type-list callback, then requests the types; their
 * arrival builds the pager and tabs. selectTopicType maps a type id to its page, shifted by one
 * for the leading page. The presenter is detached with the view.
 */
package com.pritevik.student.ui.found

import android.content.Context
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pritevik.amigodata.bean.TopicType
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.dialogs.AnalyticsEvents
import com.pritevik.student.online.R
import com.pritevik.student.present.TopicPresenter
import com.pritevik.student.ui.BaseActivity
import com.pritevik.student.ui.fragment.BaseFragment
import com.pritevik.student.ui.main.LoginActivity
import com.tendcloud.tenddata.TCAgent
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.onClick

class FoundFragment : BaseFragment() {
    /**
     * Null until the presenter delivers the list, so selectTopicType does nothing before that.
     */
    private var topicTypes: List<TopicType>? = null
    private var pagerAdapter: TopicPagerAdapter? = null
    private val topicPresenter: TopicPresenter = TopicPresenter()

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.bp, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        (view!!.findViewById(R.id.addTopicButton) as FloatingActionButton).onClick {
            TCAgent.onEvent(context, AnalyticsEvents.CLICK_ADD_TOPIC_BUTTON)

            // Checked at click time, so a user who logged in since the view was created goes
            // straight to adding a topic.
            if (AccountHelper.isLogin(context)) {
                (context as BaseActivity).startActivity(context.intentFor<AddTopicActivity>())
            } else {
                (context as BaseActivity).startActivity(context.intentFor<LoginActivity>())
            }
        }

        // The callback is set before the request so the result has somewhere to go.
        loadTopicTypes()
        topicPresenter.loadTopicTypes(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The callbacks reach into view!!, so the presenter is released together with the view.
        topicPresenter.detach()
    }

    private fun loadTopicTypes() {
        topicPresenter.attach(context as BaseActivity)

        topicPresenter.onTypeList = { topicTypes ->
            this.topicTypes = topicTypes
            this.setupPager()
        }
    }


    private fun setupPager() {
        // Each delivery of types builds a new adapter that replaces the previous one on the pager.
        pagerAdapter = TopicPagerAdapter(attachedActivity, topicTypes, childFragmentManager)
        (view!!.findViewById(R.id.viewPager) as ViewPager).adapter = pagerAdapter

        (view!!.findViewById(R.id.tabLayout) as TabLayout).setupWithViewPager(view!!.findViewById(R.id.viewPager) as ViewPager)
    }

    /***
     * 显示指定的 Tag
     * @param typeId
     */
    fun selectTopicType(typeId: String?) {
        // The event is logged even when the id matches no tab.
        TCAgent.onEvent(attachedActivity?.applicationContext, AnalyticsEvents.CLICK_TOPIC_TYPE_TAB)

        // The page index is the list index plus one because page 0 shows all topics; for example,
        // the type at index 2 sits on page 3. The loop stops at the first match, and an unknown or
        // null id leaves the page unchanged.
        topicTypes?.forEachIndexed { index, topicType ->
            if (topicType.id == typeId) {
                (view!!.findViewById(R.id.viewPager) as ViewPager).currentItem = index + 1
                return
            }
        }
    }

    inner class TopicPagerAdapter(
            private val context: Context?,
            private val topicTypes: List<TopicType>?,
            private val fm: FragmentManager
    ) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return when (position) {
                // Page 0 gets no argument bundle, so its TopicListFragment receives no type id.
                0 -> Fragment.instantiate(context, TopicListFragment::class.java.name)
                else -> {
                    val b = Bundle()
                    // The !! throws if the type or its id is null.
                    b.putString(TopicListFragment.ARG_TYPE_ID, topicTypes?.get(position - 1)?.id!!)
                    Fragment.instantiate(context, TopicListFragment::class.java.name, b)
                }
            }
        }

        override fun getCount(): Int {
            // For example, 4 types give 5 pages, and a null list leaves just the first page.
            return 1 + (topicTypes?.size ?: 0)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // The first title is fixed; the others come from the type names.
            return if (position == 0) "全部" else topicTypes?.get(position - 1)?.name
        }
    }
}
