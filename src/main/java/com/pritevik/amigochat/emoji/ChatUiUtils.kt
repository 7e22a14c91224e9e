/*
 * Holds stateless helpers for the chat screen. They store the soft-keyboard height in default
 * shared preferences, show the keyboard on an EditText or hide it from an Activity's focused view,
 * and test a timestamp against today's date. They also decode image files as small thumbnails,
 * where decodeThumbBitmapForFile calls calculateInSampleSize between a bounds-only pass and the
 * real decode.
 */
package com.pritevik.amigochat.emoji

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.preference.PreferenceManager
import android.text.format.Time
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import org.jetbrains.anko.dip

object ChatUiUtils {

    const val keyboardHeightKey = "extra_def_keyboardheight"
    const val defaultKeyboardHeight = 300

    fun getKeyboardHeight(context: Context): Int {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Until setKeyboardHeight has stored a value, this returns 300dp converted to pixels for
        // the device density, for example 900 on a 3.0-density screen.
        return preferences.getInt(keyboardHeightKey, context.dip(defaultKeyboardHeight))
    }

    fun setKeyboardHeight(context: Context, height: Int) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        preferences.edit().putInt(keyboardHeightKey, height).apply()
    }

    fun showKeyboard(editText: EditText?) {
        if (editText != null) {
            editText.isFocusable = true
            editText.isFocusableInTouchMode = true
            editText.requestFocus()
            val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, 0)
        }
    }

    /**
     * 隐藏键盘
     */
    fun hideKeyboard(context: Context?) {
        // Only an Activity with a focused view has a window token to hide the keyboard from, so
        // any other context, or no focus, does nothing. Errors are only printed and never reach
        // the caller.
        if (context != null && context is Activity && context.currentFocus != null) {
            /** 隐藏软键盘  */
            try {
                val inputMethodManager = context
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager
                        .hideSoftInputFromWindow(context.currentFocus!!
                                .windowToken,
                                InputMethodManager.HIDE_NOT_ALWAYS)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * 判断时间戳是否在昨端
     * @param time 1470989858000
     */
    fun isYesterday(time: Long): Boolean {
        // Time.set splits the millisecond timestamp into local year, month and day-of-month
        // fields, which are then compared with the same fields of the current time.
        val yesterday = Time()
        yesterday.set(time)

        val yesterdayYear = yesterday.year
        val yesterdayMonth = yesterday.month
        val yesterdayMonthDay = yesterday.monthDay

        val now = Time()
        now.set(System.currentTimeMillis())
        // 只比较同年同月内的日期差，跨月或跨年的情况这里忽略
        return yesterdayYear == now.year && yesterdayMonth == now.month && now.monthDay - yesterdayMonthDay == 1
    }

    /**
     * 计算出该待解析的路径的缩放比例
     */
    fun calculateInSampleSize(options: BitmapFactory.Options, width: Int, height: Int): Int {
        // Raw height and width of image
        val outHeight = options.outHeight
        val outWidth = options.outWidth
        var inSampleSize = 1

        if (width == 0 || height == 0)
            return inSampleSize
        if (outWidth > width || outHeight > height) {
            // Each ratio is rounded, not floored, and the larger one wins. A 1000x600 image with a
            // 320x320 target gives round(3.125)=3 and round(1.875)=2, so the sample size is 3.
            inSampleSize = Math.round(outWidth * 1.0f / width)
            val inSampleSizeH = Math.round(outHeight * 1.0f / height)
            inSampleSize = Math.max(inSampleSize, inSampleSizeH)
        }

        return inSampleSize

    }

    fun decodeThumbBitmapForFile(context: Context, path: String, ratio: Int = 4): Bitmap {
        //只解析图片边沿，获取宽高
        val options = BitmapFactory.Options()
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight, so the sample
        // size is computed before any pixels are loaded.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        //设定缩放比例
        options.inSampleSize = calculateInSampleSize(options, context.dip(160), context.dip(160))
        //真正解析图片
        options.inJustDecodeBounds = false
        val tmpBitmap = BitmapFactory.decodeFile(path, options)
        // If the file cannot be decoded, a 1x1 bitmap is returned, so callers always get a
        // non-null Bitmap.
        return tmpBitmap ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }
}
