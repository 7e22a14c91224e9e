/*
 * Stand-in for the Tencent TLS sign-in SDK's TLSService (com.tencent.tls.TLSService), a sign-in
 * service that is not to be had here: no user is ever signed in at it, so each user needs to sign
 * in, has no signature, and a refresh of one fails.
 */
package com.tencent.tls;

import tencent.tls.platform.TLSErrInfo;
import tencent.tls.platform.TLSRefreshUserSigListener;
import tencent.tls.platform.TLSUserInfo;

public class TLSService {
    /** The code of a refresh for a user who is not signed in. */
    public static final int ERR_NOT_SIGNED_IN = 1;

    private static final TLSService INSTANCE = new TLSService();

    public static TLSService getInstance() {
        return INSTANCE;
    }

    public String getSDKVersion() {
        return "stand-in";
    }

    /** The user who signed in last, null as no one signs in here. */
    public TLSUserInfo getLastUserInfo() {
        return null;
    }

    public boolean needLogin(String identifier) {
        return true;
    }

    public String getUserSig(String identifier) {
        return null;
    }

    public void refreshUserSig(String identifier, TLSRefreshUserSigListener listener) {
        listener.OnRefreshUserSigFail(new TLSErrInfo(ERR_NOT_SIGNED_IN, identifier + " is not signed in"));
    }
}
