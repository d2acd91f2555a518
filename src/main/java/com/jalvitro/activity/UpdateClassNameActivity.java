/*
 * Edits the name of one class and saves it through EditClassApi. The class comes in as a
 * serialized ClassBean plus an optional classId extra. The finish button sends the typed name with
 * classId, or with the bean's own classId when the extra is 0. ModifyClassNameCallback drives the
 * screen. showStatus(1) puts up a touch-blocking layer with a loading message. A status-0 reply
 * waits one second, updates the local ClassDao row, broadcasts the rename and finishes with
 * RESULT_OK.
 */
package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.getdata.EditClassApi;
import com.jalvitro.getdata.PageLogApi;
import app.db.ClassDao;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.ShareNotifier;
import com.umeng.analytics.MobclickAgent;

import constants.PermissionConstants;

import org.json.JSONObject;

public class UpdateClassNameActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView finishView;
	private EditText classNameInput;
	private RelativeLayout clearLayout;
	private RelativeLayout layerLayout;
	private ClassBean clas;
	/**
	 * A value of 0 means the intent gave no classId; then clas.classId is used, so clas must be
	 * present in that case.
	 */
	private int classId = 0;

	/**
	 * Runs from initViews after the input is bound. The name field is prefilled from clas with the
	 * cursor at its end. The hint is replaced only when a positive classId was passed. Extras that
	 * fail to read are ignored and leave the defaults.
	 */
	private void initIntentParams() {
		Intent passIntent = getIntent();
		if (passIntent != null) {
			try {
				clas = (ClassBean) passIntent.getSerializableExtra("clas");
				classId = passIntent.getIntExtra("classId", 0);
			} catch (Exception ex) {

			}

				if (classId > 0) {
					classNameInput.setHint(getResources().getString(
							R.string.enter_class_name));
			}
			
			if(clas != null){
				classNameInput.setText(clas.className);
				Editable ea = classNameInput.getText();
				int index = ea.length();
				classNameInput.setSelection(index);
			}

		}
	}

	/**
	 * Type 1 shows layerLayout, which takes every touch, so the page can't be edited while the
	 * request runs; any other type hides it. The same type and message are passed on to
	 * ShareNotifier.
	 */
	private void showStatus(int statusType, String message) {
		if (statusType == 1) {
			layerLayout.setVisibility(View.VISIBLE);
		} else {
			layerLayout.setVisibility(View.GONE);
		}

		ShareNotifier.getInstance().setLoadingState(UpdateClassNameActivity.this,
				statusType, message);
	}
	
	private void modifyClassName(String className, int classId){
		EditClassApi api = new EditClassApi(getApplicationContext());
		api.editClass(className, classId, new ModifyClassNameCallback(this,classId,className));
	}
	
	/**
	 * Holds the id and name that were sent, so the local update after success writes those values
	 * even if the field has changed since.
	 */
	class ModifyClassNameCallback implements EditClassApi.EditClassCallback{
		private final UpdateClassNameActivity activity;
		private final int classId;
		private final String className;
		
		ModifyClassNameCallback(UpdateClassNameActivity activity, int classId, String className){
			this.activity = activity;
			this.classId = classId;
			this.className = className;
		}
		
		@Override
		public void onSuccess() {
			new AndroidUtils().hideKeyboard(activity);
			activity.showStatus(1,
					activity.getResources().getString(R.string.being_modify));
		}

		@Override
		public void onError(String response) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.optInt("responseStatus") == 0) {
					activity.showStatus(2, activity.getResources()
							.getString(R.string.modify_success));
					// new Handler() binds to the looper of the thread running this method; the
					// 1000 ms delay keeps the success message on screen before the page closes.
					new Handler().postDelayed(new ReturnAfterDelay(this), 1000);
				} else {
					if (jsonObject.optInt("responseStatus") == 1) {
						String errorMessage = ResponseUtil
								.getErrorMessage(jsonObject);

						if (errorMessage != null
								&& errorMessage.equals("") == false) {
							activity.showStatus(2, errorMessage);
						} else {
							activity.showStatus(2, activity.getResources()
									.getString(R.string.modify_failed));
						}
						return;
					}

					activity.showStatus(2, activity.getResources().getString(
							R.string.modify_failed));
				}
			} catch (Exception e) {
				String errorMessage = e.getMessage();// 读取json数据失败
				LogUtils.logInfo(UpdateClassNameActivity.class, "修改班级名称-异常"
						+ errorMessage);
				activity.showStatus(2, activity.getResources().getString(
						R.string.modify_failed));
			}
		}

		@Override
		public void onComplete() {
			ShareNotifier.getInstance().showLongToast(
					activity.getApplicationContext(),
					activity.getResources().getString(R.string.no_network));
		}
		
		class ReturnAfterDelay implements Runnable{
			private final ModifyClassNameCallback callback;
			
			ReturnAfterDelay(ModifyClassNameCallback callback){
				this.callback = callback;
			}
			
			@Override
			public void run() {
				ClassDao dao = new ClassDao(callback.activity.getApplicationContext());
				String userId = PreferenceHelper.getString(callback.activity.getApplicationContext(), "userId", "");
				dao.updateClassName(userId, classId, className);
				callback.activity.sendBroadcast(new Intent("com.jalvitro.action.update_class_name"), PermissionConstants.BROADCAST_PERMISSION);
				// RESULT_OK marks a saved rename. Leaving through back or the back arrow sets RESULT_CANCELED.
				callback.activity.setResult(RESULT_OK);
				callback.activity.finish();
			}
		}
	}

	@Override
	public void onResumeHook() {
		super.onResumeHook();
		MobclickAgent.onPageStart("SplashScreen");
	}

	@Override
	public void onPauseHook() {
		super.onPauseHook();
		MobclickAgent.onPageEnd("SplashScreen");
	}

	@Override
	public void onBackPressed() {
		sendBroadcast(new Intent("com.jalvitro.action.update_class_name"), PermissionConstants.BROADCAST_PERMISSION);
		AndroidUtils au = new AndroidUtils();
		au.hideKeyboard(this);
		setResult(RESULT_CANCELED);
		finish();
		super.onBackPressed();
	}

	@Override
	public void reportPageView(Context context) {
		PageLogApi.logPage(context, "Modify class name");
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rl_back:
			sendBroadcast(new Intent("com.jalvitro.action.update_class_name"), PermissionConstants.BROADCAST_PERMISSION);
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.tv_title_right:
			// An empty or whitespace-only name is rejected with a toast; otherwise the untrimmed
			// text is sent.
			if (classNameInput.getText().toString().trim().equals("")) {
				ShareNotifier.getInstance().showShortToast(
						getApplicationContext(),
						getResources().getString(R.string.enter_class_name));
				return;
			}

			if (classId == 0) {
				modifyClassName(classNameInput.getText().toString(), clas.classId);
			} else {
				modifyClassName(classNameInput.getText().toString(), classId);
			}
			break;
		case R.id.rl_clear:
			classNameInput.setText("");
			break;
		default:
			break;
		}

	}

	@Override
	public void initViews() {
		super.initViews();
		setContentView(R.layout.activity_update_class_name);

		findViewById(R.id.rl_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.class_name));

		finishView = (TextView) findViewById(R.id.tv_title_right);
		finishView.setVisibility(View.VISIBLE);
		finishView.setText(getString(R.string.finish));
		finishView.setOnClickListener(this);

		classNameInput = (EditText) findViewById(R.id.et_class_name);
		clearLayout = (RelativeLayout) findViewById(R.id.rl_clear);
		clearLayout.setOnClickListener(this);
		layerLayout = (RelativeLayout) findViewById(R.id.rl_layer);

		// While visible, it takes every touch and blocks the inputs and buttons beneath it;
		// showStatus toggles its visibility.
		layerLayout.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		initIntentParams();
	}
}
