/*
 * Receives WeChat's callbacks: each incoming intent is handed to the WeChat API, which reports
 * responses to onResp, and a granted sign-in's code is posted on the event bus under resultAction.
 * The activity finishes in onCreate right after handing over its intent.
 */
package com.pritevik.student.online.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pritevik.amigodata.bus.EventBus;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat opens this screen with its answer to a sign-in (WxLogin.startWechatLogin). The code of a
 * granted sign-in is posted under resultAction, where LoginViewContainer exchanges it.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public static final String resultAction = "wechat_login_code_action";

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, WxConstants.appId);
        wxApi.handleIntent(getIntent(), this);
        // finish is called right after the intent is handed over, so nothing here waits for
        // further input.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // setIntent keeps getIntent current for this new delivery; the intent then goes to the
        // same API object created in onCreate.
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only an authorization response with errCode 0, the SDK's success code, is posted;
        // cancelled or denied sign-ins and other response types are dropped, so listeners hear
        // only about granted codes.
        if (resp instanceof SendAuth.Resp && resp.errCode == 0) {
            EventBus.getInstance().post(resultAction, ((SendAuth.Resp) resp).code);
        }
    }
}
