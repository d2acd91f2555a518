/*
 * Walks the user through a password reset in three stages on one screen. First the user gives a
 * phone number, either typed in or passed in as the "loginName" intent extra. Then they request a
 * verification code, and finally they set a new password. startCountdown checks the number, starts
 * a once-per-second Timer whose ticks reach the views through handler, and calls
 * requestVerificationCode, which stores the server's RandomNumber and loginName in fields.
 * verifyCode compares the typed number and code against those stored values before it shows the
 * password layout, so it only passes after a successful code request; resetPassword then signs and
 * posts the new password and closes the screen two seconds after success.
 */
package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.getdata.RandomNumberFetcher;
import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.SignatureUtils;
import com.jalvitro.utils.TextTipHelper;
import com.jalvitro.utils.TextWatcherAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONObject;

import app.notice.NoticeMessages;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener{

	private TextView titleRightText;
	private EditText phoneInput;
	private RelativeLayout deleteLayout,warningLayout;
	private TextView warningText;
	/**
	 * Written by resetPassword before the network task runs and read in its start(); if signing
	 * throws, it keeps its earlier value.
	 */
	private String signature = "";
	private TextTipHelper warningHelper=new TextTipHelper();
	private LinearLayout verificationCodeLayout;
	private TextView getCodeText;
	private EditText verificationCodeInput;
	private Button continueButton;
	private LinearLayout passwordLayout;
	private EditText passwordInput;
	private Button resetButton;
	private RelativeLayout backLayout;
	private TextView phoneText;
	private AndroidUtils loadingHelper = new AndroidUtils();
	/**
	 * initialLoginName decides whether phoneText or phoneInput is the phone source. randomNumber
	 * and loginName are filled only from a code response with responseStatus 0 and stay null until
	 * then.
	 */
	private String initialLoginName, randomNumber, loginName;
	/**
	 * Next value the countdown posts; it is decremented after each post and set back to 59 by
	 * handler once 0 arrives.
	 */
	private int countdownSeconds = 59;
	/**
	 * Non-null only while a countdown runs; handler cancels and clears it.
	 */
	private Timer countdownTimer;

	/**
	 * Timer ticks run on a background thread, so they post message codes here to change views on
	 * the thread that created the activity.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 200表示重置成功后关闭页面，其余为获取验证码的倒计时秒数
			if (msg.what==200) {
				finish();
			}else{
				getCodeText.setText(NoticeMessages.resendCountdownText(getApplicationContext(), msg.what));
				// On the last tick the text set just above is overwritten. Starting at 59 with one
				// tick a second, value 0 arrives about 59 seconds after the first; it re-enables
				// the link, stops the timer and rearms the count for the next request.
				if (msg.what<=0) {
					getCodeText.setEnabled(true);
					getCodeText.setText(getResources().getString(R.string.get_random));
					getCodeText.setTextColor(getResources().getColor(R.color.color_f3af45));
					if (countdownTimer!=null) {
						countdownTimer.cancel();
						countdownTimer=null;
					}
					countdownSeconds=59;
				}
			}
		}
	};

	@Override
	public void initViews() {
		super.initViews();
		// 设置使用的布局
		setContentView(R.layout.activity_reset_password);

		warningLayout=(RelativeLayout) findViewById(R.id.rl_warning);
		warningText=(TextView) findViewById(R.id.tv_warning);
		verificationCodeLayout=(LinearLayout) findViewById(R.id.ll_get_verification_code);
		phoneText=(TextView) findViewById(R.id.tv_phone);
		phoneInput = (EditText) findViewById(R.id.et_phone);
		deleteLayout = ((RelativeLayout) findViewById(R.id.rl_delete));
		deleteLayout.setOnClickListener(this);
		verificationCodeInput = ((EditText) findViewById(R.id.et_verification_code));
		verificationCodeInput.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener() {
			
			@Override
			public void onChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void onBeforeChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onAfterChanged(Editable s) {
				// Continue is clickable with at least one character; the code itself is only
				// checked in verifyCode.
				if (s.length()>0) {
					continueButton.setEnabled(true);
					continueButton.setTextColor(getResources().getColor(R.color.white));
				}else {
					continueButton.setEnabled(false);
					continueButton.setTextColor(getResources().getColor(R.color.white_alpha_half));
				}
			}
		}));
		getCodeText = (TextView) findViewById(R.id.tv_get_verification_code);
		getCodeText.setOnClickListener(this);
		continueButton = (Button) findViewById(R.id.bt_continue);
		continueButton.setOnClickListener(this);
		passwordLayout = ((LinearLayout) findViewById(R.id.ll_reset_password));
		passwordInput = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.iv_eye).setOnClickListener(this);
		resetButton = (Button) findViewById(R.id.bt_reset_password);
		resetButton.setOnClickListener(this);
		passwordInput.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener() {
			
			@Override
			public void onChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void onBeforeChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onAfterChanged(Editable s) {
				if (s.length()>=18) {
					//密码输入长度达到18时提示
					ShareNotifier.getInstance().showLongToast(getApplicationContext(),getResources().getString(R.string.password_18_bits_long));
				}
				// Reset becomes clickable at 6 characters. Reaching 18 only adds a toast and does
				// not disable the button; the password's form is checked on click.
				if (s.length() > 5) {
					resetButton.setEnabled(true);
					resetButton.setTextColor(getResources().getColor(R.color.white));
				} else {
					resetButton.setEnabled(false);
					resetButton.setTextColor(getResources().getColor(R.color.white_alpha_half));
				}
			}
		}));
		backLayout=(RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setOnClickListener(this);
		TextView centerText = (TextView) findViewById(R.id.tv_title_center);
		centerText.setText(getString(R.string.reset_password));
		titleRightText = ((TextView) findViewById(R.id.tv_title_right));
		titleRightText.setOnClickListener(this);
		titleRightText.setText(getString(R.string.give_up));
		// Must run after every view is looked up, since it may call startCountdown at once, which
		// touches getCodeText, verificationCodeInput and the warning views.
		initPhoneField();
	}

	@Override
	public void checkUserClasses() {
		
	}

	/**
	 * Asks for a code for the space-free number. Here onError receives the response text and
	 * handles it, onComplete reports a missing network, and onSuccess does nothing.
	 */
	private void requestVerificationCode(String phone) {
		// 从这里开始获取data
		RandomNumberFetcher fetcher = new RandomNumberFetcher(getApplicationContext());
		fetcher.fetchRandomNumber(phone, "", "", new RandomNumberFetcher.Callback() {

			@Override
			public void onError(String result) {
				try {
					// 解析data
					JSONObject json = new JSONObject(result);
					// responseStatus为0表示成功
					int resCode=json.optInt("responseStatus");
					if (resCode==0) {
						//成功
						JSONObject responseData=json.optJSONObject("responseData");
						if (responseData!=null) {
							// These are the values verifyCode later compares against; a response
							// without responseData leaves earlier values in place.
							randomNumber=responseData.optString("RandomNumber");
							loginName=responseData.optString("loginName");
						}
					}else{
						// A non-zero status shows the server's message only when one exists,
						// otherwise nothing is shown.
						String error=ResponseUtil.getErrorMessage(json);
						if (error!=null&&!error.equals("")) {
							warningHelper.showTip(warningLayout, warningText, error);
						}
					}
				} catch (Exception e) {
					MobclickAgent.reportError(getApplicationContext(), e);
				}
			}

			@Override
			public void onComplete() {
				warningHelper.showTip(warningLayout, warningText, getResources().getString(R.string.no_network));
			}

			@Override
			public void onSuccess() {

			}
		});
	}

	/**
	 * Checks run on the device against the last code response, in this order: a phone is present,
	 * a code was requested, the number matches loginName once spaces are removed, a code was
	 * typed, and it equals randomNumber. Example: a shown "123 4567 8901" passes against loginName
	 * "12345678901".
	 */
	private void verifyCode() {
		String phoneNumber;
		if(initialLoginName!=null && !initialLoginName.equals("")){
			phoneNumber=phoneText.getText().toString().trim();
		} else {
			phoneNumber = phoneInput.getText().toString().trim();
		}
		if (phoneNumber==null||phoneNumber.equals("")) {
			warningHelper.showTip(warningLayout, warningText, getResources().getString(R.string.phone_not_exist));
		} else {
			if (loginName==null||loginName.equals("")) {
				warningHelper.showTip(warningLayout, warningText, getResources().getString(R.string.get_random_again));
			} else if (!loginName.equals(phoneNumber.replaceAll(" ",""))) {
				warningHelper.showTip(warningLayout, warningText, getResources().getString(R.string.invalid_random));
			} else {
				String code = verificationCodeInput.getText().toString().trim();
				if (code==null||code.equals("")) {
					warningHelper.showTip(warningLayout, warningText, getResources().getString(R.string.enter_random_please));
				} else {
					if (randomNumber==null||randomNumber.equals("")) {
						warningHelper.showTip(warningLayout, warningText, getResources().getString(R.string.sys_error));
					} else if (!randomNumber.equals(code)) {
						warningHelper.showTip(warningLayout, warningText, getResources().getString(R.string.random_error));
					} else {
						// Passing every check swaps the code stage for the password stage and
						// replaces the back control with the give-up text.
						verificationCodeLayout.setVisibility(View.GONE);
						backLayout.setVisibility(View.GONE);
						passwordLayout.setVisibility(View.VISIBLE);
						passwordLayout.requestFocus();
						titleRightText.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * resetPassword passes style 1 while the request runs and 2 to end that state.
	 */
	private void showStatus(int style,String text){
		ShareNotifier.getInstance().setLoadingState(this, style, text);
	}

	private void resetPassword(final String password, final String code) {
		try {
			// 签名
			Map<String, String> map = new TreeMap<String, String>();
			map.put("loginName", loginName);
			map.put("randomNumber", code);
			map.put("newPassword", password);
			signature = SignatureUtils.generateSign(map, "bjteacher/newPasswd");
		} catch (Exception e1) {
			MobclickAgent.reportError(getApplicationContext(), e1);
		}
		// start() posts the form and returns the response text; onResult parses that text, and
		// onStart locks the form.
		NetworkTask task=new NetworkTask(getApplicationContext(), new NetworkTask.TaskCallback() {
			
			@Override
			public void onStart() {
				// Locks input while the request is out. The finally block in onResult unlocks it,
				// since setFocusableInTouchMode(true) also makes the view focusable again.
				passwordInput.setFocusable(false);
				resetButton.setEnabled(false);
				showStatus(1, getResources().getString(R.string.reseting_password));
				new AndroidUtils().hideKeyboard(ForgetPasswordActivity.this);
			}
			
			@Override
			public void onNoNetwork() {
				warningHelper.showTip(warningLayout, warningText, getResources().getString(R.string.no_network));
			}
			
			@Override
			public void onResult(String result) {
				try {
					JSONObject json=new JSONObject(result);
					int status=json.optInt("responseStatus");
					if (status==0) {
						showStatus(2, getResources().getString(R.string.reset_password_success));
						PreferenceHelper.putString(getApplicationContext(), "loginName", loginName);
						// Message 200 makes handler call finish after 2000 ms, which leaves time
						// for the success status to show.
						handler.sendEmptyMessageDelayed(200, 2000);
					}else{
						showStatus(2, "");
						String error=ResponseUtil.getErrorMessage(json);
						if (error!=null&&!error.equals("")) {
							warningHelper.showTip(warningLayout, warningText, error);
						} else {
							warningHelper.showTip(warningLayout, warningText, getResources().getString(R.string.reset_password_failed));
						}
					}
				} catch (Exception e) {
					showStatus(2, "");
					warningHelper.showTip(warningLayout, warningText, getResources().getString(R.string.reset_password_failed));
					MobclickAgent.reportError(getApplicationContext(), e);
				}finally{
					passwordInput.setFocusableInTouchMode(true);
					resetButton.setEnabled(true);
				}
			}
			
			@Override
			public String start() {
				Map<String, String> arg = new TreeMap<String, String>();
				arg.put("loginName", loginName);
				arg.put("randomNumber", code);
				arg.put("newPassword", password);
				arg.put("signature", signature);
				HttpTextClient client=new HttpTextClient(getApplicationContext());
				// 发送post到服务器
				return client.post(ApiEndpoints.baseUrl + ApiEndpoints.bjteacherNewPasswd, arg);
			}
		});
		task.startTask();
	}

	/**
	 * Any input type other than 144, including the layout's initial one, becomes 144 on the first
	 * tap.
	 */
	private void togglePasswordVisibility() {
		if (passwordInput.getInputType() == 144) {
			passwordInput.setInputType(129);// 密码隐藏 0x81
		} else {
			passwordInput.setInputType(144);// 密码可见 0x90
		}
	}

	/**
	 * Finds the phone the same way verifyCode does and checks its form without spaces. It then
	 * starts the countdown and the code request together; an empty or invalid number starts
	 * neither.
	 */
	private void startCountdown() {
		String phoneNumber;
		if(initialLoginName!=null && !initialLoginName.equals("")){
			phoneNumber=phoneText.getText().toString().trim();
		}else{
			phoneNumber=phoneInput.getText().toString().trim();
		}
		if (phoneNumber==null||phoneNumber.equals("")) {
			warningHelper.showTip(warningLayout, warningText, getResources().getString(R.string.phone_is_empty));
		} else {
			if (PhoneFormatter.isPhoneNumber(phoneNumber.replace(" ", ""))) {
				verificationCodeInput.requestFocus();
				loadingHelper.showKeyboard(this);
				// The link stays disabled until handler sees tick 0, so a second tap cannot start
				// another timer.
				getCodeText.setEnabled(false);
				getCodeText.setTextColor(getResources().getColor(R.color.color_d1d1d1));
				countdownTimer=new Timer();
				// With a delay of 0, 59 is posted at once, then 58, 57 and so on, one per second.
				countdownTimer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						handler.sendEmptyMessage(countdownSeconds);
						countdownSeconds--;
					}
				}, 0, 1000);
				requestVerificationCode(phoneNumber.replace(" ",""));
			} else {
				warningHelper.showTip(warningLayout, warningText, getResources().getString(R.string.enter_correct_phone_number));
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Page timing is bracketed under the label "SplashScreen" between resume and pause.
	 */
	@Override
	public void onPauseHook() {
		super.onPauseHook();
		MobclickAgent.onPageEnd("SplashScreen");
	}

	@Override
	public void onResumeHook() {
		super.onResumeHook();
		MobclickAgent.onPageStart("SplashScreen");
	}

	public void initPhoneField() {
		// 获取传入的登录名(手机号)
		Intent intent=getIntent();
		try{
			// A missing extra gives null, which is treated the same as an empty string below.
			initialLoginName = intent.getStringExtra("loginName");
		}catch(Exception e){
			
		}
		if (initialLoginName==null||initialLoginName.equals("")) {
			//show the edittext and hide the phone textview
			phoneInput.setVisibility(View.VISIBLE);
			phoneText.setVisibility(View.GONE);
			// Puts spaces into the typed number. count 11 without spaces covers a full 11-digit
			// number entered at once, count 1 a single inserted character, and before 1 a single
			// deletion.
			phoneInput.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener() {
				
				@Override
				public void onChanged(CharSequence s, int start, int before, int count) {
					/**** 对手机号作格式化处理 **/
					if (!((CharSequence) s).toString().contains(" ") && count == 11) {
						phoneInput.setText(PhoneFormatter.formatPhoneDisplay(getApplicationContext(),((CharSequence) s).toString(),true));
						phoneInput.setSelection(phoneInput.getText().toString().length());
					} else if (count == 1) {
						/*** 插入空格符 **/
						PhoneFormatter.formatPhoneOnDelete(start, ((CharSequence) s).toString(),phoneInput);
					} else if (before == 1) {
						/*** 删除空格符 **/
						PhoneFormatter.formatPhoneInput(((CharSequence) s).toString(),phoneInput);
					}
				}

				@Override
				public void onBeforeChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void onAfterChanged(Editable s) {

					// The delete control, which clears phoneInput, shows only while there is text.
					if (s.length()>0) {
						deleteLayout.setVisibility(View.VISIBLE);
					}else{
						deleteLayout.setVisibility(View.GONE);
					}
				}
			}));
		}else {
			//show the passed phone number and request a code right away
			phoneText.setText(PhoneFormatter.formatPhoneDisplay(getApplicationContext(), initialLoginName, false));
			// With a known number, the first code is requested as soon as the screen opens.
			startCountdown();
		}
	}
	
	@Override
	public void reportPageView(Context context) {
		PageLogApi.logPage(context,"Forget password");
	}

	@Override
	public void onClick(View v) {
		int current = v.getId();
		switch (current) {
		case R.id.rl_back:
			finish();
			break;
		// Giving up and going back both just close the screen; nothing is saved.
		case R.id.tv_title_right:
			finish();
			break;
		case R.id.rl_delete:
			phoneInput.setText("");
			break;
		case R.id.iv_eye:
			togglePasswordVisibility();
			break;
		case R.id.bt_continue:
			verifyCode();
			break;
		case R.id.bt_reset_password:
			String password=passwordInput.getText().toString().trim();
			if(password==null||password.equals("")){
				warningHelper.showTip(warningLayout, warningText, getResources().getString(R.string.password_empty));
			}else{
				if (!PhoneFormatter.isAlphanumericPassword(password)) {
					warningHelper.showTip(warningLayout, warningText, getResources().getString(R.string.password_6_18_bits));
				} else {
					// Sends the server-issued randomNumber rather than the field text; verifyCode
					// required the two to be equal before this button became visible.
					resetPassword(password,randomNumber);
				}
			}
			break;
		case R.id.tv_get_verification_code:
			// Also reached after a countdown ends and the link is enabled again.
			startCountdown();
			break;
		default:
			break;
		}
	}
	
}
