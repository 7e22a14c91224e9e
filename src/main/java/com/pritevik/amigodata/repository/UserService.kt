package com.pritevik.amigodata.repository

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.pritevik.amigodata.api.SiteApi
import com.pritevik.amigodata.api.UserApi
import com.pritevik.amigodata.bean.Headimg
import com.pritevik.amigodata.bean.HomeBean
import com.pritevik.amigodata.bean.Remind
import com.pritevik.amigodata.bean.SchoolOption
import com.pritevik.amigodata.bean.SearchPosts
import com.pritevik.amigodata.bean.SearchTopics
import com.pritevik.amigodata.bean.SearchUsers
import com.pritevik.amigodata.bean.User
import com.pritevik.amigodata.bean.UserInfo
import com.pritevik.amigodata.bus.EventBus
import com.pritevik.amigodata.config.Constants
import com.pritevik.amigodata.database.RemindDatabase
import com.pritevik.amigodata.database.RemindDatabaseKt
import com.pritevik.amigodata.bean.Friend
import com.pritevik.amigodata.net.AmigoRestApi
import com.pritevik.amigodata.util.net.MemoryCache
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.JsonNode
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.ArrayList

/**
 * Account, profile, home, search and remind requests (UserApi and SiteApi). Like the other
 * services, every chain subscribes on a new thread and delivers on the Android main thread.
 */
class UserService(context: Context) : ActionBase(context) {

    companion object {
        private val userInfoAction = getActionPrefix() + "user_info_action"
        private val stringAction = getActionPrefix() + "string_action"
        private val loginAction = getActionPrefix() + "login_action"
        private val userEventAction = getActionPrefix() + "user_event_action"
        private val reloginAction = getActionPrefix() + "relogin_action"

        /** Posted with "" on logout: the unread counts and the signed-out user's views are cleared. */
        val unreadCount = stringAction

        /** Key of the UserInfo events of one user; format it with the uid. */
        val userInfoUrl = Constants.ApiUrls.baseUrl + "users/info?uid=%s"

        fun userInfoEvent() = userInfoAction
        fun stringEvent() = stringAction
        fun getLoginAction() = loginAction
        fun getUserEventAction() = userEventAction

        /** Posted with the server's message when it refuses the token. */
        fun getReloginKey() = reloginAction
    }

    private val userApi: UserApi get() = AmigoRestApi.client.create(UserApi::class.java)
    private val siteApi: SiteApi get() = AmigoRestApi.client.create(SiteApi::class.java)
    private val mapper = AmigoRestApi.createObjectMapper()

    private fun <T> Observable<T>.onThreads(): Observable<T> =
            subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())

    private fun Observable<JsonNode>.checked(): Observable<JsonNode> =
            map { AmigoRestApi.checkResponse(it) }.onThreads()

    private fun <T> JsonNode.read(field: String, type: Class<T>): T = mapper.treeToValue(get(field), type)

    private fun JsonNode.userAndMessage(): Pair<User, String> = Pair(read("user", User::class.java), get("msg").asText())

    private fun JsonNode.texts(field: String): List<String> = get(field)?.map { it.asText() } ?: emptyList()

    fun login(login: String, password: String, cid: String, deviceid: String): Observable<Pair<User, String>> =
            userApi.login(login, password, Constants.DefaultValues.osName, deviceid, cid, "", "")
                    .map { AmigoRestApi.checkResponse(it).userAndMessage() }.onThreads()

    fun register(login: String, password: String, vno: String, cid: String, deviceid: String, uname: String): Observable<Pair<User, String>> =
            userApi.register(login, password, vno, Constants.DefaultValues.osName, deviceid, uname, cid, "", "")
                    .map { AmigoRestApi.checkResponse(it).userAndMessage() }.onThreads()

    fun loginByOpenId(platform: String?, token: String?, openId: String): Observable<Pair<User, String>> =
            userApi.shLogin(token, platform, openId)
                    .map { AmigoRestApi.checkResponse(it).userAndMessage() }.onThreads()

    /** Sends the verification code for registering to a mobile number or email. */
    fun sendRegisterCode(login: String): Observable<JsonNode> = userApi.sendSmsVerifyCode(login, "1").checked()

    /** Sends the verification code for a forgotten password. */
    fun sendForgotPasswordCode(login: String): Observable<JsonNode> = userApi.sendForgotPasswordCode(login, "2").checked()

    /** Sets a new password with the verification code sent by sendForgotPasswordCode. */
    fun resetPassword(vno: String?, password: String?, login: String?): Observable<JsonNode> =
            userApi.resetPassword(vno, password, login).checked()

    /** Reports a user (type 1) or a post (type 2). */
    fun report(token: String?, type: String?, uid: String?, content: String?): Observable<JsonNode> =
            siteApi.report(token, type, uid, content).checked()

    /** The newest app version: android.ver, url, isForced and desc. */
    fun getVersion(): Observable<JsonNode> = siteApi.getVersion(Constants.DefaultValues.osName).checked()

    /** The splash advert, whose ad.banner is the image to show. */
    fun getSplashAd(): Observable<JsonNode> = siteApi.getIndexAds("720x1280").checked()

    fun getHomeData(token: String?, page: String, useCache: Boolean): Observable<HomeBean> =
            siteApi.getAppIndex(token, page, useCache)
                    .map { mapper.treeToValue(AmigoRestApi.handleResult(it), HomeBean::class.java) }.onThreads()

    /** The profile of uid, or of the token's own user when uid is empty. */
    fun getUserInfo(token: String?, uid: String?, useCache: Boolean): Observable<UserInfo> =
            userApi.getUserInfo(uid, token, useCache)
                    .map { mapper.treeToValue(AmigoRestApi.handleResult(it), UserInfo::class.java) }
                    // Profile screens show the cached profile first
                    .doOnNext { AmigoRestApi.mMemoryCache.put(String.format(MemoryCache.keyUserInfo, uid), it, 30) }
                    .onThreads()

    /** The album of uid. */
    fun getUserAlbum(token: String?, uid: String?): Observable<JsonNode> = userApi.getPhotos(token, uid).checked()

    /** Adds the uploaded objects, comma-separated, to the album. */
    fun addAlbumPhotos(token: String?, photos: String): Observable<JsonNode> = userApi.uploadPhotos(token, photos).checked()

    /** Removes the photos, comma-separated ids, from the album. */
    fun deleteUserAlbum(token: String?, photos: String): Observable<JsonNode> = userApi.deletePhoto(token, photos).checked()

    /** Sets the remark under which the user shows uid. */
    fun setRemark(token: String?, uid: String, remark: String): Observable<JsonNode> = userApi.setRemark(token, uid, remark).checked()

    fun uploadHeadImage(token: String?, name: String): Observable<Pair<Headimg, String>> =
            userApi.uploadHead(token, name)
                    .map { AmigoRestApi.checkResponse(it).let { node -> Pair(node.read("headimg", Headimg::class.java), node.get("msg").asText()) } }
                    .onThreads()

    fun uploadBackImage(token: String?, name: String): Observable<Pair<Headimg, String>> =
            userApi.uploadBackground(token, name)
                    .map { AmigoRestApi.checkResponse(it).let { node -> Pair(node.read("bkimg", Headimg::class.java), node.get("msg").asText()) } }
                    .onThreads()

    /**
     * Saves the given profile fields. The request runs at once, and the updated user with the
     * server's message also reaches the observers of getUserEventAction.
     */
    fun modifyUserInfo(token: String?, params: Map<String, String>): Observable<Pair<User, String>> {
        val result = userApi.setInfo(token, params)
                .map { AmigoRestApi.checkResponse(it).userAndMessage() }
                .onThreads()
                .doOnNext { EventBus.getInstance().post(userEventAction, it) }
                .cache()
        result.subscribe({}, {})
        return result
    }

    /**
     * The user's reminds, also kept in the local remind table (one row per id). A remind already
     * in the table keeps its row, so what the user has read stays read.
     */
    fun getRemindList(token: String?): Observable<ArrayList<Remind>> =
            siteApi.getReminds(token)
                    .map {
                        val reminds = mapper.convertValue<ArrayList<Remind>>(AmigoRestApi.checkResponse(it).get("list"),
                                object : TypeReference<ArrayList<Remind>>() {})
                        RemindDatabaseKt.getRemindDatabase(context).use {
                            reminds.forEach { remind ->
                                val values = ContentValues()
                                values.put("id", remind.id)
                                values.put("op_type", remind.op_type)
                                values.put("cid", remind.cid)
                                values.put("uparam", mapper.writeValueAsString(remind.uparam))
                                values.put("desc", remind.desc)
                                values.put("ctime", remind.ctime)
                                values.put("read", remind.read)
                                values.put("isnew", remind.isnew)
                                insertWithOnConflict(RemindDatabase.tableName, null, values, SQLiteDatabase.CONFLICT_IGNORE)
                                query(RemindDatabase.tableName, arrayOf("read"), "id = ?", arrayOf(remind.id), null, null, null).use { row ->
                                    if (row.moveToFirst()) remind.read = row.getInt(0)
                                }
                            }
                        }
                        reminds
                    }.onThreads()

    /** The hot schools and all schools to choose from. */
    fun getSchoolOptions(token: String?, useCache: Boolean): Observable<Pair<List<SchoolOption>, List<SchoolOption>>> =
            siteApi.getUserParams(token, "", useCache)
                    .map {
                        val node = AmigoRestApi.handleResult(it)!!
                        val type = object : TypeReference<List<SchoolOption>>() {}
                        Pair(mapper.convertValue<List<SchoolOption>>(node.get("hot"), type), mapper.convertValue<List<SchoolOption>>(node.get("list"), type))
                    }.onThreads()

    /** The hot keywords for topics and posts, and those for people. */
    fun getHotKeywords(token: String?): Observable<Pair<List<String>, List<String>>> =
            siteApi.getHotKeywords(token)
                    .map { AmigoRestApi.checkResponse(it).let { node -> Pair(node.texts("keywords"), node.texts("userkeys")) } }
                    .onThreads()

    fun searchTopics(keyword: String): Observable<SearchTopics> = searchTopicsPage(keyword, Constants.DefaultValues.startOffset.toString())

    fun searchPosts(keyword: String): Observable<SearchPosts> = searchPostsPage(keyword, Constants.DefaultValues.startOffset.toString())

    fun searchTopicsPage(keyword: String, page: String): Observable<SearchTopics> =
            siteApi.search(keyword, page, "1")
                    .map { mapper.treeToValue(AmigoRestApi.checkResponse(it), SearchTopics::class.java) }.onThreads()

    fun searchPostsPage(keyword: String, page: String): Observable<SearchPosts> =
            siteApi.searchPosts(keyword, page, "2")
                    .map { mapper.treeToValue(AmigoRestApi.checkResponse(it), SearchPosts::class.java) }.onThreads()

    /** People matching keyword: the total number of matches and one page of them. */
    fun searchFriends(token: String?, keyword: String, page: String): Observable<Pair<Int, ArrayList<Friend>>> =
            siteApi.findUsersByKeyword(token, keyword, page)
                    .map {
                        val users = mapper.treeToValue(AmigoRestApi.checkResponse(it), SearchUsers::class.java)
                        Pair(users.user_count.toIntOrNull() ?: 0, users.datas ?: ArrayList())
                    }.onThreads()
}
