/*
 * Handles Xiaomi push callbacks. Message data is parsed from the "EXTRA_EXTRA" extra. Pass-through
 * messages with messageState 15 delete a student locally. Arriving notifications are forwarded to
 * GetuiTaskService as a JSON string. Clicked notifications open the login or main screen, and a
 * successful registration binds the reg id through PushBinder.
 */
package com.jalvitro.receiver;

import android.content.Context;
import android.content.Intent;

import com.jalvitro.config.AppConfig;
import com.jalvitro.activity.LoginActivity;
import com.jalvitro.activity.MainActivity;
import app.db.StudentDao;
import com.jalvitro.service.GetuiTaskService;
import com.jalvitro.util.PushBinder;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PreferenceHelper;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaoMiReceiver extends PushMessageReceiver {

	@Override
	public void onReceivePassThroughMessage(Context context,
			MiPushMessage message) {
		
		
		try {
			JSONObject data = new JSONObject(message.getExtra().get(
					"EXTRA_EXTRA"));
			// Only state 15 is handled; every other pass-through state is ignored.
			switch (data.optInt("messageState")) {
			case 15:
				deleteStudent(context, data);
				break;

			}

		} catch (JSONException e) {
			LogUtils.logInfo(getClass(), "解析个推消息异常");
		}
	}

	private void onNotificationOpened(Context ctx) {
		Intent intent;
		if (PreferenceHelper.getString(ctx, AppConfig.KEY_USER_ID, "").equals("")) {
			intent = new Intent(ctx, LoginActivity.class);
		} else {
			intent = new Intent(ctx, MainActivity.class);
		}

		// NEW_TASK is needed to start an activity from a receiver context; CLEAR_TOP drops
		// activities above an existing instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		ctx.startActivity(intent);
	}

	@Override
	public void onNotificationMessageClicked(Context context,
			MiPushMessage message) {
		onNotificationOpened(context);
	}

	@Override
	public void onNotificationMessageArrived(Context context,
			MiPushMessage message) {
		try {
			JSONObject data = new JSONObject(message.getExtra().get(
					"EXTRA_EXTRA"));
			// Unlike the Getui path, every arriving notification is forwarded, with no type check.
			Intent gtTaskService = new Intent(context, GetuiTaskService.class);
			gtTaskService.putExtra("json", data.toString());
			context.startService(gtTaskService);

		} catch (JSONException e) {
			LogUtils.logInfo(getClass(), "解析个推消息异常");
		}
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        if("register".equals(command)){
            // Result code 0 means success; the first command argument is the reg id.
            if(message.getResultCode() == 0L){
                String regId = message.getCommandArguments().get(0);

                PushBinder.bindRegId(context, regId);
            }
        }
    }
	
	@Override
	public void onCommandResult(Context context,
			MiPushCommandMessage message) {
	}

	/**
	 * Same steps as GetuiReceiver.handleStudentDeleted: stored teacher id, classId and studentId
	 * from classInfo. Any exception is logged.
	 */
	private void deleteStudent(Context context, JSONObject data) {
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
}
