/*
 * Handles two kinds of broadcast. Boot, connectivity and screen on/off intents only start
 * GrayService and WakeNotifyService. Other intents carry an int "action" extra: 10001 brings a
 * JSON byte payload, and 10002 brings a client id that PushBinder binds. Payloads with
 * pushMessageType 0 go to GetuiTaskService and are shown as a status-bar notification. Other
 * payloads with messageState 15 remove a student from local storage. Only JSONException is caught
 * around the dispatch.
 */
package com.jalvitro.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.jalvitro.R;
import com.jalvitro.config.AppConfig;
import com.jalvitro.activity.LoginActivity;
import com.jalvitro.activity.MainActivity;
import app.db.StudentDao;
import com.jalvitro.service.GetuiTaskService;
import com.jalvitro.service.GrayService;
import com.jalvitro.util.PushBinder;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class GetuiReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			// These system events just restart the background services; no push data is read.
			if (action.equals(Intent.ACTION_BOOT_COMPLETED)
					|| action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
					|| action.equals(Intent.ACTION_SCREEN_OFF)
					|| action.equals(Intent.ACTION_SCREEN_ON)) {
				context.startService(new Intent(context, GrayService.class));
				context.startService(new Intent(context,
						WakeReceiver.WakeNotifyService.class));

				return;
			}

			Bundle bundle = intent.getExtras();
			switch (bundle.getInt("action")) {
			case 10001:
				byte[] payload = bundle.getByteArray("payload");
				if (payload != null) {
					JSONObject data = new JSONObject(new String(payload));
					// Type 0 is forwarded whole, as a JSON string, before the notification is
					// shown.
					if (data.optInt("pushMessageType") == 0) {
						Intent gtTaskService = new Intent(context,
								GetuiTaskService.class);
						gtTaskService.putExtra("json", data.toString());
						context.startService(gtTaskService);

						// 在状态栏显示
						if (data.optString("messageTitle") != null
								&& data.optString("messageDescription") != null) {
							showNotification(context,
									data.optString("messageDescription"),
									data.optString("messageTitle"),
									data.optString("messageDescription"));
						}
					} else {
						// Only state 15 is acted on; other states are dropped silently.
						switch (data.optInt("messageState")) {
						case 15:
							handleStudentDeleted(context, data);
							break;
						}
					}
				}
				break;
			case 10002:
				// 获得clientId
				String deviceId = bundle.getString("clientid");

				PushBinder.bindClient(context, deviceId);
				break;

			}
		} catch (JSONException e) {
			LogUtils.logInfo(getClass(), "解析个推消息异常");
		}
	}

	/**
	 * Deletes under the stored teacher id, which is empty when none is saved. A missing classInfo
	 * throws, and any exception is logged rather than propagated.
	 */
	private void handleStudentDeleted(Context context, JSONObject data) {
		try {
			JSONObject classInfo = data.optJSONObject("classInfo");
			String teacherId = PreferenceHelper.getString(context,
					AppConfig.KEY_USER_ID, "");
			StudentDao studentDao = new StudentDao(context);
			studentDao.deleteStudent(teacherId, classInfo.optInt("classId"),
					classInfo.optInt("studentId"));
		} catch (Exception e) {
			LogUtils.logInfo(getClass(),
					"教师删除学生 通知其它教师，解析极光-异常：" + e.getMessage());
		}
	}

	private void showNotification(Context context, String ticker,
			String title, String content) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent;
		// With no stored user id the tap opens the login screen; otherwise it opens the main
		// screen.
		if (PreferenceHelper.getString(context, AppConfig.KEY_USER_ID, "").equals(
				"")) {
			intent = new Intent(context, LoginActivity.class);
		} else {
			intent = new Intent(context, MainActivity.class);
		}
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, replacing its extras
		// each time.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Assumes home_icon is a bitmap drawable; its bitmap becomes the large icon.
		BitmapDrawable db = (BitmapDrawable) context.getResources()
				.getDrawable(R.drawable.home_icon);
		Bitmap bm = db.getBitmap();
		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.push).setLargeIcon(bm).setTicker(ticker).setContentTitle(title)
				.setContentText(content).setContentIntent(contentIntent).build();
		// 点击通知后自动删除通知
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND;// 铃声默认
		// The fixed id 0 makes each new notification replace the previous one.
		nm.notify(0, notification);// 发送通知
	}
}
