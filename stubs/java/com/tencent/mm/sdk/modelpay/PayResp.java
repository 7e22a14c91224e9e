// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: WeChat's answer to a
// pay request (type 5; errCode 0 paid, -2 cancelled).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    @Override
    public int getType() {
        return 5;
    }
}
