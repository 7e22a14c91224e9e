/*
 * Shows a screen for reporting a user. onCreate sets up the toolbar and reads the target uid and
 * report type from the intent extras. Tapping the R.id.mr menu item sends both values, the user
 * token and the typed text through the UserService. On success the reply's "msg" is toasted and
 * the activity closes; on failure the error is toasted and the screen stays open.
 */
package com.pritevik.student.ui

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView
import com.pritevik.amigodata.dispatcher.Dispatcher
import com.pritevik.amigodata.repository.UserService
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.online.R
import org.jetbrains.anko.textResource
import org.jetbrains.anko.toast

class ReportActivity : BaseActivity() {

    /**
     * The service is fetched from the Dispatcher only on first use, when a report is sent; the
     * cast throws if the registered service is not a UserService.
     */
    private val userServices by lazy {
        val services  = Dispatcher.getInstance(this)
                .getService(Dispatcher.getUserActionServiceName()) as UserService
        services
    }

    companion object {

        public const val EXTRA_UID = "arg_uid"
        public const val EXTRA_TYPE = "arg_type"
    }

    /**
     * Both start empty, but onCreate overwrites them and they become null when the intent lacks
     * that extra; they are passed to report unchanged.
     */
    private var uid: String? = ""
    private var type: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ah)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        // Clears the default title so only the custom toolbarTitleView text is visible.
        supportActionBar?.title = ""
        findViewById<TextView>(R.id.toolbarTitleView)?.textResource = R.string.cr

        uid = intent?.getStringExtra(EXTRA_UID)
        type = intent?.getStringExtra(EXTRA_TYPE)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        menuInflater.inflate(R.menu.i, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        val id = item?.itemId
        if (id == android.R.id.home) {
            onBackPressed()
        } else if (id == R.id.mr) {

            showLoading()
            // A request is sent on every tap of the report item, using whatever text is in the
            // edit field at that moment.
            userServices.report(AccountHelper.getUserToken(this), type,
                    uid, findViewById<EditText>(R.id.reportEidt)?.text.toString())
                    .subscribe({
                        toast(it.get("msg").asText())
                        hideLoading()
                        finish()
                    }, {
                        hideLoading()
                        toast(it.message ?: "")
                    })
        }
        // Runs for every item, including home and the report item, so the superclass handling
        // always follows ours.
        return super.onOptionsItemSelected(item)
    }
}
