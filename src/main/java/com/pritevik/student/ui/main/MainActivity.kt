/*
 * Sets up the tabbed home: a ViewPager over MainPagerAdapter linked to the tab strip, an account
 * presenter that checks the version and loads the banner, a feed-count poller and two event-bus
 * subscriptions. The circle tab's label is rebuilt from two counters, pubFeedCount and
 * unReadIMMsg, whenever either setter runs. An accepted update is downloaded with DownloadManager
 * and its id saved. onDestroy releases the poller, detaches the presenter and unregisters both
 * subscriptions.
 */
package com.pritevik.student.ui.main

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.pritevik.amigodata.bus.EventBus
import com.pritevik.amigodata.config.Constants
import com.pritevik.amigodata.repository.UserService
import com.pritevik.student.AmigoApplication
import com.pritevik.student.dialogs.MaterialDialogsKt
import com.pritevik.student.online.R
import com.pritevik.student.present.AccountPresenter
import com.pritevik.student.service.FeedCountTask
import com.pritevik.student.ui.BaseActivity
import com.pritevik.student.ui.SearchDataActivity
import com.pritevik.student.ui.adapter.MainPagerAdapter
import org.jetbrains.anko.startActivity
import rx.Observable

/**
 * The home screen: the four tabs of MainPagerAdapter, the search action, the update offer and the
 * splash ad to cache, and the badge of the circle tab (friends' new feed items and unread chat messages).
 */
class MainActivity : BaseActivity() {

    private val accountPresenter = AccountPresenter()
    private var feedCountTask: FeedCountTask? = null
    private var loginEvents: Observable<String>? = null
    private var unreadEvents: Observable<String>? = null
    private var pubFeedCount = 0
    private var unReadIMMsg = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val viewPager = findViewById<ViewPager>(R.id.mainPager)
        // A limit of 3 keeps three pages beside the current one alive, so with four tabs no page
        // is destroyed when switching.
        viewPager.offscreenPageLimit = 3
        viewPager.adapter = MainPagerAdapter(this, supportFragmentManager)
        findViewById<TabLayout>(R.id.mainTabs).setupWithViewPager(viewPager)

        accountPresenter.attach(this)
        // The update handler is set before checkVersion is called, so the version result has
        // somewhere to go.
        accountPresenter.updateCallback = { url, isForced, desc, version -> offerUpdate(url, isForced, desc, version) }
        accountPresenter.checkVersion()
        accountPresenter.loadBanner()

        // The friends' feed count is polled while this screen lives
        feedCountTask = FeedCountTask(this)

        // Signed out by the IM server: offer to sign in again
        loginEvents = EventBus.getInstance().register(UserService.getLoginAction(), String::class.java)
        loginEvents?.subscribe {
            // The event's string payload is ignored; the redirect handler is built on the
            // application instance, not on this activity.
            MaterialDialogsKt.materialAlert(this, R.string.relogin_message, null,
                    AmigoApplication.LoginRedirectDialog(AmigoApplication.instance)).show()
        }
        // After logout nothing is unread any more
        unreadEvents = EventBus.getInstance().register(UserService.unreadCount, String::class.java)
        unreadEvents?.subscribe {
            // Both counters are reset through the setters, so the badge is redrawn twice and ends
            // as the bare title.
            setPubFeedCount(0)
            setUnReadIMMsg(0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        feedCountTask?.release()
        accountPresenter.detach()
        // Each unregister passes the same key and Observable that registration produced.
        EventBus.getInstance().unregister(UserService.getLoginAction(), loginEvents)
        EventBus.getInstance().unregister(UserService.unreadCount, unreadEvents)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.search) {
            startActivity<SearchDataActivity>()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /** The number of new items in the friends' feed. */
    fun setPubFeedCount(count: Int) {
        pubFeedCount = count
        showCircleBadge()
    }

    /** The number of unread chat messages. */
    fun setUnReadIMMsg(count: Long) {
        unReadIMMsg = count
        showCircleBadge()
    }

    private fun showCircleBadge() {
        // getTabAt(2) is the third tab; if it does not exist, the label is left unchanged.
        val tab = findViewById<TabLayout>(R.id.mainTabs).getTabAt(2) ?: return
        val title = resources.getStringArray(R.array.k)[2]
        // The Int and the Long add to a Long. With 4 feed items and 3 messages the label becomes
        // "<title> (7)"; with 0 and 0 it is the bare title.
        val count = pubFeedCount + unReadIMMsg
        tab.text = if (count > 0) "$title ($count)" else title
    }

    private fun offerUpdate(url: String, isForced: Int, desc: String, version: String) {
        val builder = MaterialDialog.Builder(this)
                .theme(Theme.LIGHT)
                .title(getString(R.string.update_title, version))
                .content(desc)
                .positiveText(R.string.update_now)
                .onPositive { _, _ -> download(url) }
        // A forced update can only be accepted
        if (isForced == 1) {
            // With isForced equal to 1 there is no cancel button and Back and outside taps are
            // ignored; any other value adds a cancel button.
            builder.cancelable(false)
        } else {
            builder.negativeText(R.string.dialog_cancel)
        }
        builder.show()
    }

    private fun download(url: String) {
        // The file is saved as update.apk in this app's external files Downloads folder.
        val request = DownloadManager.Request(Uri.parse(url))
                .setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, "update.apk")
        // enqueue returns the download's id at once, before the file arrives; it is stored as a
        // string, replacing any earlier id.
        val id = (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
        // PushRecevier opens the installer when this download completes
        getSharedPreferences(Constants.PrefKeys.prefName, Context.MODE_PRIVATE).edit()
                .putString(Constants.PrefKeys.updateDownloadIdKey, id.toString()).apply()
    }
}
