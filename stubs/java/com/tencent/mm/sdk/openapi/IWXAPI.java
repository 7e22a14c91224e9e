// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: the link to the WeChat app.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    /** Hands the request to WeChat; true when it was handed on. */
    boolean sendReq(BaseReq req);
}
