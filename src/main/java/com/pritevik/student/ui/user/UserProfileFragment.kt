/*
 * Shows the current user's profile header (avatar, name, verified mark, counts, sex icon and gold
 * value) and sends taps on its sections to other screens. When the activity is created, the
 * fragment attaches two presenters and wires the click listeners. It then binds the views once
 * with no data and asks the user presenter to load user info using the stored token. Results come
 * back through presenter callbacks: onUserInfo caches the profile and rebinds, userCallback
 * re-attaches the user presenter for a new uid and reloads, and stringCallback clears the cache.
 * Most taps open the login screen instead when no one is logged in.
 */
package com.pritevik.student.ui.user

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.ActivityOptionsCompat
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pritevik.amigodata.bean.UserInfo
import com.pritevik.student.album.AlbumActivity
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.dialogs.AnalyticsEvents
import com.pritevik.student.online.R
import com.pritevik.student.present.AccountPresenter
import com.pritevik.student.present.UserProfilePresenter
import com.pritevik.student.ui.BaseActivity
import com.pritevik.student.ui.SettingActivity
import com.pritevik.student.ui.fragment.BaseFragment
import com.pritevik.student.ui.main.LoginActivity
import com.bumptech.glide.Glide
import com.tendcloud.tenddata.TCAgent
import jp.wasabeef.glide.transformations.CropCircleTransformation
import kotlinx.android.synthetic.main.fragment_user_profile.*
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textResource

class UserProfileFragment : BaseFragment() {
    private val userPresenter = UserProfilePresenter()
    private val profilePresenter = AccountPresenter()
    /**
     * The cast runs on first access, which happens in initPresenters, so the hosting activity must
     * be a BaseActivity or that first call throws ClassCastException.
     */
    private val activityLazy = lazy { context as BaseActivity }
    /**
     * Null before the first load and after stringCallback; bindUserViews then falls back to empty
     * strings and "0" counts.
     */
    private var userInfo: UserInfo? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_user_profile, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Presenters and their callbacks must be set up before loadUserInfo so its result reaches
        // onUserInfo; bindUserViews here fills the views with defaults, since userInfo is still
        // null.
        initPresenters()
        bindClickListeners()
        bindUserViews()

        userPresenter.loadUserInfo(true, AccountHelper.getUserToken(context))
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Both presenters were attached in initPresenters and are detached together when the view
        // goes away.
        userPresenter.detach()
        profilePresenter.detach()
    }

    private fun bindUserViews(){
        // The avatar is cropped to a circle using Glide's shared bitmap pool, with the placeholder
        // shown while loading and the fallback drawable on error.
        Glide.with(context).load(userInfo?.user?.headimg?.thumb ?: "").placeholder(R.drawable.avatar_default).error(R.drawable.avatar_fallback).centerCrop().crossFade().bitmapTransform(CropCircleTransformation(Glide.get(context).bitmapPool)).into(headImage)
        unameView?.text = userInfo?.user?.uname ?: ""
        // A null flag counts as not verified; the else branch clears the end drawable so the mark
        // does not remain after the profile is reset.
        if (userInfo?.user?.isVMark ?: false) {
            unameView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verified, 0)
        } else {
            unameView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        // Counts go through HTML format strings so the resource can style the number; a missing
        // count is passed as "0".
        followCountView?.text =
                Html.fromHtml(context.getString(R.string.follow_count_format, userInfo?.user?.follow_count ?: "0"))
        followerCountView?.text =
                Html.fromHtml(context.getString(R.string.follower_count_format, userInfo?.user?.follower_count ?: "0"))
        dynamicCountView?.text =
                Html.fromHtml(context.getString(R.string.dynamic_count_format, userInfo?.user?.feed_count ?: "0"))
        sexImage.imageResource = AccountHelper.getSexIcon(context, userInfo?.user?.sex ?: "")
        goldCountView.text = userInfo?.user?.it_value_count ?: "0"

        // Logged-out users see a prompt in place of the user name
        if (!AccountHelper.isLogin(context)) {
            // This runs after the name was set above, so the prompt overwrites any cached name.
            unameView?.let { it.textResource = R.string.login_prompt }
        }
    }

    private fun bindClickListeners() {
        modifyUserInfoView.onClick {
            // Each guarded listener follows the same pattern: if the user is logged in, it logs an
            // analytics event (for most targets) and opens the screen; otherwise it opens
            // LoginActivity.
            if (AccountHelper.isLogin(context)) {
                TCAgent.onEvent(context, AnalyticsEvents.EDIT_PROFILE)
                context?.startActivity(context?.intentFor<ModifyUserInfoActivity>())
            } else {
                context?.startActivity(context?.intentFor<LoginActivity>())
            }
        }
        topicTitleView.onClick {
            if (AccountHelper.isLogin(context)) {
                TCAgent.onEvent(context, AnalyticsEvents.MY_TOPICS)
                // The list is opened for the stored user id, or "" if none is stored, along with
                // the loaded sex value.
                context.startActivity(context.intentFor<UserTopicListActivity>(UserTopicListActivity.ARG_UID to (AccountHelper.getUserId(context)
                        ?: ""), UserTopicListActivity.ARG_SEX to (userInfo?.user?.sex ?: "")))
            } else {
                context?.startActivity(context?.intentFor<LoginActivity>())
            }
        }
        postTitleView.onClick {
            if (AccountHelper.isLogin(context)) {
                TCAgent.onEvent(context, AnalyticsEvents.MY_POSTS)
                context.startActivity(context.intentFor<UserPostListActivity>(
                        UserPostListActivity.uidArgName to (AccountHelper.getUserId(context)
                        ?: ""), UserPostListActivity.sexArgName to (userInfo?.user?.sex ?: "")
                ))
            } else {
                context?.startActivity(context?.intentFor<LoginActivity>())
            }
        }

        followerCountView.onClick {
            if (AccountHelper.isLogin(context)) {
                TCAgent.onEvent(context, AnalyticsEvents.FOLLOWERS)
                context.startActivity(context.intentFor<FollowerListActivity>(FollowerListActivity.ARG_UID to ((AccountHelper.getUserId(context) ?: ""))))
            } else {
                context?.startActivity(context?.intentFor<LoginActivity>())
            }
        }
        followCountView.onClick {
            if (AccountHelper.isLogin(context)) {
                TCAgent.onEvent(context, AnalyticsEvents.FOLLOWING)
                context.startActivity(context.intentFor<FollowListActivity>(FollowerListActivity.ARG_UID to ((AccountHelper.getUserId(context) ?: ""))))
            } else {
                context?.startActivity(context?.intentFor<LoginActivity>())
            }
        }

        photoFourView.onClick {
            if (AccountHelper.isLogin(context)) {
                resolveActivity().startActivity(resolveActivity().intentFor<AlbumActivity>(
                        AlbumActivity.ARG_UID to (AccountHelper.getUserId(context)
                        ?: ""), AlbumActivity.ARG_SEX to (userInfo?.user?.sex ?: "")
                ))
            } else {
                context?.startActivity(context?.intentFor<LoginActivity>())
            }
        }

        // Settings is the one target that opens without a login check.
        settingPart.onClick {
            context.startActivity(context.intentFor<SettingActivity>())
        }

        dynamicCountView.onClick {
            if (AccountHelper.isLogin(context)) {
                context.startActivity(context.intentFor<UserDynamicListActivity>(
                        UserDynamicListActivity.uidArgName to (userInfo?.user?.uid ?: AccountHelper.getUserId(context) ?: ""),
                        UserDynamicListActivity.sexArgName to (userInfo?.user?.sex ?: "")
                ))
            } else {
                context?.startActivity(context?.intentFor<LoginActivity>())
            }
        }

        userInforView.onClick {
            if (AccountHelper.isLogin(context)) {
                // The avatar becomes a shared element under the named transition; context is cast
                // to Activity for this.
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        context as Activity,
                        headImage, context.getString(R.string.head_image_transition)
                )

                context.startActivity(context.intentFor<UserInforActivity>(
                        UserInforActivity.argUserId to (AccountHelper.getUserId(context)!!)
                ), options.toBundle())
            } else {
                context?.startActivity(context?.intentFor<LoginActivity>())
            }
        }
    }

    private fun initPresenters() {
        // Attaches with the stored id, or "" when logged out; userCallback may later re-attach
        // with another uid.
        userPresenter.attachWithUid(
                resolveActivity(),
                AccountHelper.getUserId(context) ?: ""
        )
        profilePresenter.attach(resolveActivity())

        userPresenter.onUserInfo = {
            userInfo = it
            bindUserViews()
        }
        // When the account presenter supplies a user, the header switches to that account: the
        // presenter is re-attached with its uid and reloaded with its token.
        profilePresenter.userCallback = {
            userPresenter.attachWithUid(resolveActivity(), it.uid)
            userPresenter.loadUserInfo(false, it.token)
        }
        // Clears the cached profile and rebinds, resetting every view to its default and, if
        // logged out, showing the login prompt.
        profilePresenter.stringCallback = {
            userInfo = null
            bindUserViews()
        }
    }

    /**
     * Every presenter call and AlbumActivity launch goes through here, so they share the single
     * lazily cast activity.
     */
    private fun resolveActivity(): BaseActivity = activityLazy.value
}
