/*
 * Helpers shared by the student app's screens, gathered in one stateless object. Login state,
 * tokens and logout all read or reset fields on the AmigoApplication instance, so callers must run
 * inside that application. The rest cover relative-time text, gender labels and icons, image
 * compression and scaling, alert sound and vibration, WeChat sharing and input checks. Image
 * sharing loads and scales a thumbnail on a background thread, then hands it to the plain web-page
 * share on the main thread.
 */
package com.pritevik.student.dialogs

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Vibrator
import android.text.TextUtils
import android.view.inputmethod.InputMethodManager
import com.pritevik.amigodata.repository.UserService
import com.pritevik.amigodata.config.Constants
import com.pritevik.amigodata.database.RemindDatabase
import com.pritevik.amigodata.database.RemindDatabaseKt
import com.pritevik.amigodata.bus.EventBus
import com.pritevik.amigodata.bean.User
import com.pritevik.student.AmigoApplication
import com.pritevik.student.online.R
import com.pritevik.student.online.wxapi.WxConstants
import com.bumptech.glide.Glide
import com.tencent.TIMImageUploader
import com.tencent.TIMManager
import com.tencent.mm.sdk.modelmsg.SendMessageToWX
import com.tencent.mm.sdk.modelmsg.WXMediaMessage
import com.tencent.mm.sdk.modelmsg.WXWebpageObject
import com.tencent.mm.sdk.openapi.IWXAPI
import com.tencent.mm.sdk.openapi.WXAPIFactory
import java.io.File
import java.util.regex.Pattern
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

object AccountHelper {

    fun isLogin(context: Context): Boolean {
        // Login means a current user is set. The application context must be an
        // AmigoApplication, or the cast throws.
        return (context.applicationContext as AmigoApplication).currentUser != null
    }

    /**
     * Reads the token stored on the application object; the cast fails if the application context
     * is not an AmigoApplication.
     */
    fun getUserToken(context: Context): String? {
        return (context.applicationContext as AmigoApplication).userToken
    }

    /**
     * Null when no user is logged in, as the safe call short-circuits on a missing currentUser.
     */
    fun getUserId(context: Context): String? {
        return (context.applicationContext as AmigoApplication).currentUser?.id
    }

    fun hideKeyboard(activity: Activity) {
        // Without a focused view there is no window token to pass, so nothing is hidden.
        if (activity.currentFocus != null) {
            val inputMethodManager = activity.getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * 把 now 与 then 的时间差转成“刚刚”“n分钟前”等文字。
     * 10 位的 then 按秒处理，否则按毫秒处理。
     */
    fun formatTimeAgo(now: Long, then: Long): String {
        // The absolute value makes future times read the same as past ones. For example, then =
        // 1600000000 has 10 digits, so it is multiplied to 1600000000000 ms before subtracting.
        var msAgo = Math.abs(now - (if (then.toString().length == 10) then * 1000 else then))

        return if (msAgo < 60000L) {
            "刚刚"
        } else if (msAgo < 2700000L) {
            val minutes = toMinutes(msAgo)
            "${if (minutes > 0) minutes else 1}分钟前"
        } else if (msAgo < 86400000L) {
            // Between 45 and 60 minutes the hour count is 0 and is shown as 1. For example,
            // 3,000,000 ms gives 3000 s, 50 min and 0 h, so the text is "1小时前".
            val hours = toHours(msAgo)
            "${if (hours > 0) hours else 1}小时前"
        } else if (msAgo < 2592000000L) {
            val days = toDays(msAgo)
            "${if (days > 0) days else 1}天前"
        } else if (msAgo < 29030400000L) {
            // Months are fixed 30-day blocks. This branch covers 30 to 336 days, giving 1 to 11.
            val months = toMonths(msAgo)
            "${if (months > 0) months else 1}月前"
        } else {
            // At 336 to 364 days, dividing days by 365 gives 0, so the year count is clamped to 1.
            val years = toYears(msAgo)
            "${if (years > 0) years else 1}年前"
        }
    }

    /**
     * Each converter truncates by integer division on top of the previous unit.
     */
    private fun toSeconds(date: Long): Long {
        return date / 1000L
    }

    private fun toMinutes(date: Long): Long {
        return toSeconds(date) / 60L
    }

    private fun toHours(date: Long): Long {
        return toMinutes(date) / 60L
    }

    private fun toDays(date: Long): Long {
        return toHours(date) / 24L
    }

    private fun toMonths(date: Long): Long {
        return toDays(date) / 30L
    }

    private fun toYears(date: Long): Long {
        return toDays(date) / 365L
    }

    fun getSexString(context: Context, isSelf: Boolean, sex: String): String {
        // When isSelf is true, sex is ignored and the d1 string is always returned.
        var sexStr: String = context.getString(R.string.d1)
        if (!isSelf) {
            sexStr = when (sex) {
                "1" -> context.getString(R.string.ca)
                "2" -> context.getString(R.string.f5)
                else -> context.getString(R.string.fb)
            }
        }
        return sexStr
    }

    /**
     * Values other than "1" and "2" return 0, meaning no drawable resource.
     */
    fun getSexIcon(context: Context, sex: String): Int {
        return when (sex) {
            "1" -> R.drawable.by
            "2" -> R.drawable.ct
            else -> 0
        }
    }

    /**
     * The destination file and its missing parent folders are created before compressing. The
     * method returns whatever compressPic returns, with targetSize defaulting to 1.
     */
    fun compressImage(srcFile: File, destFile: File, targetSize: Int = 1): Int {
        if (!destFile.exists()) {
            destFile.parentFile?.mkdirs()
            destFile.createNewFile()
        }
        return TIMImageUploader.getInstance().compressPic(srcFile.absolutePath, destFile.absolutePath, targetSize)
    }

    /**
     * The order matters: clearing currentUser first makes isLogin false at once. The chat session
     * is then closed, an empty unread-count event is posted, rows are deleted from the remind
     * table, and both tokens are reset.
     */
    fun logout(context: Context) {
        AmigoApplication.instance.currentUser = null
        TIMManager.getInstance().logout()
        EventBus.getInstance().post(UserService.unreadCount, "")
        RemindDatabaseKt.getRemindDatabase(AmigoApplication.instance).use { delete(RemindDatabase.tableName, "", null) }
        AmigoApplication.instance.txUserToken = ""
        AmigoApplication.instance.userToken = ""
    }

    fun playAlert(context: Context) {
        // Both switches default to true, so a fresh install both rings and vibrates.
        val isRing = context.getSharedPreferences(Constants.PrefKeys.prefName, Context.MODE_PRIVATE)
            .getBoolean(Constants.PrefKeys.ringSwitchKey, true)
        val isVibrate = context.getSharedPreferences(Constants.PrefKeys.prefName, Context.MODE_PRIVATE)
            .getBoolean(Constants.PrefKeys.vartorSwitchKey, true)
        if (isRing) {
            // create can return null if the player cannot be set up, hence the safe calls. The
            // completion listener frees the player once the sound ends.
            val mediaPlayer = MediaPlayer.create(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            mediaPlayer?.setOnCompletionListener { it.release() }
            mediaPlayer?.start()
        }
        if (isVibrate) {
            val vibrate = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // Vibrates for 500 ms.
            vibrate.vibrate(500)
        }
    }

    fun shareToWeChat(context: Context
                      , thumb: Bitmap?
                      , name: String
                      , desc: String
                      , url: String
                      , toTimeline: Boolean) {
        // A new API object is created on each call, using the app id from WxConstants.
        val wxApi: IWXAPI = WXAPIFactory.createWXAPI(context, WxConstants.appId)
        val webpage = WXWebpageObject()
        webpage.webpageUrl = url
        val message = WXMediaMessage(webpage)
        message.title = name
        message.description = desc
        thumb?.let {
            message.setThumbImage(it)
        }
        val req = SendMessageToWX.Req()
        req.message = message
        // toTimeline chooses between the timeline scene and a direct chat session.
        req.scene = if (toTimeline) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        if (wxApi.sendReq(req)) {
        }
    }

    fun shareImageToWeChat(context: Context
                           , imagePath: String
                           , name: String
                           , desc: String
                           , url: String
                           , toTimeline: Boolean) {
        // Glide's get() blocks, so loading runs on a new thread and the share happens on the main
        // thread. On an empty path, the bundled mipmap is used as the thumbnail. Any error is only
        // printed and nothing is shared.
        Observable.create(Observable.OnSubscribe<Bitmap> { subscriber ->
            if (TextUtils.isEmpty(imagePath)) {
                val bitmap = (context.resources.getDrawable(R.mipmap.a) as BitmapDrawable?)?.bitmap
                subscriber.onNext(bitmap)
                subscriber.onCompleted()
            } else {
                var file = Glide.with(context).load(imagePath).downloadOnly(150, 150).get()
                var bitmap = BitmapFactory.decodeFile(file.absolutePath)
                // The download is already requested at 150x150. Scaling forces the exact 150x150
                // size on the decoded bitmap.
                bitmap = scaleBitmap(bitmap)
                subscriber.onNext(bitmap)
                subscriber.onCompleted()
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<Bitmap> { bitmap ->
                    shareToWeChat(context, bitmap, name, desc, url, toTimeline)
                }, Action1<Throwable> { e ->
                    e.printStackTrace()
                })
    }

    /**
     * Scales each axis on its own, so aspect ratio is not kept. For example, 300x600 gives factors
     * 0.5 and 0.25, and both come out as 150x150.
     */
    fun scaleBitmap(bitMap: Bitmap): Bitmap {
        val ww = bitMap.getWidth()
        val hh = bitMap.getHeight()
        //define the height and width for scale
        val width: Int = 150
        val height: Int = 150
        // calculate the scale
        val scaleWidth = width.toFloat() / ww
        val scaleHeight = height.toFloat() / hh
        // create a matrix for the manipulation
        val matrix = Matrix()
        // resize the bitmap
        matrix.postScale(scaleWidth, scaleHeight)
        val newBitMap = Bitmap.createBitmap(bitMap, 0, 0, ww, hh
                , matrix, true)
        return newBitMap
    }

    /**
     * Any failure in the package lookup is printed and returns an empty string.
     */
    fun getVersionName(context: Context): String {
        try {
            val packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
            return packageInfo.versionName
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    fun isEmail(charseq: String): Boolean {
        val str = charseq.toString()
        // Accepts a local part of letters, digits, underscore, dash and dot. The domain is either
        // a bracketed numeric prefix or dot-ending labels, followed by a 2–4 letter or 1–3 digit
        // ending and an optional closing bracket.
        val c = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}" + "\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\" + ".)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"
        val regex = Pattern.compile(c)
        val matcher = regex.matcher(str)
        return matcher.matches()
    }

    fun isPhoneNumber(charseq: String): Boolean {
        val str = charseq.toString()
        // Matches 11 digits only. The prefixes allowed are 13 with any digit, 15 with any digit
        // but 4, 180, or 185–189.
        val c = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$"
        val regex = Pattern.compile(c)
        val matcher = regex.matcher(str)
        return matcher.matches()
    }

    /**
     * True for "0" or "1". A non-numeric page throws NumberFormatException from parseInt.
     */
    fun isFirstPage(page: String): Boolean {
        return Integer.parseInt(page) == 1 || Integer.parseInt(page) == 0
    }

}
