/*
 * Shows a user profile from a cached or freshly fetched UserInfo, keyed by the user id passed in
 * the intent. onCreate reads that id, attaches the three presenters and their callbacks, wires
 * click handlers and the enter transition, and then calls loadFromCache. Cached data and
 * userPresenter.onUserInfo both lead to onCacheLoaded, which stores userInfo and re-renders the
 * whole screen. Follow and block results change the isfollow and isblack flags ("1" or "0") of the
 * stored userInfo in place, so the button, count and bottom-sheet menu update without a refetch.
 * onDestroy detaches the presenters.
 */
package com.pritevik.student.ui.user

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.text.Html
import android.text.TextUtils
import android.transition.ChangeBounds
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.pritevik.amigodata.bean.UserInfo
import com.pritevik.amigodata.util.net.MemoryCache
import com.pritevik.galleryamigo.PreviewPhotoActivity
import com.pritevik.galleryamigo.SelectPhotoActivity
import com.pritevik.galleryamigo.model.PhotoInfo
import com.pritevik.student.album.AlbumActivity
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.dialogs.AnalyticsEvents
import com.pritevik.student.dialogs.RegionCodes
import com.pritevik.student.dialogs.MaterialDialogsKt
import com.pritevik.student.online.R
import com.pritevik.student.present.FollowPresenter
import com.pritevik.student.present.FollowPresenter2
import com.pritevik.student.present.UserProfilePresenter
import com.pritevik.student.ui.BaseCacheActivity
import com.pritevik.student.ui.ReportActivity
import com.pritevik.student.ui.chat.NewChatActivity
import com.pritevik.student.ui.main.LoginActivity
import com.bumptech.glide.Glide
import com.tendcloud.tenddata.TCAgent
import jp.wasabeef.glide.transformations.CropCircleTransformation
import kotlinx.android.synthetic.main.ak.*
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.onRefresh
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource
import org.jetbrains.anko.toast
import rx.Observable

/**
 * Renders UserInfo through BaseCacheActivity, which supplies loadFromCache and calls the cacheKey,
 * onCacheLoaded, fetchData and getSwipeRefresh overrides below.
 */
class UserInforActivity : BaseCacheActivity<UserInfo>() {

    companion object {
        /**
         * Intent extra key for the profile's user id; onCreate reads it, and the id then feeds the
         * cache key and every presenter call.
         */
        @JvmField val argUserId = "arg_user_id"
    }

    private var userInfo: UserInfo? = null
    /**
     * Net follower change from follow actions on this screen since the last load; it is added to
     * the loaded follower_count.
     */
    private var followerCountDelta = 0
    /**
     * Set from the intent extra in onCreate, and the extra can be null; the setter is private, so
     * other classes can only read it, as BlockUserDialog does.
     */
    var userId: String? = ""
        private set

    /**
     * Used for block and unblock; its resultCallback keeps userInfo.isblack in step.
     */
    private val blacklistPresenter = FollowPresenter()
    private val userPresenter = UserProfilePresenter()
    private val followPresenter = FollowPresenter2()

    /**
     * Inflated once and reused, so each opening of the menu looks up the same row views again.
     */
    private val menuView by lazy {
        LayoutInflater.from(this).inflate(R.layout.e3, null, false)
    }
    private val menuDialog by lazy {
        BottomSheetDialog(this).apply {
            setContentView(menuView)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ak)
        setSupportActionBar(toolbar)
        supportActionBar?.title = ""
        // userId must be read before setupCallbacks, because attachWithUid captures it, and before
        // loadFromCache, because cacheKey formats it.
        userId = intent.getStringExtra(argUserId)

        // Stays hidden until the first onCacheLoaded, so no empty profile is shown.
        content.visibility = View.GONE

        setupCallbacks()
        setupClickListeners()
        setupEnterTransition()
        loadFromCache()
    }

    private fun setupEnterTransition() {
        // The shared-element transition and the slide-in animations run only on Lollipop and
        // later; older devices show the screen with no animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.run {
                setSharedElementsUseOverlay(true)
                val sharedElementEnterTransition = ChangeBounds().setDuration(500)
                setSharedElementEnterTransition(sharedElementEnterTransition)
            }

            // Postponed until the header image is laid out, so that the shared element animates to
            // its final bounds.
            ActivityCompat.postponeEnterTransition(this)
            // Start the postponed transition and slide the content in once the header image is about to draw
            headImage.getViewTreeObserver().addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // Removed on the first call, so the transition and the animations start only
                    // once.
                    headImage.getViewTreeObserver().removeOnPreDrawListener(this)
                    ActivityCompat.startPostponedEnterTransition(this@UserInforActivity)

                    // Starting one display height down makes the panel slide up into place over
                    // 500 ms, the same length as the ChangeBounds transition.
                    userSettingLayout.setTranslationY(getWindowManager().getDefaultDisplay().getHeight().toFloat())
                    userSettingLayout.animate().translationY(0f).setDuration(500).start()

                    bottomButtons.setTranslationY(getWindowManager().getDefaultDisplay().getHeight().toFloat())
                    bottomButtons.animate().translationY(0f).setDuration(500).start()

                    // The banner fades to full opacity over twice as long as the slides.
                    bannerImage.animate().alpha(1f).setDuration(1000).start()
                    // Returning true lets the current frame draw.
                    return true
                }
            })
        }
    }

    override fun onBackPressed() {
        // Plays the shared-element transition in reverse where supported, instead of the default
        // finish.
        ActivityCompat.finishAfterTransition(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        blacklistPresenter.detach()
        followPresenter.detach()
        userPresenter.detach()
    }

    /**
     * MemoryCache.keyUserInfo is a format pattern, and userId fills it, so each profile has its
     * own cache entry.
     */
    override fun cacheKey() = String.format(MemoryCache.keyUserInfo, userId)

    /**
     * Single render path for cached data and for fresh data from userPresenter.onUserInfo.
     */
    override fun onCacheLoaded(data: UserInfo) {
        userInfo = data
        // Reset, so the follower count shown after a reload starts from this data's
        // follower_count.
        followerCountDelta = 0
        renderUserInfo()
        updateFollowButton(userInfo?.isfollow == "1")

        refreshLayout.isRefreshing = false
        // Rebuilds the options menu so that it reflects the new follow and block flags.
        invalidateOptionsMenu()


        content.visibility = View.VISIBLE
    }

    override fun fetchData(force: Boolean) {
        // force is passed through unchanged; the request carries the signed-in user's token.
        userPresenter.loadUserInfo(force, AccountHelper.getUserToken(this))
    }

    override fun getSwipeRefresh(): SwipeRefreshLayout = refreshLayout

    private fun setupCallbacks() {
        followPresenter.attach(this)
        // Passes "" when userId is null.
        userPresenter.attachWithUid(this, userId ?: "")
        blacklistPresenter.attach(this)

        // Runs after a follow or unfollow (the flag is the new state). The follower count shown is
        // the loaded one plus this screen's net change (e.g. "12" shows 13 after a follow, 12 again
        // after an unfollow), without refetching.
        followPresenter.onResult = { success, message ->
            hideLoading()
            toast(message)
            val wasFollowed = userInfo?.isfollow == "1"
            if (success && !wasFollowed) followerCountDelta += 1
            if (!success && wasFollowed) followerCountDelta -= 1
            val follower_count = userInfo?.user?.follower_count
            if (success) {
                // Both branches build the same count text; they differ only in the label and the
                // stored isfollow value.
                followerCountView?.let {
                    it.text = Html.fromHtml(getString(R.string.bz, follower_count?.toInt()?.plus(followerCountDelta).toString()))
                }
                // R.string.bx is the followed label, as in renderUserInfo; setting isfollow to "1"
                // makes the next tap send the opposite request and gives the next delta its
                // correct sign.
                followBtn.textResource = R.string.bx
                userInfo?.isfollow = "1"
            } else {
                followerCountView?.let {
                    it.text = Html.fromHtml(getString(R.string.bz, (follower_count?.toInt()?.plus(followerCountDelta)).toString()))
                }
                // R.string.bu is the not-followed label; isfollow "0" likewise flips the next tap
                // and the next delta.
                followBtn.textResource = R.string.bu
                userInfo?.isfollow = "0"
            }
            updateFollowButton(success)
        }
        // Fresh data from the server renders exactly as cached data does.
        userPresenter.onUserInfo = {
            onCacheLoaded(it)
        }
        // Hides the loading indicator that the remark update shows.
        userPresenter.onMessage = {
            hideLoading()
            toast(it)
        }
        // true means the user is now blocked. Blocking also clears the local follow state and
        // restyles the button; unblocking leaves isfollow unchanged.
        blacklistPresenter.resultCallback = {
            userInfo?.isblack = if (it) "1" else "0"
            if (it) {
                userInfo?.isfollow = "0"
                updateFollowButton(false)
            }
            invalidateOptionsMenu()
        }
    }

    /**
     * Reads every displayed field from userInfo; onCacheLoaded calls it each time data arrives.
     */
    private fun renderUserInfo() {
        // Loads the thumbnail cropped to a circle, showing a placeholder while it loads and an
        // error drawable if loading fails.
        Glide.with(this).load(userInfo?.user?.headimg?.thumb).placeholder(R.drawable.bt).centerCrop().error(R.drawable.ch).crossFade().bitmapTransform(CropCircleTransformation(Glide.get(this).bitmapPool)).into(headImage)

        // The banner uses the original-size background image, not a thumbnail.
        Glide.with(this).load(userInfo?.user?.bkimg?.original).placeholder(R.drawable.ci).error(R.mipmap.cy).centerCrop().crossFade().into(bannerImage)

        // The name is parsed as HTML, so any markup in it renders instead of showing as text.
        unameView?.text = Html.fromHtml(userInfo?.user?.uname ?: "")
        // Shows the mark drawable to the right of the name for flagged users; the else branch
        // clears it, so a re-render never leaves a stale mark.
        if (userInfo?.user?.isVMark == true) {
            unameView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ax, 0)
        } else {
            unameView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }

        descView?.text = userInfo?.user?.intro
        // Hidden when intro is null or empty.
        descView?.visibility = if (TextUtils.isEmpty(userInfo?.user?.intro)) View.GONE else View.VISIBLE

        // Each count is inserted into an HTML string resource and then parsed.
        followCountView?.text = Html.fromHtml(getString(R.string.bt, userInfo?.user?.follow_count))
        followerCountView?.text = Html.fromHtml(getString(R.string.bz, userInfo?.user?.follower_count))
        dynamicCountView?.text = Html.fromHtml(getString(R.string.bl, userInfo?.user?.feed_count))

        sexImage.imageResource = AccountHelper.getSexIcon(this,
                userInfo?.user?.sex!!)

        updatePhotos()

        // Passes whether this profile belongs to the signed-in user, plus the profile's sex, and
        // AccountHelper's string fills R.string.cc; the post title below does the same with
        // R.string.cb.
        topicTitleView?.let {
            it.text = getString(R.string.cc,
                    AccountHelper.getSexString(this,
                            userInfo?.user?.uid == AccountHelper.getUserId(this), userInfo?.user?.sex!!))
        }

        postTitleView?.let {
            it.text = getString(R.string.cb,
                    AccountHelper.getSexString(this,
                            userInfo?.user?.uid == AccountHelper.getUserId(this), userInfo?.user?.sex!!))
        }

        topicCountView?.let {
            // Counts are shown as the raw strings, or as empty when null.
            it.text = userInfo?.user?.notes_count ?: ""
        }
        postCountView?.let {
            it.text = userInfo?.user?.posts_count ?: ""
        }

        // Chat and follow buttons are hidden on the signed-in user's own profile.
        bottomButtons?.visibility = if (userInfo?.user?.uid == AccountHelper.getUserId(this)) View.GONE else View.VISIBLE
        // Only "0" selects the not-followed label; any other value, null included, shows
        // R.string.bx.
        followBtn?.textResource = if (userInfo?.isfollow.equals("0")) R.string.bu else R.string.bx

        // Re-registered on each render; a pull calls fetchData(false).
        refreshLayout.onRefresh {
            fetchData(false)
        }

        // Hidden when city is null or empty; RegionCodes turns the stored city value into display
        // text.
        locationInfoView.visibility = if (TextUtils.isEmpty(userInfo?.user?.city)) View.GONE else View.VISIBLE
        locationInfoView.text = RegionCodes.getInstance(this).formatEnglishRegion(userInfo?.user?.city ?: "")

        studyLogFirstView.visibility = if (TextUtils.isEmpty(userInfo?.user?.school?.ename)) View.GONE else View.VISIBLE
        studyLogFirstView.text = userInfo?.user?.school?.ename

        val remark = userInfo?.remark ?: ""
        // Wraps a non-empty remark in parentheses, so "Ann" shows as "(Ann)"; an empty remark
        // shows nothing.
        remarkView.text = if (TextUtils.isEmpty(remark)) "" else "(" + userInfo?.remark + ")"

        userNumberView.text = userInfo?.user?.number


        // On the user's own profile, the edit button replaces the block/report menu.
        if (userInfo?.user?.uid == AccountHelper.getUserId(this)) {
            toolbarRightMenu.visibility = View.GONE
            modifyInforRightMenu.visibility = View.VISIBLE
        } else {
            toolbarRightMenu.visibility = View.VISIBLE
            modifyInforRightMenu.visibility = View.GONE
        }
    }

    /**
     * Handlers read userInfo when tapped, so they act on whatever data was loaded last.
     */
    private fun setupClickListeners() {
        talkBtn.onClick {
            TCAgent.onEvent(this, AnalyticsEvents.PROFILE_CHAT)
            // Chat needs a signed-in account; otherwise the login screen opens.
            if (AccountHelper.isLogin(this)) {
                startActivity<NewChatActivity>(
                        NewChatActivity.ARG_UID to userInfo?.user?.uid!!,
                        NewChatActivity.ARG_HEADIMG to (userInfo?.user?.headimg?.thumb ?: ""),
                        NewChatActivity.ARG_UNAME to (userInfo?.user?.uname ?: ""))
            } else {
                startActivity<LoginActivity>()
            }
        }

        followBtn.onClick {
            TCAgent.onEvent(this, AnalyticsEvents.PROFILE_FOLLOW)
            if (AccountHelper.isLogin(this)) {
                // isfollow "1" sends follow(userId, true) and "0" sends follow(userId, false); any
                // other value, such as null before data loads, sends nothing.
                if (userInfo?.isfollow == "1") {
                    followPresenter.follow(userId!!, true)
                } else if (userInfo?.isfollow == "0") {
                    followPresenter.follow(userId!!, false)
                }
            } else {
                startActivity<LoginActivity>()
            }
        }

        (topicTitleView.parent as View).onClick {
            // Logs the analytics event, then opens the topic list with this profile's id and sex.
            TCAgent.onEvent(this, AnalyticsEvents.PROFILE_TOPICS)

            startActivity<UserTopicListActivity>(
                    UserTopicListActivity.ARG_UID to userId!!,
                    UserTopicListActivity.ARG_SEX to userInfo?.user?.sex!!
            )
        }

        (postTitleView.parent as View).onClick {
            TCAgent.onEvent(this, AnalyticsEvents.PROFILE_POSTS)

            startActivity<UserPostListActivity>(
                    UserPostListActivity.uidArgName to userId!!,
                    UserPostListActivity.sexArgName to userInfo?.user?.sex!!)
        }

        followerCountView.onClick {
            TCAgent.onEvent(this, AnalyticsEvents.PROFILE_FOLLOWERS)

            startActivity<FollowerListActivity>(FollowerListActivity.ARG_UID to userId!!)
        }

        followCountView.onClick {
            TCAgent.onEvent(this, AnalyticsEvents.PROFILE_FOLLOWING)

            // The following list receives the id under FollowerListActivity.ARG_UID.
            startActivity<FollowListActivity>(FollowerListActivity.ARG_UID to userId!!)
        }

        dynamicCountView.onClick {
            TCAgent.onEvent(this, AnalyticsEvents.PROFILE_DYNAMICS)

            // Takes the uid from the loaded userInfo rather than from userId.
            startActivity<UserDynamicListActivity>(
                    UserDynamicListActivity.uidArgName to userInfo?.user?.uid!!,
                    UserDynamicListActivity.sexArgName to userInfo?.user?.sex!!
            )
        }

        headImage.onClick {
            // Builds a one-photo list holding the avatar's original and thumbnail URLs for the
            // previewer.
            val photos = mutableListOf<PhotoInfo>()
            photos.add(
                PhotoInfo(0, userInfo?.user?.headimg?.original ?: "", userInfo?.user?.headimg?.thumb ?: "", 0, 0))
            startActivity<PreviewPhotoActivity>(SelectPhotoActivity.EXTRA_SELECT_PHOTOS to photos)
        }

        leftButton.onClick {
            // Behaves exactly like the system back button, including the reverse transition.
            onBackPressed()
        }

        modifyInforRightMenu.onClick {
            startActivity<ModifyUserInfoActivity>()
        }

        // The sheet is shown first, and its rows are set up afterwards; each opening replaces the
        // row listeners set by the previous one.
        toolbarRightMenu.onClick {
            menuDialog.show()
            val blockView = menuView.findViewById(R.id.mf) as TextView
            val reportView = menuView.findViewById(R.id.mg) as TextView
            val remarkMenuView = menuView.findViewById(R.id.mh) as TextView

            // Setting a remark is offered only while the user is followed.
            remarkMenuView.visibility = if (userInfo?.isfollow == "1") View.VISIBLE else View.GONE
            // The label is R.string.ea when isblack is "0" and R.string.e7 otherwise.
            blockView.textResource = if (userInfo?.isblack == "0") R.string.ea else R.string.e7

            blockView.onClick {
                if (AccountHelper.isLogin(this)) {
                    // Blocking asks for confirmation first, while unblocking runs at once; any
                    // other isblack value does nothing.
                    if (userInfo?.isblack == "0") {
                        MaterialDialogsKt.materialAlert(this, R.string.b4, null) { it.apply {
                            positiveText(R.string.b6)
                            onPositive(MaterialDialog.SingleButtonCallback { _, _ ->
                                blacklistPresenter.block(userId!!)
                            })
                            negativeText(R.string.ax)
                        } }.show()
                    } else if (userInfo?.isblack == "1") {
                        blacklistPresenter.unblock(userId!!)
                    }
                } else {
                    startActivity<LoginActivity>()
                }


                // The sheet closes in every branch, including the login redirect.
                menuDialog.dismiss()
            }
            reportView.onClick {
                if (AccountHelper.isLogin(this)) {
                    TCAgent.onEvent(this, AnalyticsEvents.PROFILE_REPORT)

                    startActivity<ReportActivity>(
                            ReportActivity.EXTRA_UID to userId!!,
                            ReportActivity.EXTRA_TYPE to "1"
                    )
                } else {
                    startActivity<LoginActivity>()
                }

                menuDialog.dismiss()
            }
            remarkMenuView.onClick {
                if (AccountHelper.isLogin(this)) {
                    val mark = userInfo?.remark ?: ""

                    // Pre-fills the current remark. BlockInputListener ignores per-keystroke
                    // input, so the text is read only when the positive button is pressed.
                    MaterialDialogsKt.materialEditAlertWithHint(this, "8个汉字以内", mark, true,
                            BlockInputListener, 8, 1) { it.apply {
                        title(R.string.ey)
                        positiveText(R.string.b6)
                        onPositive(MaterialDialog.SingleButtonCallback { dialog, _ ->
                            showLoading()
                            // Shows a loading indicator, which userPresenter.onMessage hides.
                            userPresenter.updateRemark(userId!!, dialog.inputEditText?.text.toString())
                        })
                    } }.show()
                } else {
                    startActivity<LoginActivity>()
                }

                menuDialog.dismiss()
            }
        }
    }

    /**
     * Followed uses the ep background with R.color.y text; not followed uses er with white text.
     */
    private fun updateFollowButton(isFollow: Boolean) {
        followBtn?.backgroundResource = if (isFollow) R.drawable.ep else R.drawable.er
        followBtn?.textColor = if (isFollow) ContextCompat.getColor(this, R.color.y) else Color.WHITE
    }

    /**
     * The photo section shows on the user's own profile even when there are no photos, so the
     * album stays reachable, or on any profile with at least one photo.
     */
    fun updatePhotos() {
        if (userInfo?.user?.uid == AccountHelper.getUserId(this) || (userInfo?.photos != null && (userInfo?.photos?.size ?: 0) > 0)) {
            line1?.visibility = View.VISIBLE
            photoCountView?.visibility = View.VISIBLE
            // The header row can show while the thumbnail row stays hidden, such as on an own
            // profile with no photos.
            photoFourView?.visibility = if (userInfo?.photos == null || userInfo?.photos?.size == 0) View.GONE else View.VISIBLE
            photoCountView?.let {
                it.text = getString(R.string.c9, AccountHelper.getSexString(this, false,
                        userInfo?.user?.sex!!), userInfo?.user?.photos_count ?: 0)
            }

            // range emits indexes 0 to size - 1 synchronously. With 3 photos, children 0, 1 and 2
            // become visible and load thumbnails, so photoFourView needs at least as many children
            // as there are photos.
            Observable.range(0, userInfo?.photos?.size ?: 0).subscribe {
                val url = userInfo?.photos?.get(it)?.attach_path?.thumb

                (photoFourView.getChildAt(it) as ImageView).visibility = View.VISIBLE
                Glide.with(this).load(url).placeholder(R.drawable.ck).centerCrop().crossFade().into(photoFourView.getChildAt(it) as ImageView)
            }

            (photoCountView.parent as View).onClick {
                TCAgent.onEvent(this, AnalyticsEvents.PROFILE_ALBUM)
                // Re-registered on each render; opens the album with this profile's id and sex.
                startActivity<AlbumActivity>(
                        AlbumActivity.ARG_UID to userId!!,
                        AlbumActivity.ARG_SEX to userInfo?.user?.sex!!
                )
            }
        } else {
            // With no photos on someone else's profile, the whole section is hidden.
            photoCountView?.visibility = View.GONE
            photoFourView?.visibility = View.GONE
            line1?.visibility = View.GONE
        }

    }

    /**
     * Builder configuration for a block confirmation dialog; its positive button calls
     * blacklistPresenter.block for this profile's userId.
     */
    private class BlockUserDialog(activity: UserInforActivity) : (MaterialDialog.Builder) -> Unit {
        /**
         * Holds the activity whose presenter and userId the positive button uses.
         */
        var activity: UserInforActivity
        init {
            this.activity = activity
        }

        /**
         * Lets an instance be passed wherever a builder-configuring lambda is expected.
         */
        override fun invoke(builder: MaterialDialog.Builder) {
            configureBlockDialog(builder)
        }


        /**
         * Uses the R.string.b3 and R.string.au button texts, unlike the inline block dialog, which
         * uses b6 and ax.
         */
        fun configureBlockDialog(builder: MaterialDialog.Builder) {
            with(builder) {
                positiveText(R.string.b3)
                onPositive(MaterialDialog.SingleButtonCallback { _, _ ->
                    activity.blacklistPresenter.block(activity.userId!!)
                })
                negativeText(R.string.au)
            }
        }
    }
}
