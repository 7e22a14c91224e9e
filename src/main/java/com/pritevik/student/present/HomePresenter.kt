/*
 * Loads home page data for a given page through UserService and passes each resulting HomeBean to
 * homeCallback. Each request is bound to the activity's DESTROY event and stored in subscriptions,
 * and errors are dropped by HomeErrorIgnoreAction.
 */
package com.pritevik.student.present

import com.pritevik.amigodata.bean.HomeBean
import com.pritevik.amigodata.dispatcher.Dispatcher
import com.pritevik.amigodata.repository.UserService
import com.pritevik.student.dialogs.AccountHelper
import com.trello.rxlifecycle.ActivityEvent

class HomePresenter : BasePresenter() {

    var homeCallback: (HomeBean) -> Unit = HomeBeanIgnoreAction

    private val userServicesLazy = lazy { Dispatcher.getInstance(activity!!).getService(Dispatcher.getUserActionServiceName()) as UserService }
    /**
     * Unlike in AccountPresenter, the service comes straight from Dispatcher.getInstance; it is
     * resolved on first use and needs a non-null activity at that moment.
     */
    private val userServices: UserService by userServicesLazy

    override fun onAttached() {

    }

    /**
     * method to load HomePage data
     */
    fun loadHomePage(page: String) {
        // The third argument is true for every page that AccountHelper does not treat as the first
        // page.
        runIfAttached {
            // get home page bean
            val observable = userServices.getHomeData(AccountHelper.getUserToken(activity!!), page, !AccountHelper.isFirstPage(page))
            subscriptions.add(observable.
                compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe({
                    homeCallback.invoke(it)
                }, HomeErrorIgnoreAction))
        }
    }
}
