/*
 * Keeps a main and a user search history and two hot-keyword lists in shared preferences as
 * comma-joined strings, and mirrors them into in-memory lists. It also runs keyword searches whose
 * results go out through the callback properties. On attach, restoreCachedLists fills the lists
 * from stored strings, then loadHotKeywords fetches fresh hot lists, stores them and restores
 * again before onComplete. The string properties read preferences on every get, so the lists
 * change only when restoreCachedLists runs.
 */
package com.pritevik.student.present

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.pritevik.amigodata.repository.UserService
import com.pritevik.amigodata.bean.Friend
import com.pritevik.amigodata.bean.SearchPosts
import com.pritevik.amigodata.bean.SearchTopics
import com.pritevik.amigodata.config.Constants
import com.pritevik.amigodata.dispatcher.Dispatcher
import com.pritevik.student.dialogs.AccountHelper
import com.trello.rxlifecycle.ActivityEvent
import rx.Observable
import java.util.concurrent.TimeUnit

class SearchPresenter : BasePresenter() {
	/**
	 * Created lazily from activity on first use, so it is null if first read before an activity is
	 * present; readers use safe calls on it.
	 */
	private val prefs : SharedPreferences? by lazy { activity?.getSharedPreferences(Constants.PrefKeys.prefName, Context.MODE_PRIVATE)}
		private val userServices : UserService by lazy { Dispatcher.getInstance(activity!!).getService(Dispatcher.getUserActionServiceName()) as UserService }
	/**
	 * Each read goes back to preferences with an empty default, and a set writes through with
	 * apply, so a read right after a set sees the new value.
	 */
	var searchHistory: String = ""
		get() = prefs?.getString(Constants.PrefKeys.mainSearchHistoryKey, "")!!
		set(value) {
			prefs?.edit()?.putString(Constants.PrefKeys.mainSearchHistoryKey, value)?.apply()
			field = value
		}
	/**
	 * Only loadHotKeywords writes this key, as the comma-joined first hot list.
	 */
	var hotKeywordsString: String = ""
		get() = prefs?.getString(Constants.PrefKeys.mainSearchHotKey, "")!!
		private set
	var userSearchHistory : String = ""
		get() = prefs?.getString(Constants.PrefKeys.userSearchHistoryKey, "")!!
		set(value) {
			prefs?.edit()?.putString(Constants.PrefKeys.userSearchHistoryKey, value)?.apply()
			field = value
		}
	var userHotKeywordsString : String = ""
		get() = prefs?.getString(Constants.PrefKeys.userSearchHotKey, "")!!
		private set

	/**
	 * Filled in place rather than replaced, unlike hotKeywords, so a caller holding this reference
	 * sees later updates.
	 */
	val historySearchKeyList : MutableList<String> = mutableListOf()
	var hotKeywords : List<String> = mutableListOf()
		private set
	var userHotKeywords : List<String> = mutableListOf()
		private set
	val userHistorySearchKeyList : MutableList<String> = mutableListOf()
	var onComplete : (() -> Unit) = {}
	var onTopicsResult : ((SearchTopics) -> Unit) = {}
	var onPostsResult : ((SearchPosts) -> Unit) = {}
	var onFriendsResult : ((Pair<Int, ArrayList<Friend>>) -> Unit) = {}

	override fun onAttached() {
		restoreCachedLists()
		loadHotKeywords()
	}

	// Caches both hot lists as comma-separated strings, then reloads the in-memory lists
	fun loadHotKeywords()
		= runIfAttached{
				// The request ends at the activity's DESTROY event, and errors go to an empty
				// handler, leaving the stored lists as they were.
				subscriptions.add(
					userServices.getHotKeywords(AccountHelper.getUserToken(activity!!))
					.compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY))
					.subscribe({ 
						hot ->
							if (hot != null) {
								// For example, a first list ["a", "b"] is stored as "a,b", and a
								// keyword containing a comma would come back as extra entries on
								// restore.
								prefs?.edit()?.putString(Constants.PrefKeys.mainSearchHotKey, TextUtils.join(",", hot.first))?.apply()
								prefs?.edit()?.putString(Constants.PrefKeys.userSearchHotKey, TextUtils.join(",", hot.second))?.apply()
								restoreCachedLists()
								onComplete()
							}
				}, {}))
		}
	/**
	 * Topic and post searches run together, and zip waits for both, so the two callbacks fire in
	 * one step, topics first; an error from either goes to showError.
	 */
	fun searchAll(keyword : String) = runIfAttached {
			activity!!.showLoading()
			subscriptions.add(
				Observable.zip(userServices.searchTopics(keyword),
						userServices.searchPosts(keyword),
						{ topics, posts -> Pair(topics, posts) })
						.debounce(500, TimeUnit.MILLISECONDS)
						.subscribe({
							wrapper ->
								activity!!.hideLoading()
								onTopicsResult(wrapper.first)
								onPostsResult(wrapper.second)
						}, { showError(it) }))
	}
	fun searchTopics(keyword : String, page : String) {
			subscriptions.add(userServices.searchTopicsPage(keyword, page).subscribe({onTopicsResult(it)}, { showError(it) })) }
	fun searchPosts(keyword : String, page :String) {
			subscriptions.add(userServices.searchPostsPage(keyword, page).subscribe({ onPostsResult(it)}, { showError(it) }))
	}
	fun searchFriends(token : String?, keyword : String, page : String) {
		activity!!.showLoading()
		subscriptions.add(userServices.searchFriends(token, keyword, page).subscribe({ activity!!.hideLoading(); onFriendsResult(it) }, { showError(it) }))
	}

	/**
	 * Each key is applied only when its stored string is non-empty, so an empty key keeps the
	 * previous in-memory list.
	 */
	private fun restoreCachedLists() {
			searchHistory.let {
				if (!TextUtils.isEmpty(it)) {
					historySearchKeyList.clear()
					historySearchKeyList.addAll(TextUtils.split(it, ","))
				}
			}
			hotKeywordsString.let {
				if (!TextUtils.isEmpty(it)) {
					hotKeywords = TextUtils.split(it, ",").toList()
				}
			}
			userHotKeywordsString.let {
				if (!TextUtils.isEmpty(it)) {
					userHotKeywords = TextUtils.split(it, ",").toList()
				}
			}
			userSearchHistory.let {
				if (!TextUtils.isEmpty(it)) {
					userHistorySearchKeyList.clear()
					userHistorySearchKeyList.addAll(TextUtils.split(it, ","))
				}
			}
	}
}
