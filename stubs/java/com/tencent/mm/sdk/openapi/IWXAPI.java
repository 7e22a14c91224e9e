// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: the link to the WeChat app.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** Whether the WeChat app is on the device. */
    boolean isWXAppInstalled();

    /** Whether the installed WeChat app takes requests of this SDK. */
    boolean isWXAppSupportAPI();

    /** Hands the request to WeChat; true when it was handed on. */
    boolean sendReq(BaseReq req);

    /** Passes the answer that WeChat put in the intent to the handler; false when it holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
