/*
 * Shows the SDK version and the user ID taken from the launching intent, then refreshes that
 * user's signature ticket and displays it. onCreate wires a button that either prompts for login
 * or calls refreshUserSig with the listener field, then clicks it at once so a refresh starts on
 * open.
 */
package com.tencent.tls;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tencent.tls.platform.TLSErrInfo;
import tencent.tls.platform.TLSUserInfo;
import tencent.tls.platform.TLSRefreshUserSigListener;

public class UserSigActivity extends Activity {
	TLSService tlsService = TLSService.getInstance();
	String phoneNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(MResource.getIdByName(getApplication(), "layout", "tencent_tls_ui_activity_user_sig"));
		TextView sdkVersion = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "textView_sdkVersion"));
		sdkVersion.setText("SDK Version: "+tlsService.getSDKVersion());
		
		Bundle bundle = this.getIntent().getExtras();
		// Requires the extras to hold this key; a missing bundle or key throws
		// NullPointerException here.
		phoneNumber = bundle.get("com.tencent.tls.MOBILE").toString();
		
		TextView userId = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "textView_userId"));
		userId.setText("UserID: "+phoneNumber);
		Button freshUserSigButton = (Button) findViewById(MResource.getIdByName(getApplication(), "id", "button_freshUserSig"));
		freshUserSigButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TLSUserInfo userInfo = tlsService.getLastUserInfo();
				// Refreshing is only attempted when a stored user exists and the service says no
				// new login is needed.
				if(null == userInfo || tlsService.needLogin(userInfo.identifier)) {
					TLSHelper.showToast(UserSigActivity.this, "用户票据不存在,请登录");
				}else{
					tlsService.refreshUserSig(phoneNumber, refreshUserSigListener);
				}
			}
		});
		
		// Runs the click handler synchronously, starting the first refresh without user input.
		freshUserSigButton.performClick();/**直接刷票吧~**/
	}
	
	/**
	 * userSig
	 */
	private String userSig;
	
	/**
	 * Created as a field initializer during construction, so it already exists when onCreate's
	 * performClick uses it.
	 */
	TLSRefreshUserSigListener refreshUserSigListener = new TLSRefreshUserSigListener() {

		@Override
		public void OnRefreshUserSigSuccess(TLSUserInfo userInfo) {
			TLSHelper.showToast(UserSigActivity.this, "刷票成功！");
			TextView userSigTextView = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "textView_userSig"));
			// Reads the signature from the service by phone number rather than from the callback's
			// userInfo.
			userSigTextView.setText(tlsService.getUserSig(phoneNumber));
		}

		/**
		 * 刷新票据失败
		 * @param tlsErrInfo
		 */
		@Override
		public void OnRefreshUserSigFail(TLSErrInfo tlsErrInfo) {
			TLSHelper.notOK(UserSigActivity.this, tlsErrInfo);
		}

		/**
		 * 刷新票据超时
		 * @param tlsErrInfo
		 */
		@Override
		public void OnRefreshUserSigTimeout(TLSErrInfo tlsErrInfo) {
			TLSHelper.notOK(UserSigActivity.this, tlsErrInfo);
		}
	};
}
