// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: WeChat's answer to a request.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    /** 0 when the user granted the request. */
    public int errCode;

    /** What the answer is to: 1 sign-in, 5 payment. */
    public abstract int getType();
}
