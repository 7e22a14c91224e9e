/*
 * Presenter for a user profile screen that calls UserService for user info, the album, reminds and
 * profile edits, and passes results to the screen through its assignable callback properties. User
 * info reaches the screen indirectly: loadUserInfo posts the result on the EventBus under a key
 * built from uid, and the subscription made in onAttached hands it to onUserInfo. Most write
 * operations show a loading indicator, then rerun loadUserInfo without cache on success so the
 * screen refreshes. Image uploads also post on imageUploadedKey, which fires onRefresh. detach
 * unregisters both bus sources.
 */
package com.pritevik.student.present

import android.text.TextUtils
import com.alibaba.sdk.android.oss.OSS
import com.pritevik.amigodata.repository.UserService
import com.pritevik.amigodata.bean.Headimg
import com.pritevik.amigodata.bean.Remind
import com.pritevik.amigodata.bean.User
import com.pritevik.amigodata.bean.UserInfo
import com.pritevik.amigodata.bus.EventBus
import com.pritevik.amigodata.config.Constants
import com.pritevik.amigodata.config2.DataKeys
import com.pritevik.amigodata.dispatcher.Dispatcher
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.ui.BaseActivity
import com.fasterxml.jackson.databind.JsonNode
import com.trello.rxlifecycle.ActivityEvent
import org.jetbrains.anko.toast
import rx.Observable

class UserProfilePresenter : BasePresenter(), DataKeys {
    override var ossClient:OSS? = null
    /**
     * Resolved lazily on first use because it needs the activity, and activity!! would throw if
     * this were read before attach.
     */
    private val userServices by lazy {
        Dispatcher.getInstance(activity!!).getService(Dispatcher.getUserActionServiceName()) as UserService
    }
    /**
     * Stays empty until attachWithUid sets it; fetchAlbum refuses to run while it is empty.
     */
    private var uid=""
    /**
     * Kept so that detach can unregister the same Observable that onAttached registered.
     */
    private var userInfoSource: Observable<UserInfo>?=null
    private var stringSource: Observable<String>?=null
    //呈现用户信息
    var onUserInfo:(UserInfo)->Unit={}
    //呈现查询结果
    var onJson:(JsonNode)->Unit={}
    //呈现相册数据更新
    var onPhotos:(ArrayList<String>,Boolean)->Unit={ p,r-> }
    //呈现头像数据更新
    var onHeadimg:(Headimg)->Unit={}
    //呈现背景数据更新
    var onBkimg:(Headimg)->Unit={}
    //呈现用户信息数据更新
    var onUser:(User)->Unit={}
    //呈现消息数据更新
    var onReminds:(ArrayList<Remind>)->Unit={}
    //呈现消息
    var onMessage:(String)->Unit={}
    //呈现刷新信号
    var onRefresh:()->Unit={}

    /**
     * uid is assigned before super.attach so that anything attach runs already sees it, since
     * onAttached builds its bus key from uid.
     */
    fun attachWithUid(activity: BaseActivity, uid:String){
        this.uid=uid
        super.attach(activity)
    }

    /**
     * For example, a uid of "42" fills the placeholder in UserService.userInfoUrl, and that URL is
     * the bus key. The image-upload subscription ignores its String payload and only signals
     * onRefresh.
     */
    override fun onAttached() {
        init(activity!!)
        val userInfoUrl=String.format(UserService.userInfoUrl,uid)
        userInfoSource=EventBus.getInstance().register(userInfoUrl, UserInfo::class.java)
        userInfoSource?.subscribe({
            onUserInfo(it)
        })
        stringSource=EventBus.getInstance().register(DataKeys.imageUploadedKey, String::class.java)
        stringSource?.subscribe({
            onRefresh()
        })
    }

    override fun detach() {
        super.detach()
        // Rebuilds the key from the current uid, so the unregister only matches the registration
        // if uid is unchanged since onAttached.
        val userInfoUrl=String.format(UserService.userInfoUrl,uid)
        EventBus.getInstance().unregister(userInfoUrl,userInfoSource)
        EventBus.getInstance().unregister(DataKeys.imageUploadedKey,stringSource)
    }


    /**
     * The result goes to every bus subscriber of this uid's key, including this presenter's own
     * subscription, and is not passed to a callback directly. Binding to DESTROY ends the request
     * when the activity is destroyed.
     */
    fun loadUserInfo(useCache:Boolean,token:String?){
        runIfAttached {
            val observable = userServices.getUserInfo(token,uid,useCache)
            val s=  observable.compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe({
                    val userInfoUrl = String.format(UserService.userInfoUrl, uid)
                    EventBus.getInstance().post(userInfoUrl, it)
                },{ })
            subscriptions.add(s)
        }
    }

    fun fetchAlbum(){
        runIfAttached {
            // check throws IllegalStateException when uid is empty, for example after an attach
            // that did not go through attachWithUid.
            check(!TextUtils.isEmpty(uid))
            val observable = userServices.getUserAlbum(AccountHelper.getUserToken(activity!!),uid)
            val s=  observable.compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe({
                    onJson(it)
                },{ })
            subscriptions.add(s)
        }
    }

    /**
     * The photo list is joined with commas, so ["a","b"] is sent as "a,b". On success the server's
     * msg field is shown as a toast before the list is reported back.
     */
    fun deletePhotos(photos:List<String>){
        runIfAttached {
            activity!!.showLoading()
            //执行提交任务
            val operation = userServices.deleteUserAlbum(AccountHelper.getUserToken(activity!!),
                TextUtils.join(",",photos))
            val s=  operation.compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe({ json->
                    activity!!.hideLoading()
                    activity!!.toast(json.get("msg").asText())
                    // false tells the screen these photos were removed; uploadPhotosAndSubmit
                    // passes true for added ones.
                    onPhotos(photos as ArrayList<String>,false)
                    loadUserInfo(false, AccountHelper.getUserToken(activity!!));
                },{showError(it) })
            subscriptions.add(s)
        }
    }

    /**
     * Sends the comma-joined photo list to addAlbumPhotos. Success hides the loading indicator,
     * reports the photos with true and reloads user info without cache.
     */
    fun uploadPhotosAndSubmit(photos:List<String>){
        runIfAttached {
            activity!!.showLoading()
            //执行提交任务
            val token=AccountHelper.getUserToken(activity!!)
            val keys=TextUtils.join(",",photos)
            val operation = userServices.addAlbumPhotos(token,keys)
            val s=  operation.compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe({ json->
                        activity!!.hideLoading()
                        onPhotos(photos as ArrayList<String>,true)
                        loadUserInfo(false, AccountHelper.getUserToken(activity!!));
                    },{showError(it) })
            subscriptions.add(s)
        }
    }

    fun uploadHeadimg(headimg:String){
        runIfAttached {
            activity!!.showLoading()
            // The name returned by resolveName is given to both the server call and uploadFile, so
            // both refer to the same image name.
            val url=resolveName(headimg)
            val headImageUpload = userServices.uploadHeadImage(AccountHelper.getUserToken(activity!!), url)
            val s= headImageUpload.compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY)).subscribe({
                activity!!.hideLoading()
                // The service emits a pair, and only its first element is passed to the screen.
                onHeadimg(it.first)
                loadUserInfo(false, AccountHelper.getUserToken(activity!!));
            },{showError(it)})
            subscriptions.add(s)
            // The file upload runs alongside the server call above. When it finishes, it tells
            // image observers to reload and fetches user info again, so loadUserInfo can run twice
            // per upload.
            uploadFile(headimg,url,{_,k->
                //发送图片上传成功广播，如果正在使用图片相关内容，
                //请重新获取图片
                EventBus.getInstance().post(DataKeys.imageUploadedKey,"")
                loadUserInfo(false, AccountHelper.getUserToken(activity!!));
            },{ activity?.runOnUiThread { activity?.toast("图片上传失败") } })
        }
    }

    /**
     * Follows the same two-part flow as uploadHeadimg but for the background image, so its result
     * goes to onBkimg.
     */
    fun uploadBackground(bkimg:String){
        runIfAttached {
            activity!!.showLoading()
            val url=resolveName(bkimg)
            val uploadBackImage = userServices.uploadBackImage(AccountHelper.getUserToken(activity!!), url)
            val s= uploadBackImage.compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY)).subscribe({
                activity!!.hideLoading()
                onBkimg(it.first)
                loadUserInfo(false, AccountHelper.getUserToken(activity!!));
            },{showError(it)})
            subscriptions.add(s)
            // The failure toast goes through runOnUiThread so it is shown on the UI thread,
            // whichever thread reports the failure.
            uploadFile(bkimg,url,{_,k->
                //发送图片上传成功广播，如果正在使用图片相关内容，
                //请重新获取图片
                EventBus.getInstance().post(DataKeys.imageUploadedKey,"")
                loadUserInfo(false, AccountHelper.getUserToken(activity!!));
            },{ activity?.runOnUiThread { activity?.toast("图片上传失败") } })
        }
    }

    /**
     * options go to modifyUserInfo unchanged. On success onUser gets the first element of the
     * returned pair, then user info is reloaded.
     */
    fun updateProfile(options: Map<String, String>) {
        runIfAttached {
            activity!!.showLoading()
            val userInfoUpload = userServices.modifyUserInfo(AccountHelper.getUserToken(activity!!), options)
            val s =  userInfoUpload.compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe({
                    activity!!.hideLoading()
                    onUser(it.first)
                    loadUserInfo(false, AccountHelper.getUserToken(activity!!));
                },{showError(it) })
            subscriptions.add(s)
        }
    }

    fun fetchReminds(){
        runIfAttached {
            // Needs only the stored token and no uid, so it works even when uid is empty.
            val observable = userServices.getRemindList(AccountHelper.getUserToken(activity!!))
            val s=  observable.compose(activity!!.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe({
                        onReminds(it)
                    },{ })
            subscriptions.add(s)
        }
    }

    /**
     * zip emits once both home data and user info have emitted. Only the user info reaches
     * onUserInfo, and an error from either source invokes pendingAction instead.
     */
    fun loadHome(){
        runIfAttached {
            // startOffset is converted to a String because the request takes the offset as text.
            val home = userServices.getHomeData(AccountHelper.getUserToken(activity!!), Constants.DefaultValues.startOffset.toString(),false)
            // Uses the same userInfo call as loadUserInfo, but with an empty uid.
            val userInfoSource = userServices.getUserInfo(AccountHelper.getUserToken(activity!!),"",false)
            val ss=  Observable.zip(home, userInfoSource,{h,u->h to u})
                    .subscribe({
                        onUserInfo(it.second)
                    },{
                        pendingAction.invoke()
                    })
            subscriptions.add(ss)
        }
    }

    /**
     * The uid parameter shadows the property, so the remark targets the given uid while the reload
     * afterwards uses the presenter's own uid.
     */
    fun updateRemark(uid: String, remark: String) {
        runIfAttached {
            val operation=userServices.setRemark(AccountHelper.getUserToken(activity!!), uid, remark)
            val s= operation.subscribe({ event ->
                onMessage(event.get("msg").asText())
                loadUserInfo(false, AccountHelper.getUserToken(activity!!));
            },{showError(it)})
            subscriptions.add(s)
        }
    }
}
