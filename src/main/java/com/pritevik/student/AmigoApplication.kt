package com.pritevik.student

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.support.multidex.MultiDex
import android.text.TextUtils
import android.util.Log
import cn.jpush.android.api.JPushInterface
import com.afollestad.materialdialogs.MaterialDialog
import com.pritevik.amigochat.ChatApplication
import com.pritevik.amigodata.bean.User
import com.pritevik.amigodata.config.Constants
import com.pritevik.amigodata.config.PreferenceFactory
import com.pritevik.amigodata.net.AmigoRestApi
import com.pritevik.amigodata.bus.EventBus
import com.pritevik.amigodata.repository.UserService
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.dialogs.RegionCodes
import com.pritevik.student.online.R
import com.pritevik.student.ui.main.LoginActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ViewTarget
import com.tencent.TIMManager
import com.tencent.TIMUserStatusListener
import com.tendcloud.tenddata.TCAgent
import com.zenvavex.base.mvp.PresenterManager
import java.util.jar.JarFile
import kotlin.properties.Delegates
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.intentFor

class AmigoApplication() : ChatApplication(), AnkoLogger {

    private val dexDigestKey = "dex2-SHA1-Digest"

    override protected fun attachBaseContext(base: Context) {
        // MultiDex must be installed here, before onCreate, so classes in the secondary dex files
        // can load.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }


    // Reads the SHA1 digest recorded for classes2.dex in the APK manifest
    private fun readDexSha1(context: Context):String?{
        val dexPath = context.applicationInfo.sourceDir
        var apkFile: JarFile? = null
        try {
            apkFile = JarFile(dexPath)
            val manifest = apkFile.manifest;
            // Attributes are null when the manifest has no classes2.dex entry, so the method
            // returns null.
            val attributes = manifest.entries.get("classes2.dex");
            return attributes?.getValue("SHA1-Digest")
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            apkFile?.close()
        }
        return null
    }

    // Stores the digest in preferences named after the current version
    fun saveDexSha1(context: Context){
        // The preferences file is named after versionName, so each new version starts with no
        // stored digest.
        val pref = context.getSharedPreferences(getPackageInfo(context).versionName, Context.MODE_MULTI_PROCESS)
        // commit() writes at once; a null digest clears the key.
        pref.edit().putString(dexDigestKey, readDexSha1(context)).commit()
    }

    private fun getPackageInfo(context: Context): PackageInfo {
        val pm = context.packageManager
        try {
            return pm.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            // The app's own package is expected to exist; failure is rethrown unchecked.
            throw IllegalStateException(e.message!!)
        }
    }


    companion object {
        /**
         * Assigned in onCreate; reading it earlier throws IllegalStateException.
         */
        var instance: AmigoApplication by Delegates.notNull()

        /** The application of a context (old screens: AmigoApplication.get(this)). */
        @JvmStatic
        fun get(context: Context): AmigoApplication = context.applicationContext as AmigoApplication

        @JvmStatic
        fun from(context: Context): AmigoApplication = get(context)
    }

    /**
     * The old screens' presenters: each is declared below as one line,
     * `val xxxPresenter by presenterManager.of { XxxPresenter(this) }` (Java: getXxxPresenter()),
     * and made on first use; attach(view) hands a view to the presenters that serve it.
     */
    val presenterManager = PresenterManager()

    /** The views' registry: the same presenters (register/unregister = attach/detach). */
    fun getViewRegistry(): PresenterManager = presenterManager

    // old presenters: start, home, login, register, settings, guide
    val accountController by presenterManager.of { com.zenvavex.base.mvp.account.AccountPresenter(this) }  // Java: getAccountController()
    val homePresenter by presenterManager.of { com.zenvavex.base.presenter.home.HomePresenter(this) }
    val updatePresenter by presenterManager.of { com.zenvavex.base.presenter.update.UpdatePresenter(this) }
    val settings by lazy { com.zenvavex.base.common.AppSettings(this) }  // Java: getSettings()

    // old presenters: consultants, articles, collections, profile editor
    val mainController by presenterManager.of { com.zenvavex.base.presenter.MainController(this) }
    val userPresenter by presenterManager.of { com.zenvavex.base.presenter.user.UserPresenter(this) }
    val photoPresenter by presenterManager.of { com.zenvavex.base.presenter.photo.PhotoPresenter(this) }
    fun getConsultantPhotosPresenter() = photoPresenter
    val articlePresenter by presenterManager.of { com.zenvavex.base.presenter.article.ArticlePresenter(this) }
    val consultantInfoPresenter by presenterManager.of { com.zenvavex.base.contract.consultant.ConsultantInfoPresenter(this) }

    // old presenters: services, orders, payment, coupons
    val orderPresenter by presenterManager.of { com.zenvavex.base.mvp.order.OrderListPresenter(this) }  // Java: getOrderPresenter()
    fun getOrderController() = orderPresenter
    /** The screens that attach to every presenter serving them: the registry (attach/detach, register/unregister). */
    fun orderPresenters() = presenterManager
    fun getServiceSubscription() = presenterManager
    fun getOrderStateManager() = presenterManager
    val couponPresenter by presenterManager.of { com.zenvavex.base.mvp.coupon.CouponPresenter(this) }
    fun couponPresenters() = presenterManager
    val servicePresenter by presenterManager.of { com.zenvavex.base.mvp.contract.ServicePresenter(this) }
    fun getController() = servicePresenter

    // old presenters: messages, chat, push, video calls
    /** The call screen's camera, microphone and speaker (Java: getAvPresenter()). */
    val avPresenter by lazy { com.zenvavex.base.qavsdk.presenter.AvPresenter(this) }
    /** Set when the call screen opens (Java: isInAvCall()/setInAvCall()); nothing reads it. */
    var isInAvCall = false

    var userToken:String by PreferenceFactory.instance.getStringPreference(this, Constants.PrefKeys.currentTokenKey, "")

    var txUserToken:String by PreferenceFactory.instance.getStringPreference(this, Constants.PrefKeys.currentXtokenKey, "")


    var currentUser:User? = null
        set(value) {
            // Only non-empty tokens are copied, so a null user or one without tokens leaves the
            // stored tokens as they were.
            field = value
            if(!TextUtils.isEmpty(this.currentUser?.token)) {
                userToken = this.currentUser?.token!!
            }
            if(!TextUtils.isEmpty(this.currentUser?.tx_token)){
                txUserToken = this.currentUser?.tx_token!!
            }
        }

    override fun onCreate() {
        super.onCreate()
        instance = this

        AmigoRestApi.init(this)
        JPushInterface.setDebugMode(Constants.DefaultValues.debugEnabled)
        JPushInterface.init(this);

        if (Constants.DefaultValues.debugEnabled) {
            Log.d("AmigoApp", " JPushInterface.getRegistrationID(context) ${JPushInterface.getRegistrationID(this)}")
        }

        // Glide keeps its requests under this tag id, so View.setTag stays free. This must be set
        // before any Glide load.
        try {
            ViewTarget.setTagId(R.id.f)
        } catch (e: IllegalArgumentException) {
            // Glide takes the tag id once per process; a host that creates the application again
            // in the same process (Robolectric, for each test) finds it already set.
        }
        TCAgent.init(this)

        Log.d("TDLog", " TCAgentSdk init result ${TCAgent.getSDKInitialized()}")

        // SDK logging and uncaught-exception reporting follow the debug flag.
        TCAgent.LOG_ON=Constants.DefaultValues.debugEnabled
        TCAgent.setReportUncaughtExceptions(Constants.DefaultValues.debugEnabled)

        // Offline push notifications need no handling here
        offlinePushHandler = {

        }


        TIMManager.getInstance().setUserStatusListener(object : TIMUserStatusListener {
            override fun onForceOffline() {
                // The local user is cleared before the login action is posted, so handlers see the
                // signed-out state.
                AccountHelper.logout(this@AmigoApplication)

                EventBus.getInstance().post(UserService.getLoginAction(), "")
            }
        })

    }



    override fun onLowMemory() {
        super.onLowMemory()
        AmigoRestApi.trimMemory()
    }

    override fun onTerminate() {
        super.onTerminate()

        Log.d("AmigoApplication", "application onTerminate")

        AmigoRestApi.trimMemory()

        Glide.get(this).clearMemory()

        RegionCodes.getInstance(this)?.let {
            it.clear()
        }

    }





    class LoginRedirectDialog(private val application:AmigoApplication) : (MaterialDialog.Builder) -> Unit {
        override fun invoke(builder: MaterialDialog.Builder) {
            builder.positiveText(R.string.b3)

            builder.onPositive { d, w ->
                application.startActivity(application.intentFor<LoginActivity>().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            builder.negativeText(R.string.au)
        }
    }

}
