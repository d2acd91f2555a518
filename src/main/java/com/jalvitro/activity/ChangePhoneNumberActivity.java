/*
 * Changes the signed-in user's phone number in two steps, first sending an SMS code to the typed
 * number and then submitting that code with the number. Clicking the code button stores the typed
 * number in phoneNumber and requests a code. The request callback starts a one-second countdown
 * that runs on a Timer and is shown through the main-thread handler, and it stores the returned
 * RandomNumber in verifyCode. The change button checks the input against both stored values before
 * it calls the update service. On success the activity updates the local user row and the
 * loginName preference, then finishes with result 23.
 */
package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.db.UserDao;
import app.notice.NoticeMessages;

import com.jalvitro.R;
import com.jalvitro.getdata.RandomNumberFetcher;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.getdata.PhoneNumberUpdater;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.TextTipHelper;
import com.jalvitro.utils.TextWatcherAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ChangePhoneNumberActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout warningLayout;
	private TextView warningText;
	private EditText phoneInput;
	private TextView codeButton;
	private EditText codeInput;
	private Button changeButton;
	
	private TextTipHelper tipHelper = new TextTipHelper();
	private AndroidUtils uiHelper = new AndroidUtils();

	/**
	 * The trimmed input, spaces included, captured when the code button is clicked. The change
	 * button requires the current input to equal it exactly, so editing the number after
	 * requesting a code is rejected.
	 */
	private String phoneNumber;
	/**
	 * Filled from responseData.RandomNumber in the code-request callback. The typed code is
	 * compared to it on the device before the update request is sent.
	 */
	private String verifyCode;
	/**
	 * Decremented by the Timer thread after each tick. The handler resets it to 59 once the
	 * countdown reaches zero, so the next request starts again from 59.
	 */
	private int countdownSeconds = 59;
	private Timer countdownTimer;
	
	/**
	 * Runs on the main looper so Timer ticks can touch views. The value 200 means the update
	 * succeeded; any other what is a countdown second, which starts at 59 and only falls, so it
	 * never reaches 200.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				// 成功
				setResult(23);
				ChangePhoneNumberActivity.this.finish();
			} else {
				codeButton.setText(NoticeMessages.resendCountdownText(getApplicationContext(), msg.what));
				// At zero or below, the code button is restored and the timer is cancelled and
				// cleared, so a later request can create a new one.
				if (msg.what <= 0) {
					codeButton.setEnabled(true);
					codeButton.setText(getResources().getString(R.string.click_get_random));
					codeButton.setTextColor(getResources().getColor(R.color.color_f3af45));
					if(countdownTimer != null) {
						countdownTimer.cancel();
						countdownTimer = null;
					}
					countdownSeconds=59;
				}
			}
		}
	};

	@Override
	public void initViews() {
		super.initViews();
		setContentView(R.layout.activity_change_phone_number);
		
		findViewById(R.id.rl_back).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_title_center)).setText(getResources().getString(R.string.change_phone));
		
		warningLayout =  (RelativeLayout) findViewById(R.id.rl_warning);
		warningText = (TextView) findViewById(R.id.tv_warning);
		
		phoneInput = (EditText) findViewById(R.id.et_phone);
		
		codeButton = (TextView) findViewById(R.id.tv_get_verification_code);
		codeButton.setOnClickListener(this);
		
		codeInput = (EditText) findViewById(R.id.et_verification_code);
		
		changeButton = (Button) findViewById(R.id.bt_change);
		changeButton.setOnClickListener(this);
		
		phoneInput.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener() {
			
			@Override
			public void onBeforeChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void onChanged(CharSequence s, int start, int before, int count) {
				// An 11-character insert with no spaces, such as a pasted bare number, is
				// reformatted in one go and the cursor is moved to the end. Otherwise a
				// one-character insert goes to formatPhoneOnDelete and a one-character removal
				// goes to formatPhoneInput.
				if(!s.toString().contains(" ") && count==11){
					phoneInput.setText(PhoneFormatter.formatPhoneDisplay(getApplicationContext(), s.toString(),true));
					phoneInput.setSelection(phoneInput.getText().toString().length());
				}else if(count == 1){
					PhoneFormatter.formatPhoneOnDelete(start, s.toString(), phoneInput);
				}else if(before==1){
					PhoneFormatter.formatPhoneInput(s.toString(), phoneInput);
				}
			}
			
			@Override
			public void onAfterChanged(Editable s) {
			}
		}));
		
		codeInput.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener() {
			
			@Override
			public void onBeforeChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void onChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void onAfterChanged(Editable s) {
				// The change button is enabled only while the code field holds at least one
				// character; clearing it disables the button and dims its text.
				if(s.length() > 0){
					changeButton.setEnabled(true);
					changeButton.setTextColor(getResources().getColor(R.color.white));
				}else{
					changeButton.setEnabled(false);
					changeButton.setTextColor(getResources().getColor(R.color.white_alpha_half));
				}
			}
		}));
	}
	
	@Override
	public void releaseResources() {
		// Passes loading state 3 with no text to ShareNotifier before the base class releases its
		// resources.
		ShareNotifier.getInstance().setLoadingState(this, 3, null);
		super.releaseResources();
	}

	private void requestSmsCode(String loginName, String phone) {
		RandomNumberFetcher api = new RandomNumberFetcher(getApplicationContext());
		api.fetchRandomNumber(loginName, phone, "0", new RandomNumberFetcher.Callback() {

			@Override
			public void onSuccess() {
				codeInput.requestFocus();
				uiHelper.showKeyboard(ChangePhoneNumberActivity.this);
				codeButton.setEnabled(false);
				codeButton.setTextColor(getResources().getColor(R.color.color_d1d1d1));
				// Each successful request creates a new Timer stored in countdownTimer, and the
				// code button is disabled until the countdown ends.
				countdownTimer = new Timer();
				countdownTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// The first tick fires at once with delay 0, so the messages carry 59, 58,
						// and so on, one per second. After about 59 seconds the handler receives 0
						// and re-enables the button.
						handler.sendEmptyMessage(countdownSeconds);
						countdownSeconds--;
					}
				}, 0, 1000);

			}

			@Override
			public void onError(String message) {
				try {
					// The message is parsed as JSON. A nonzero responseStatus shows the server
					// error text. A zero status with responseData saves RandomNumber into
					// verifyCode, and a parse failure is only reported to analytics.
					JSONObject root = new JSONObject(message);
					int status = root.optInt("responseStatus");
					if (status != 0) {
						tipHelper.showTip(warningLayout, warningText, ResponseUtil.getErrorMessage(root));
					} else {
						JSONObject data = root.optJSONObject("responseData");
						if (data != null) {
							verifyCode = data.optString("RandomNumber");
						}
					}
				} catch (Exception e) {
					MobclickAgent.reportError(getApplicationContext(), e);
				}
			}

			@Override
			public void onComplete() {
				// Whenever this callback fires, the no_network tip is shown.
				tipHelper.showTip(warningLayout, warningText, getResources().getString(R.string.no_network));
			}
		});
	}

	private void handleGetCodeClick(String phoneStr) {
		// An empty phone shows a tip and sends nothing. Otherwise the spaces are stripped before
		// validating and sending, so "138 0013 8000" is checked as "13800138000".
		if (phoneStr == null || phoneStr.isEmpty()) {
			tipHelper.showTip(warningLayout, warningText, getResources().getString(R.string.phone_is_empty));
		} else {
			if (PhoneFormatter.isPhoneNumber(phoneStr.replace(" ", ""))) {
				// The stored loginName, defaulting to an empty string, is sent together with the
				// bare digits.
				requestSmsCode(PreferenceHelper.getString(getApplicationContext(),"loginName", ""), phoneStr.replace(" ", ""));
			} else {
				tipHelper.showTip(warningLayout, warningText, getResources().getString(R.string.enter_correct_phone_number));
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_back:
			this.finish();
			break;
		case R.id.bt_change: {
			// The checks run in a fixed order and each failure shows one tip and returns. Empty
			// input, then no code requested yet, then a number changed since the request, then an
			// empty code, then no stored verifyCode, then a code mismatch. Only when all pass is
			// the update sent.
			String phoneStr = phoneInput.getText().toString().trim();
			if(phoneStr.isEmpty()){
				tipHelper.showTip(warningLayout, warningText, "手机号码不存在");
				return;
			}
			if(phoneNumber==null || phoneNumber.isEmpty()){
				tipHelper.showTip(warningLayout, warningText, getResources().getString(R.string.get_random_again));
				return;
			}
			if(!phoneNumber.equals(phoneStr)) {
				tipHelper.showTip(warningLayout, warningText, getResources().getString(R.string.invalid_random));
				return;
			}
			String codeStr = codeInput.getText().toString().trim();
			if(codeStr.isEmpty()){
				tipHelper.showTip(warningLayout, warningText, getResources().getString(R.string.enter_random_please));
				return;
			}
			if(verifyCode==null || verifyCode.isEmpty()){
				tipHelper.showTip(warningLayout, warningText, getResources().getString(R.string.sys_error));
				return;
			}
			if(!verifyCode.equals(codeStr)){
				tipHelper.showTip(warningLayout, warningText, getResources().getString(R.string.random_error));
				return;
			}
			requestChangePhone();
			break;
		}
			
		case R.id.tv_get_verification_code: {
			String phoneStr = phoneInput.getText().toString().trim();
			// phoneNumber is recorded before handleGetCodeClick validates it, so it holds the
			// value even when validation fails and no request is made.
			phoneNumber = phoneStr;
			handleGetCodeClick(phoneStr);
			break;
		}

		default:
			break;
		}
	}
	
	private void requestChangePhone() {
		PhoneNumberUpdater api = new PhoneNumberUpdater(getApplicationContext());
		// Sends the stored code, the number without spaces, the app version name, and the current
		// epoch time in whole seconds cast to int (for example 5,500 ms becomes 5).
		api.updatePhoneNumber(verifyCode, phoneNumber.replaceAll(" ", ""), uiHelper.getVersionName(getApplicationContext()),
				(int) (System.currentTimeMillis() / 1000L),new com.jalvitro.getdata.PhoneNumberUpdater.Callback() {
				
				@Override
				public void onSuccess() {
					// Hides the keyboard and shows loading state 1 with the wait text while the
					// update is handled.
					uiHelper.hideKeyboard(ChangePhoneNumberActivity.this);
					ShareNotifier.getInstance().setLoadingState(ChangePhoneNumberActivity.this, 1, getResources().getString(R.string.wait));
				}
				
				@Override
				public void onError(String message) {
					try {
						// A zero responseStatus means the change was accepted. The new bare number
						// is written as login_name into the local user row keyed by the stored
						// userId and also saved as the loginName preference, so later code
						// requests use it.
						JSONObject root = new JSONObject(message);
						int status = root.optInt("responseStatus");
						if (status == 0) {
							ContentValues values = new ContentValues();
							values.put("login_name", phoneNumber.replaceAll(" ", ""));
							new UserDao(getApplicationContext()).updateUser(PreferenceHelper.getString(getApplicationContext(),"userId", ""), values);
							
							PreferenceHelper.putString(getApplicationContext(),"loginName", phoneNumber.replaceAll(" ", ""));
							
							ShareNotifier.getInstance().setLoadingState(ChangePhoneNumberActivity.this, 2,getResources().getString(R.string.change_success));
							
							// The 800 ms delay leaves the success text on screen before message
							// 200 sets result 23 and finishes the activity.
							handler.sendEmptyMessageDelayed(200, 800);
						} else {
							// On a nonzero status the loading state is set to 2 with empty text,
							// and the server's error message is shown in the warning bar instead.
							ShareNotifier.getInstance().setLoadingState(ChangePhoneNumberActivity.this, 2,"");
							tipHelper.showTip(warningLayout, warningText, ResponseUtil.getErrorMessage(root));
						}
					} catch (Exception e) {
						// A parse or update exception ends the loading state with the
						// change-failed text; nothing is written locally in that case.
						ShareNotifier.getInstance().setLoadingState(ChangePhoneNumberActivity.this, 2,getResources().getString(R.string.change_phone_failed));
					}
				}
				
				@Override
				public void onComplete() {
					tipHelper.showTip(warningLayout, warningText, getResources().getString(R.string.no_network));
				}
			});
	}
	
	@Override
	public void reportPageView(Context context) {
		// Logs the page under a fixed label whenever the base class reports a page view.
		PageLogApi.logPage(context, "Change cell phone number");
	}
}
