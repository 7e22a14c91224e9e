package com.pritevik.student.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pritevik.galleryamigo.SelectPhotoActivity;
import com.pritevik.student.dialogs.AccountHelper;
import com.pritevik.student.online.R;
import com.ralvarex.preference.SharedPreferenceHelper;
import com.zenvavex.base.bean.University;
import com.zenvavex.base.bean.User;
import com.zenvavex.base.common.AppLifecycle;
import com.zenvavex.base.common.PerefenceKey;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

/**
 * The old screens' signed-in user: kept (as JSON) in the "user_session" preferences, so it lasts
 * across starts, and in memory. Also the account of the last sign-in (phone and password, in
 * "app_system_preference", for the next start's automatic sign-in) and the small helpers the old
 * screens ask of the session.
 */
public final class UserSession {

    private static final String PREFS = "user_session";
    private static final String KEY_USER = "user";
    /** The class name of the old sign-in screen, which checkLogin opens. */
    private static final String LOGIN_ACTIVITY = "com.pritevik.student.ui.login.LoginActivity";

    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private static User user;
    /** The application whose saved user is in memory. */
    private static Context loadedFor;

    private UserSession() {
    }

    /** The signed-in user, or null. */
    public static synchronized User getUser(Context context) {
        if (loadedFor != context.getApplicationContext()) prepare(context);
        return user;
    }

    /** Reads the saved user into memory (done by getUser the first time). */
    public static synchronized void prepare(Context context) {
        String json = prefs(context).getString(KEY_USER, null);
        try {
            user = json == null ? null : mapper.readValue(json, User.class);
        } catch (IOException e) {
            user = null;
        }
        loadedFor = context.getApplicationContext();
    }

    /** Keeps user as the signed-in user; null signs out. */
    public static synchronized void saveUser(Context context, User newUser) {
        try {
            prefs(context).edit().putString(KEY_USER, newUser == null ? null : mapper.writeValueAsString(newUser)).apply();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        user = newUser;
        loadedFor = context.getApplicationContext();
    }

    /** Keeps the phone (email field) and password that signed in, for the automatic sign-in. */
    public static void saveAccount(Context context, User account) {
        SharedPreferenceHelper preferences = SharedPreferenceHelper.getInstance(context, "app_system_preference");
        preferences.putString(PerefenceKey.username.name(), account.email);
        preferences.putString(PerefenceKey.password.name(), account.pwd);
    }

    public static String getToken(Context context) {
        User current = getUser(context);
        return current == null || current.token == null ? "" : current.token;
    }

    public static String getUserId(Context context) {
        User current = getUser(context);
        return current == null ? "" : current.uid;
    }

    /** True when signed in; otherwise opens the sign-in screen and gives false. */
    public static boolean checkLogin(Context context) {
        if (getUser(context) != null) return true;
        Intent intent = new Intent().setClassName(context, LOGIN_ACTIVITY);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return false;
    }

    /** The university's name in the language of the device (Chinese or English). */
    public static String getUniversityName(Context context, University university) {
        if (university == null) return "";
        boolean chinese = Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage());
        String name = chinese ? university.cname : university.ename;
        return name == null || name.isEmpty() ? (chinese ? university.ename : university.cname) : name;
    }

    /** The order status that a tab of the order list shows: the title's index in order_list_tab. */
    public static int getOrderStatus(Context context, String tabTitle) {
        return Arrays.asList(context.getResources().getStringArray(R.array.order_list_tab)).indexOf(tabTitle);
    }

    /** Shares a web page to WeChat: moments when timeline is true, else a friend. */
    public static void shareWebPage(Context context, Bitmap thumb, String title, String description, String url, boolean timeline) {
        AccountHelper.INSTANCE.shareToWeChat(context, thumb, title, description, url, timeline);
    }

    /** True when the resumed activity is one of the named classes. */
    public static boolean isTopActivity(Context context, String... classNames) {
        return Arrays.asList(classNames).contains(AppLifecycle.getInstance(context).getTopActivity());
    }

    /** After a notification is shown: rings and vibrates as the settings switches say (both on by default). */
    public static void onNotificationPosted(Context context) {
        SharedPreferenceHelper preferences = SharedPreferenceHelper.getInstance(context, "app_system_preference");
        if (preferences.get(PerefenceKey.ring_switch.name(), true)) {
            MediaPlayer player = MediaPlayer.create(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (player != null) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                player.start();
            }
        }
        if (preferences.get(PerefenceKey.vibrator_switch.name(), true)) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) vibrator.vibrate(500);
        }
    }

    /** Opens the app's photo picker for one photo; it answers requestCode with the photo chosen. */
    public static void selectPhoto(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SelectPhotoActivity.class)
                .putExtra(SelectPhotoActivity.EXTRA_MAX_SELECT_COUNT, 1), requestCode);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
