// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves. There is no WeChat
// app on this machine: requests are kept in sentRequests, in order, instead of being handed to it.
// Its sign-in answer is an intent with the extras RESP_CODE and RESP_ERR_CODE; its pay answer one
// with COMMAND_TYPE 5 and RESP_ERR_CODE (cancelled, -2, when not said).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

public final class WXAPIFactory {

    public static final List<BaseReq> sentRequests = new ArrayList<>();
    public static final String RESP_CODE = "_wxapi_sendauth_resp_token";
    public static final String RESP_ERR_CODE = "_wxapi_baseresp_errcode";
    public static final String COMMAND_TYPE = "_wxapi_command_type";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent != null && intent.getIntExtra(COMMAND_TYPE, 0) == 5) {
                    PayResp pay = new PayResp();
                    pay.errCode = intent.getIntExtra(RESP_ERR_CODE, -2);
                    handler.onResp(pay);
                    return true;
                }
                if (intent == null || !intent.hasExtra(RESP_CODE)) return false;
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.code = intent.getStringExtra(RESP_CODE);
                resp.errCode = intent.getIntExtra(RESP_ERR_CODE, 0);
                handler.onResp(resp);
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                sentRequests.add(req);
                return true;
            }
        };
    }
}
