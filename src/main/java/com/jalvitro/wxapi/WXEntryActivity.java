/*
 * Receives WeChat SDK callbacks. On create and on every new intent, the intent goes to the shared
 * wxApi, which calls back onReq or onResp. A successful authorization response hands its code to
 * WeChatLoginApi. A static lastCode stops the same code from being submitted twice. Both callbacks
 * then defer to the parent class.
 */
package com.jalvitro.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.jalvitro.activity.BaseApplication;
import com.jalvitro.getdata.WeChatLoginApi;
import com.jalvitro.utils.LogUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler {
	/**
	 * The field is static, so it outlives single instances of this activity and holds the last
	 * code sent for login.
	 */
	private static String lastCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// Exceptions here are printed and swallowed so that super.onCreate still runs.
			BaseApplication.wxApi.handleIntent(getIntent(), this);
			// 拿到个Api之后, 调用handleIntent方法, 然后将intent传进来, 就会调用onReq或者onResp
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent comes first so getIntent returns the new intent, not the one the activity
		// started with.
		setIntent(intent);
		BaseApplication.wxApi.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		LogUtils.logInfo(getClass(), "微信请求: ................");
		super.onReq(req);
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtils.logInfo(getClass(), "微信请求回调: ................" + resp.getType());
		// 1: 授权登录(SendAuth)的回调
		if (resp.getType() == 1) {
			// An errCode of 0 is success; any failed or cancelled authorization skips login.
			if (resp.errCode == 0) {
				String code = ((SendAuth.Resp) resp).code;

				// A repeated delivery of the same code is ignored, so login runs once per distinct
				// code.
				if (!lastCode.equals(code)) {
					lastCode = code;
					WeChatLoginApi weChatLoginApi = new WeChatLoginApi(getApplicationContext());
					weChatLoginApi.loginWithWeChatCode(lastCode);
					LogUtils.logInfo(getClass(), "请求回调1: code received");
				}
				LogUtils.logInfo(getClass(), "请求回调2: code received");
			}
		}
		super.onResp(resp);
	}
}
