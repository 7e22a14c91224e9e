/*
 * Receives WeChat SDK callbacks, tells the user how a payment or share ended, and then closes
 * itself. onCreate and onNewIntent both hand the incoming intent to the same IWXAPI, which calls
 * back onReq or onResp. onResp picks a toast by response type and error code, posts a bus event
 * after a successful payment, and reports a successful share to the server.
 */
package com.pritevik.student.online.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.pritevik.student.online.R;
import com.pritevik.student.account.UserSession;
import com.orhanobut.logger.Logger;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvavex.base.api.ApiClient;
import com.zenvavex.base.api.AppApi;
import com.pritevik.amigodata.bus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
    
	/**
	 * Created in onCreate and reused by onNewIntent, so both entry points dispatch through one
	 * handler.
	 */
	private IWXAPI wxApi;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_pay_result);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent() return this newest callback instead of the intent that first
		// launched the activity.
		setIntent(intent);
        wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Toast.makeText(this, req.transaction, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onResp(BaseResp resp) {
		Logger.t(WXPayEntryActivity.class.getSimpleName()).d(
				"onPayFinish, errCode = " + resp.errCode, new Object[0]);
		// 5: pay result
		if (resp.getType() == 5) {
			// The codes are the SDK's standard ones: -2 means the user cancelled, -5 means
			// unsupported and 0 means success; any other code shows no toast.
			if (resp.errCode == -2) {
				Toast.makeText(this, R.string.cancel_wx_pay, Toast.LENGTH_SHORT)
						.show();
			} else if (resp.errCode == -5) {
				Toast.makeText(this, R.string.unsupport_wx_pay,
						Toast.LENGTH_SHORT).show();
			} else if (resp.errCode == 0) {
				Toast.makeText(this, R.string.wx_pay_success,
						Toast.LENGTH_SHORT).show();
				// Subscribers to this bus key learn that the payment succeeded; the empty payload
				// carries no data.
				EventBus.getInstance().post("com.sampledev.base.wx_pay_action", "");
			}
		// 2: message sent to WeChat (share)
		} else if(resp.getType() == 2){
			if(resp.errCode == 0) {
				Toast.makeText(this, R.string.share_success, Toast.LENGTH_LONG).show();
				// Both handlers are empty, so the share report is fire-and-forget and its outcome
				// is never seen.
				ApiClient.getRestAdapter().create(AppApi.class).reportShare(UserSession.getToken(this))
						.subscribe(response -> { }, error -> { });
			}
		}
		// Reached for every type and code, so the activity closes even when no toast was shown.
		finish();
	}

}
