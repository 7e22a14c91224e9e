package com.zenvavex.base.common;

import android.content.Context;
import android.util.Log;

import com.pritevik.amigochat.im.ImConfig;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUser;
import com.zenvavex.base.bean.User;
import com.zenvavex.base.qavsdk.presenter.SessionPresenter;

/**
 * Starts the call SDK for a signed-in user: the IM account (uid, signed with the user's tx_token),
 * through which the call invitations travel, then the AV device (SessionPresenter.startContext).
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    public static void startQavSdk(Context context, final User user) {
        final SessionPresenter session = SessionPresenter.getInstance();
        if (user.uid.equals(TIMManager.getInstance().getLoginUser())) {
            session.startContext(user.uid);
            return;
        }
        TIMUser timUser = new TIMUser();
        timUser.setAccountType(ImConfig.accountType);
        timUser.setAppIdAt3rd(ImConfig.appId);
        timUser.setIdentifier(user.uid);
        TIMManager.getInstance().login(Integer.parseInt(ImConfig.appId), timUser, user.tx_token, new TIMCallBack() {
            @Override
            public void onSuccess() {
                session.startContext(user.uid);
            }

            @Override
            public void onError(int code, String desc) {
                Log.w("CommonUtils", "IM sign-in of " + user.uid + " failed: " + code + " " + desc);
            }
        });
    }
}
