/*
 * Polls the server for a feed count on a timer, keeps the returned redtime and count in stored
 * preferences, and passes the count to MainActivity when that is the context. Building the task
 * registers a connectivity receiver, and each connectivity broadcast sets the interval to 30 s on
 * wifi or 60 s otherwise and restarts polling. startPolling overwrites timerSubscription, so
 * stopPolling should come before starting again, which restartPolling does. release unregisters
 * the receiver and stops polling, and it must be the final call.
 */
package com.pritevik.student.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.pritevik.amigodata.api.FriendshipApi
import com.pritevik.amigodata.config.Constants
import com.pritevik.amigodata.config.PreferenceFactory
import com.pritevik.amigodata.net.AmigoRestApi
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.ui.main.MainActivity
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class FeedCountTask(val context: Context) {
    private val receiver = ConntectionChangeReciver()
    /**
     * The stored redtime starts as "0". It is sent with every request and replaced by the value
     * the server returns, so each poll is relative to the last reply.
     */
    private val redtimeStore = PreferenceFactory.instance.getStringPreference(context, Constants.PrefKeys.redTimeKey, "0")
    private val feedCountStore = PreferenceFactory.instance.getIntPreference(context, Constants.PrefKeys.feedCountKey, 0)
    var redtime by redtimeStore
    var feedCount by feedCountStore
    private var timerSubscription: Subscription? = null
    var intervalMillis = 30 * 1000L

    init {
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        context.registerReceiver(receiver, filter)
    }

    fun startPolling() {
        // interval first fires after one full interval rather than at once. The response is then
        // moved to the main thread before the preferences and the activity are touched.
        timerSubscription = Observable.interval(intervalMillis, TimeUnit.MILLISECONDS).subscribe {
            val api = AmigoRestApi.client.create(FriendshipApi::class.java)
            val query = api.getFeedCount(AccountHelper.getUserToken(context), redtime)
            query.observeOn(AndroidSchedulers.mainThread()).subscribe({
                if (it.has("redtime")) {
                    redtime = it.get("redtime").asText()
                }
                if (it.has("count")) {
                    // asInt(0) yields 0 when the value cannot be read as a number.
                    feedCount = it.get("count").asInt(0)
                    if (context is MainActivity) {
                        context.setPubFeedCount(feedCount)
                    }
                }

            }, FeedCountErrorHandler)
        }
    }

    fun stopPolling() {
        if (timerSubscription != null && !timerSubscription!!.isUnsubscribed) {
            timerSubscription?.unsubscribe()
            timerSubscription = null
        }
    }

    fun release() {
        context.unregisterReceiver(receiver)
        stopPolling()
    }

    fun restartPolling() {
        stopPolling()
        startPolling()
    }

    /**
     * On wifi this returns the network's type name, which the receiver compares without regard to
     * case. Other networks give extraInfo or "mobile", and no active network gives "Unknown", so
     * every non-wifi case ends up with the 60 s interval.
     */
    fun getNetworkType(context: Context): String {
        val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connMgr.activeNetworkInfo
        if (networkInfo != null) {
            if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                return networkInfo.typeName ?: "wifi"
            } else {
                return networkInfo.extraInfo ?: "mobile"
            }
        } else {
            return "Unknown"
        }
    }

    inner class ConntectionChangeReciver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val type = getNetworkType(context!!)
            if (type.equals("wifi", ignoreCase = true)) {
                intervalMillis = 30 * 1000L
            } else {
                intervalMillis = 60 * 1000L
            }
            restartPolling()
        }

    }

}
