/*
 * Receives the callbacks of the class invite request started by InviteShareClickListener and reads
 * the row's activity, class and type through that listener. onStart shows a sharing toast.
 * onResponse takes the QR image address from the reply and shares it to WEIXIN, or shows the
 * share-failed toast.
 */
package com.jalvitro.activity;

import android.content.Context;

import com.jalvitro.R;
import com.jalvitro.getdata.ClassInviteRequest;
import com.jalvitro.utils.SocialShareHelper;
import com.jalvitro.utils.ShareNotifier;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;

class ShareQrCallback implements ClassInviteRequest.Callback {
	final InviteShareClickListener listener;

	ShareQrCallback(InviteShareClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onStart() {
		ShareNotifier toast = ShareNotifier.getInstance();
		Context context = this.listener.activity.getApplicationContext();
		String message = listener.activity.getResources().getString(R.string.sharing);
		toast.showLongToast(context, message);
	}

	@Override
	public void onResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			JSONObject responseData = json.optJSONObject("responseData");
			// If responseData is missing, this line throws a NullPointerException, and the catch
			// below turns it into the share-failed toast. An empty address also shows that toast.
			String qrUrl = responseData.optString("wechatQRHttp");
			if (qrUrl != null && !qrUrl.equals("")) {
				SocialShareHelper shareHelper = new SocialShareHelper(listener.activity);
				shareHelper.shareImage(qrUrl, this.listener.bean.classId, this.listener.type, SHARE_MEDIA.WEIXIN, null);
			} else {
				ShareNotifier toast = ShareNotifier.getInstance();
				Context context = this.listener.activity.getApplicationContext();
				String message = listener.activity.getResources().getString(R.string.share_failed);

				toast.showShortToast(context, message);
			}
		} catch (Exception e) {
			ShareNotifier toast = ShareNotifier.getInstance();
			Context context = this.listener.activity.getApplicationContext();
			String message = listener.activity.getResources().getString(R.string.share_failed);
			toast.showShortToast(context, message);
		}

	}

	@Override
	public void onFinish() {
		ShareNotifier toast = ShareNotifier.getInstance();
		Context context = this.listener.activity.getApplicationContext();
		String message = this.listener.activity.getResources().getString(R.string.no_network);
		toast.showLongToast(context, message);
	}
}
