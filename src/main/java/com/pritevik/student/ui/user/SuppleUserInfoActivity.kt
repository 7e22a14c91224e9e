/*
 * Lets the user change the current user's city and school. On creation it fills both fields from
 * the application's current user. Tapping a field opens a picker for a result, and the chosen
 * value is sent to the user service while a loading indicator shows. Replies arrive on an event
 * bus as a (User, message) pair, which stores the returned user, toasts the message and hides the
 * loading indicator. The finish button closes the screen with RESULT_OK.
 */
package com.pritevik.student.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import com.pritevik.amigodata.bean.SchoolOption
import com.pritevik.amigodata.bean.User
import com.pritevik.amigodata.dispatcher.Dispatcher
import com.pritevik.amigodata.bus.EventBus
import com.pritevik.amigodata.repository.UserService
import com.pritevik.student.AmigoApplication
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.dialogs.RegionCodes
import com.pritevik.student.region.SelectRegionActivity
import com.pritevik.student.ui.BaseActivity
import com.pritevik.student.ui.layout.menu.MenuLayout
import com.trello.rxlifecycle.ActivityEvent
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import rx.Observable

/**
 * Description: 完成信息萃取页面
 */
class SuppleUserInfoActivity : BaseActivity() {

    /**
     * The ids come from MenuLayout, so these lazy lookups work only after setContentView in
     * onCreate has run.
     */
    private val toolbar by lazy { findViewById(MenuLayout.TOOLBAR_ID) as Toolbar }
    private val cityTextView by lazy { findViewById(MenuLayout.ITEM_ONE_ID) as TextView }
    private val schoolTextView by lazy { findViewById(MenuLayout.ITEM_TWO_ID) as TextView }
    private val finishButton by lazy { findViewById(MenuLayout.BUTTON_ID) as Button }

    private val userServices by lazy { Dispatcher.getInstance(this).getService(Dispatcher.getUserActionServiceName()) as UserService }
    private var user: User? = null
    /**
     * Holds the city code sent to the server, not the display text shown in cityTextView.
     */
    private var selectedCity: String = ""
    private var userEvents: Observable<Pair<*, *>>? = null

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This has to run before the toolbar and text views are first accessed on the following
        // lines.
        MenuLayout().setContentView(this)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.title = ""
        user = AmigoApplication.instance.currentUser
        val city = user?.city ?: ""
        selectedCity = city
        // The stored city is a code, so it is turned into display text before being shown.
        cityTextView.text = RegionCodes.getInstance(this).formatEnglishRegion(city)
        schoolTextView.text = user?.school?.ename ?: ""
        // The picker opens with the most recently selected city code.
        cityTextView.onClick { startActivityForResult(intentFor<SelectRegionActivity>(SelectRegionActivity.countryCodeParamKey to selectedCity), REQUEST_CITY) }
        schoolTextView.onClick { startActivityForResult(intentFor<SchoolListActivity>(), REQUEST_SCHOOL) }
        // Each event is a Pair whose first item is a User and whose second item is a message
        // String, as the casts below expect.
        userEvents = EventBus.getInstance().register(UserService.getUserEventAction(), Pair::class.java)
        // bindUntilEvent ends the subscription when the activity is destroyed.
        userEvents?.compose(bindUntilEvent(ActivityEvent.DESTROY))?.subscribe {
            toast(it.second as String)
            AmigoApplication.instance.currentUser = it.first as User
            hideLoading()
        }
        finishButton.onClick {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Canceled pickers change nothing. Each accepted result sends a one-entry map, for example
        // {"city" to cityValue}, so only the changed field is updated.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CITY) {
                val city = intent?.getStringExtra(SelectRegionActivity.selectedRegionKey) ?: ""
                val cityValue = intent?.getStringExtra(SelectRegionActivity.selectRegionValueKey) ?: ""
                cityTextView.text = city
                selectedCity = cityValue
                val params = mutableMapOf<String, String>("city" to cityValue)
                showLoading()
                userServices.modifyUserInfo(AccountHelper.getUserToken(this), params)
            } else if (requestCode == REQUEST_SCHOOL) {
                val school = intent?.getParcelableExtra<SchoolOption>(SchoolListActivity.SELECT_SCHOOL_EXTRA)
                schoolTextView.text = school?.name
                val params = mutableMapOf<String, String>("school" to school?.value!!)
                showLoading()
                userServices.modifyUserInfo(AccountHelper.getUserToken(this), params)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Makes the toolbar's home arrow act like the back button.
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * These codes tell onActivityResult which picker returned.
         */
        const val REQUEST_CITY = 10
        const val REQUEST_SCHOOL = 11
    }
}
