/*
 * Shows a paged home feed with a banner header above a list of notes, and opens a different screen
 * for each kind of item tapped. A HomePresenter does the loading and hands each result back
 * through homeCallback to onDataLoaded. onDataLoaded fills the banner and pushes the page into
 * NoteAdapter. loadData and onLoadMore share the page counter and choose, through setAppend,
 * whether the next result replaces the list or is added to it. The banner and title headers are
 * lazily built once per fragment instance, so they outlive the fragment's view.
 */
package com.pritevik.student.ui.main

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.pritevik.amigodata.bean.HomeBean
import com.pritevik.amigodata.bean.Note
import com.pritevik.amigodata.bean.Shop
import com.pritevik.amigodata.config.Constants
import com.pritevik.amigodata.util.net.MemoryCache
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.dialogs.AnalyticsEvents
import com.pritevik.student.online.R
import com.pritevik.student.present.HomePresenter
import com.pritevik.student.ui.AmigoWebActivity
import com.pritevik.student.ui.BaseActivity
import com.pritevik.student.ui.adapter.NoteAdapter
import com.pritevik.student.ui.found.SpecialTopicListActivity
import com.pritevik.student.ui.found.TopicCommentListActivity
import com.pritevik.student.ui.found.TopicDetailActivity
import com.pritevik.student.ui.fragment.DataFragment
import com.pritevik.student.views.autoscroll.AutoScrollBanner
import com.pritevik.student.views.autoscroll.CircleIndicator
import com.tendcloud.tenddata.TCAgent

import kotlinx.android.synthetic.main.fragment_data.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.topPadding

import rx.Observable

class HomeFragment : DataFragment<HomeBean>() {

    /**
     * Page offset sent to the presenter: reset to Constants.DefaultValues.startOffset on refresh
     * and raised by one for each load-more.
     */
    private var page = 0

    private val presenter = HomePresenter()

    // The extra keys of the special-topic list (a Java companion, reached through its field)
    private val specialTopicExtras = SpecialTopicListActivity.Companion

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The host context must be a BaseActivity, or this cast throws.
        presenter.attach(context as BaseActivity)
        // Routes every page the presenter delivers into onDataLoaded; detach in onDestroyView ends
        // this link together with the view.
        presenter.homeCallback = { onDataLoaded(it) }

        // The list stays hidden until the first result reaches onDataLoaded.
        this.recyclerView.visibility = View.GONE
        // Gives the banner header a fixed 184dp height across the full width.
        bannerHeaderView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, context.dip(184))
        // The cached headers may still sit in a previous list, so they are taken out of it first.
        (bannerHeaderView.parent as? ViewGroup)?.removeView(bannerHeaderView)
        (titleView.parent as? ViewGroup)?.removeView(titleView)
        // The order of these two calls puts the banner above the title.
        this.recyclerView.addHeaderView(bannerHeaderView)
        this.recyclerView.addHeaderView(titleView)

        restoreFromCache()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detach()
        // Stops the banner timer, since the lazily kept banner view would otherwise keep scrolling
        // after the view is gone.
        viewPager.stopAutoScroll()
    }

    override fun loadData(refresh: Boolean) {
        // A refresh starts again from the first page
        page = Constants.DefaultValues.startOffset
        // Not appending means the next result replaces the list rather than extending it.
        adapter.setAppend(false)
        presenter.loadHomePage(page.toString())
    }

    /**
     * Appending adds the next page below the items already shown; the counter goes up before the
     * request, so with startOffset 0 the first load-more asks for page "1".
     */
    override fun onLoadMore() {
        page++
        adapter.setAppend(true)
        presenter.loadHomePage(page.toString())
    }

    override fun createAdapter(): RecyclerView.Adapter<out RecyclerView.ViewHolder> {
        return adapter
    }

    /**
     * Each item click reaches onItemClicked with the tapped view and adapter position.
     */
    private val adapter: NoteAdapter = NoteAdapter { v, position -> onItemClicked(v, position) }
    override fun getCacheKey(): String = MemoryCache.keyMainData

    override fun onDataLoaded(data: HomeBean?) {
        this.recyclerView.visibility = View.VISIBLE
        // A missing marquee_list leaves the banner as it was.
        data?.marquee_list?.let { setupBanner(it) }
        // list is null when index_list is null or is not an ArrayList, and it is still passed to
        // the adapter below.
        val list = (data?.index_list as? ArrayList<Note>)

        Observable.just(list).subscribe(adapter)

        // Load-more stays on only while the adapter reports a full page, so a short page ends
        // paging.
        recyclerView.isLoadingMoreEnabled = adapter.isFullPage

        // Ends both the pull-to-refresh spinner and the list's own refresh state, whether the load
        // came from a refresh or a load-more.
        refreshLayout?.isRefreshing = false
        recyclerView.refreshComplete()
    }

    private fun onItemClicked(v: View, p: Int) {
        // Every tap is logged, and service and subject taps log a second event of their own.
        TCAgent.onEvent(activity, AnalyticsEvents.HOME_ITEM_CLICK)
        val note = adapter.getItem(p)
        // A null item, or a type matching none of the four branches, opens nothing.
        note?.let {
            if (note.type == Note.TOPIC_TYPE) {
                activity?.startActivity(activity?.intentFor<TopicDetailActivity>(TopicDetailActivity.ARG_TOPIC_ID to note.id))
            } else if (note.type == Note.POST_TYPE) {
                activity?.startActivity(activity?.intentFor<TopicCommentListActivity>(
                        TopicCommentListActivity.ARG_POST_ID to note.id, TopicCommentListActivity.ARG_SHOW_MENU to true))
            } else if (note.type == Note.SERVICE_TYPE) {
                TCAgent.onEvent(activity?.applicationContext, AnalyticsEvents.SERVICE_CLICK)
                activity?.startActivity(activity?.intentFor<AmigoWebActivity>(
                        AmigoWebActivity.EXTRA_URL to note.url, AmigoWebActivity.EXTRA_TOKEN to AccountHelper.getUserToken(activity!!), AmigoWebActivity.EXTRA_TITLE to note.title))
            } else if (note.type == Note.SUBJECTS_TYPE) {
                TCAgent.onEvent(activity, AnalyticsEvents.SUBJECT_CLICK)
                activity?.startActivity(activity?.intentFor<SpecialTopicListActivity>(specialTopicExtras.getTITLE() to note.title, specialTopicExtras.getTOPIC_TYPE() to note.id))
            }
        }
    }

    private val bannerHeaderView: View by lazy {
        // Inflated with no parent, so the list later becomes its parent when it is added as a
        // header.
        LayoutInflater.from(activity).inflate(R.layout.home_banner_header, null, false)
    }
    private val viewPager: AutoScrollBanner by lazy {
        bannerHeaderView.findViewById(R.id.banner_pager) as AutoScrollBanner
    }
    private val indicator: CircleIndicator by lazy {
        bannerHeaderView.findViewById(R.id.banner_indicator) as CircleIndicator
    }

    private val titleView: TextView by lazy {
        TextView(activity).apply {
            text = "精选内容"
            textSize = 14f
            textColor = ContextCompat.getColor(activity, R.color.home_title_text)
            // The !! throws if the fragment is no longer attached when this view is first built.
            topPadding = activity?.dip(8)!!
            leftPadding = activity?.dip(16)!!
        }
    }

    private fun setupBanner(shops: List<Shop>) {
        // An empty list leaves the banner with its previous items and click handler.
        if (!shops.isEmpty()) {
            viewPager.setItemList(shops)
            // The handler captures this shops list, so positions refer to the items passed in this
            // call.
            viewPager.itemClick = { v, position ->
                val shop = shops.get(position)
                if (shop.type == Note.TOPIC_TYPE) {
                    activity?.startActivity(activity?.intentFor<TopicDetailActivity>(TopicDetailActivity.ARG_TOPIC_ID to shop.id))
                } else if (shop.type == Note.POST_TYPE) {
                    activity?.startActivity(activity?.intentFor<TopicCommentListActivity>(
                            TopicCommentListActivity.ARG_POST_ID to shop.id, TopicCommentListActivity.ARG_SHOW_MENU to true))
                } else if (shop.type == Note.SERVICE_TYPE) {
                    TCAgent.onEvent(activity, AnalyticsEvents.SERVICE_CLICK)
                    // For services the URL and title are read from the banner's own item at the
                    // tapped position.
                    activity?.startActivity(activity?.intentFor<AmigoWebActivity>(
                            AmigoWebActivity.EXTRA_URL to viewPager.getItem(position).url,
                            AmigoWebActivity.EXTRA_TOKEN to AccountHelper.getUserToken(activity!!),
                            AmigoWebActivity.EXTRA_TITLE to viewPager.getItem(position).title))
                } else if (shop.type == Note.SUBJECTS_TYPE) {
                    TCAgent.onEvent(activity, AnalyticsEvents.SUBJECT_CLICK)
                    activity?.startActivity(activity?.intentFor<SpecialTopicListActivity>(specialTopicExtras.getTITLE() to shop.title, specialTopicExtras.getTOPIC_TYPE() to shop.id))
                }
            }
            indicator.setViewPager(viewPager)
            // Stopping first makes each new load restart the scroll timer, here with an interval
            // of 5000.
            viewPager.stopAutoScroll()
            viewPager.startAutoScroll(5000)
        }
    }
}
