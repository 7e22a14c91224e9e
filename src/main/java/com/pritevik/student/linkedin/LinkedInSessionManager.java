package com.pritevik.student.linkedin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pritevik.student.callback.ResultListener;
import com.pritevik.student.linkedin.error.ErrorCode;
import com.pritevik.student.linkedin.error.LinkedInError;
import com.pritevik.student.linkedin.scope.LinkedInScope;

/**
 * Signs in with the LinkedIn app: authorize asks the app for an access token, and the activity
 * that called it hands the app's answer on through onActivityResult.
 */
public final class LinkedInSessionManager {
    private static final String AUTHORIZE_ACTION = "com.linkedin.android.auth.AUTHORIZE_APP";
    private static final String EXTRA_SCOPE = "com.linkedin.android.auth.EXTRA_SCOPE";
    private static final String EXTRA_TOKEN = "token";
    private static final String EXTRA_EXPIRES_ON = "expiresOn";
    private static final String EXTRA_ERROR_INFO = "com.linkedin.thirdparty.authorize.RESULT_ACTION_ERROR_INFO";
    private static final String EXTRA_ERROR_DESCRIPTION = "com.linkedin.thirdparty.authorize.RESULT_ACTION_ERROR_DESCRIPTION";
    private static final int REQUEST_CODE = 3672;

    private static LinkedInSessionManager instance;

    private final Session session = new Session();
    private ResultListener listener;

    private LinkedInSessionManager() {
    }

    public static synchronized LinkedInSessionManager getInstance(Context context) {
        if (instance == null) instance = new LinkedInSessionManager();
        return instance;
    }

    public Session getSession() {
        return session;
    }

    /**
     * Without the LinkedIn app the listener gets LINKEDIN_APP_NOT_FOUND at once, and with
     * showGoToAppStoreDialog the store page of the app is opened where a store is installed.
     */
    public void authorize(Activity activity, LinkedInScope scope, ResultListener listener, boolean showGoToAppStoreDialog) {
        Intent intent = new Intent(AUTHORIZE_ACTION).addCategory(AUTHORIZE_ACTION).putExtra(EXTRA_SCOPE, scope.createScope());
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            listener.onResult(new LinkedInError(ErrorCode.LINKEDIN_APP_NOT_FOUND, "LinkedIn app not found"));
            if (showGoToAppStoreDialog) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.linkedin.android")));
                } catch (ActivityNotFoundException e) {
                    // no app store either
                }
            }
            return;
        }
        this.listener = listener;
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Takes the LinkedIn app's answer to authorize; other results are left alone. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ResultListener pending = listener;
        if (requestCode != REQUEST_CODE || pending == null) return;
        listener = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(EXTRA_TOKEN) != null) {
            session.accessToken = new AccessToken2(data.getStringExtra(EXTRA_TOKEN), data.getLongExtra(EXTRA_EXPIRES_ON, 0L));
            pending.onCancel();
        } else if (resultCode == Activity.RESULT_CANCELED || data == null) {
            pending.onResult(new LinkedInError(ErrorCode.USER_CANCELLED, "LinkedIn sign-in cancelled"));
        } else {
            String info = data.getStringExtra(EXTRA_ERROR_INFO);
            String description = data.getStringExtra(EXTRA_ERROR_DESCRIPTION);
            pending.onResult(new LinkedInError(info != null ? info : "", description != null ? description : "LinkedIn sign-in failed"));
        }
    }

    /** The signed-in member's access token, null before the first sign-in. */
    public static final class Session {
        private AccessToken2 accessToken;

        public AccessToken2 getAccessToken() {
            return accessToken;
        }
    }
}
