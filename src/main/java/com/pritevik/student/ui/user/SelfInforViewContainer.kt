/*
 * Shows the profile of the account whose user id AccountHelper holds, inside a scroll view. On
 * attach it sets the presenter callbacks, binds click handlers, hides the content behind a
 * progress bar and asks the profile presenter for user info with the stored token. The profile
 * callback stores the result, fills the header, counts, titles and photo row, then swaps the
 * progress bar for the content. The relation presenter can re-point the profile presenter at
 * another uid and reload with that user's token after one second, or hide the whole view. On
 * detach the pending delay is cancelled and both presenters are detached.
 */
package com.pritevik.student.ui.user

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import com.pritevik.amigodata.bean.UserInfo
import com.pritevik.student.album.AlbumActivity
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.dialogs.AnalyticsEvents
import com.pritevik.student.online.R
import com.pritevik.student.present.AccountPresenter
import com.pritevik.student.present.UserProfilePresenter
import com.pritevik.student.ui.BaseActivity
import com.pritevik.student.ui.SettingActivity
import com.pritevik.student.views.ForegroundImageView
import com.bumptech.glide.Glide
import com.tendcloud.tenddata.TCAgent
import jp.wasabeef.glide.transformations.CropCircleTransformation
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.onClick
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class SelfInforViewContainer : ScrollView {
    private val userPresenter = UserProfilePresenter()
    private val relationPresenter = AccountPresenter()
    /**
     * Cast lazily on first use, which is in loadData, so the hosting context has to be a
     * BaseActivity or that cast throws.
     */
    private val activity by lazy { context as BaseActivity }
    /**
     * Null until the first onUserInfo callback. Binding, photo loading and most click handlers
     * read it, and several of them unwrap sex with !!.
     */
    private var userInfo: UserInfo? = null
    /**
     * Kept so onDetachedFromWindow can cancel a reload still waiting out its one-second delay.
     */
    private var delaySubscription: Subscription? = null



    /**
     * There are only the inflation constructors, so the view is built from a layout that contains
     * all the ids looked up below.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    }

    /**
     * Callbacks are registered in loadData before loadUserInfo runs below, so a quick reply still
     * reaches them. Content stays hidden behind the progress bar until user info arrives.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        loadData()
        bindClickListeners()
        findViewById<LinearLayout>(R.id.contentView).visibility = View.INVISIBLE
        findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
        userPresenter.loadUserInfo(true, AccountHelper.getUserToken(context))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling first stops the delayed block from running against a detached view and a
        // detached presenter.
        delaySubscription?.unsubscribe()
        userPresenter.detach()
        relationPresenter.detach()
    }

    /**
     * Copies userInfo into the views. Lookups with ?. quietly skip views the layout lacks. The sex
     * field is unwrapped with !!, so a missing sex throws a NullPointerException here.
     */
    private fun bindUserInfo() {
        findViewById<TextView>(R.id.toolbarRightMenu).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.studyLogPart)?.visibility = View.GONE
        Glide.with(context).load(userInfo?.user?.headimg?.thumb).placeholder(R.drawable.c).centerCrop().crossFade().bitmapTransform(CropCircleTransformation(Glide.get(context).bitmapPool)).into(findViewById<ImageView>(R.id.headImage))
        Glide.with(context).load(userInfo?.user?.bkimg?.original).placeholder(R.mipmap.cy).centerCrop().crossFade().into(findViewById<ForegroundImageView>(R.id.bannerImage))
        findViewById<TextView>(R.id.descView)?.text = userInfo?.user?.intro
        findViewById<TextView>(R.id.unameView)?.text = userInfo?.user?.uname
        findViewById<TextView>(R.id.unameView)?.visibility = View.VISIBLE
        // The formatted string is run through Html.fromHtml, so any markup in the resource wraps
        // the inserted count.
        findViewById<TextView>(R.id.followCountView)?.text = Html.fromHtml(context.getString(R.string.bl, userInfo?.user?.follow_count))
        findViewById<TextView>(R.id.followerCountView)?.text = Html.fromHtml(context.getString(R.string.bq, userInfo?.user?.follower_count))
        findViewById<ImageView>(R.id.sexImage).imageResource = AccountHelper.getSexIcon(context, userInfo?.user?.sex!!)
        // Called before the title lines because it also sets the photo count text from the same
        // sex string.
        loadPhotos()
        findViewById<TextView>(R.id.topicTitleView)?.text = context.getString(R.string.c1, AccountHelper.getSexString(context, true, userInfo?.user?.sex!!))
        findViewById<TextView>(R.id.postTitleView)?.text = context.getString(R.string.c0, AccountHelper.getSexString(context, true, userInfo?.user?.sex!!))
        // A missing count shows as empty text rather than a number.
        findViewById<TextView>(R.id.topicCountView)?.text = userInfo?.user?.notes_count ?: ""
        findViewById<TextView>(R.id.postCountView)?.text = userInfo?.user?.posts_count ?: ""
        findViewById<TextView>(R.id.settingPart)?.visibility = View.GONE
        findViewById<View>(R.id.line2)?.visibility = View.VISIBLE
        (findViewById<TextView>(R.id.goldCountView)?.parent as View).visibility = View.VISIBLE
        findViewById<TextView>(R.id.settingPart).visibility = View.VISIBLE

    }

    /**
     * Every handler reads state at click time. The uid comes from AccountHelper with an empty
     * string when it is absent, and the sex comes from userInfo. All handlers except the two album
     * ones and settings log an analytics event first.
     */
    private fun bindClickListeners() {

        findViewById<TextView>(R.id.toolbarRightMenu).onClick {
            TCAgent.onEvent(context, AnalyticsEvents.EDIT_USER_INFO)
            context?.startActivity(context?.intentFor<ModifyUserInfoActivity>())
        }

        (findViewById<TextView>(R.id.topicTitleView)
                .parent as View).onClick {
            TCAgent.onEvent(context, AnalyticsEvents.USER_TOPICS)
            context.startActivity(context.intentFor<UserTopicListActivity>(UserTopicListActivity.ARG_UID to (AccountHelper.getUserId(context) ?: ""), UserTopicListActivity.ARG_SEX to userInfo?.user?.sex!!))
        }

        (findViewById<TextView>(R.id.postTitleView)
                .parent as View).onClick {
            TCAgent.onEvent(context, AnalyticsEvents.USER_POSTS)
            context.startActivity(context.intentFor<UserPostListActivity>(UserPostListActivity.uidArgName to (AccountHelper.getUserId(context) ?: ""), UserPostListActivity.sexArgName to userInfo?.user?.sex!!))
        }

        findViewById<TextView>(R.id.followerCountView)
                .onClick {
                    TCAgent.onEvent(context, AnalyticsEvents.FOLLOWERS)
                    context.startActivity(context.intentFor<FollowerListActivity>(FollowerListActivity.ARG_UID to (AccountHelper.getUserId(context) ?: "")))
                }

        findViewById<TextView>(R.id.followCountView)
                .onClick {
                    TCAgent.onEvent(context, AnalyticsEvents.FOLLOWS)
                    context.startActivity(context.intentFor<FollowListActivity>(FollowerListActivity.ARG_UID to (AccountHelper.getUserId(context) ?: "")))
                }

        findViewById<LinearLayout>(R.id.photoFourView)
                .onClick {
                    // Same album launch as the photo count label, so tapping either the thumbnails
                    // or the count opens the album.
                    activity.startActivity(activity.intentFor<AlbumActivity>(AlbumActivity.ARG_UID to (AccountHelper.getUserId(context) ?: ""), AlbumActivity.ARG_SEX to userInfo?.user?.sex!!))
                }

        findViewById<TextView>(R.id.photoCountView)
                .onClick {
                    activity.startActivity(activity.intentFor<AlbumActivity>(AlbumActivity.ARG_UID to (AccountHelper.getUserId(context) ?: ""), AlbumActivity.ARG_SEX to userInfo?.user?.sex!!))
                }

        findViewById<TextView>(R.id.settingPart)
                .onClick {
                    context.startActivity(context.intentFor<SettingActivity>())
                }
    }

    private fun loadData() {
        // Binds the profile presenter to the stored user id, or to an empty string when none is
        // stored, before any load is requested.
        userPresenter.attachWithUid(activity, AccountHelper.getUserId(context) ?: "")
        relationPresenter.attach(activity)

        // Runs for each user info result. The content is only shown after binding, so half-filled
        // views are never visible.
        userPresenter.onUserInfo = {
            userInfo = it
            bindUserInfo()
            findViewById<LinearLayout>(R.id.contentView).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.progressbar).visibility = View.INVISIBLE
        }

        // Re-points the profile presenter at the given user's uid. Then, one second later on the
        // main thread, it makes this view visible and reloads with that user's token. Each call
        // replaces delaySubscription, and only the latest delay is cancelled on detach.
        relationPresenter.userCallback = { user ->
            userPresenter.attachWithUid(activity, user.uid)
            // Show the view and refresh with the user's token after one second
            delaySubscription = Observable.just(1).delay(1, TimeUnit.SECONDS).subscribeOn(Schedulers.immediate()).observeOn(AndroidSchedulers.mainThread()).subscribe {

                // Undoes a GONE that stringCallback may have set earlier.
                visibility = VISIBLE
                userPresenter.loadUserInfo(false, user.token)

            }
        }

        // Any string result hides the whole container until a later userCallback shows it again.
        relationPresenter.stringCallback = {
            visibility = GONE
        }
    }

    /**
     * Sets the photo count label, then fills one thumbnail per photo or hides the row when there
     * are none.
     */
    fun loadPhotos() {

        // A missing photos_count is shown as 0.
        findViewById<TextView>(R.id.photoCountView)?.text =
                context.getString(R.string.by, AccountHelper.getSexString(context, true, userInfo?.user?.sex!!), userInfo?.user?.photos_count ?: 0)
        // Returning here on null or empty keeps the range below from indexing a missing list.
        if (userInfo?.photos == null || userInfo?.photos?.size == 0) {
            findViewById<LinearLayout>(R.id.photoFourView)?.visibility = View.GONE
            return
        }
        findViewById<LinearLayout>(R.id.photoFourView)?.visibility = View.VISIBLE
        // One child image view of photoFourView per photo
        Observable.range(0, userInfo?.photos!!.size).subscribe {
            // A null thumbnail path still goes to Glide, which then shows the placeholder.
            val path = userInfo?.photos?.get(it)?.attach_path?.thumb
            // Photo index it maps to child index it of photoFourView. With 3 photos, children 0, 1
            // and 2 are made visible and loaded, and any later children keep their existing
            // visibility.
            val imageView = findViewById<LinearLayout>(R.id.photoFourView).getChildAt(it) as ImageView
            imageView.visibility = View.VISIBLE
            Glide.with(context)
                    .load(path)
                    .placeholder(R.drawable.cj)
                    .centerCrop()
                    .crossFade()
                    .into(imageView)
        }
    }
}
