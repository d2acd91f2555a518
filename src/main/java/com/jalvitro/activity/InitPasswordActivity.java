/*
 * Drives a phone-number registration screen in three steps. First it requests a verification code
 * for the phone number passed in the launching intent. Then it matches the typed code against the
 * one the server returned. Finally it collects a name and a password and posts them, signed, to
 * the reset-password endpoint. initViews binds every view and ends by calling loadIntentData,
 * which sends the first code request at once, so the views must exist before any request runs; a
 * Timer thread feeds remaining seconds to a main-looper Handler that drives the resend countdown.
 * On success the local user row and the preferences are updated before MainActivity opens.
 */
package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvitro.R;
import com.jalvitro.bean.User;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.getdata.RandomNumberFetcher;
import com.jalvitro.network.ApiEndpoints;
import com.jalvitro.network.HttpTextClient;
import com.jalvitro.network.NetworkTask;
import com.jalvitro.network.NetworkUtils;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.SignatureUtils;
import com.jalvitro.utils.TextTipHelper;
import com.jalvitro.utils.TextWatcherAdapter;
import com.jalvitro.utils.ShareNotifier;
import app.db.UserDao;
import app.notice.NoticeMessages;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 注册/重置密码
 */
public class InitPasswordActivity extends BaseActivity implements OnClickListener {

	/**
	 * Every error tip on this screen is shown through warningHelper into this layout and
	 * warningText.
	 */
	private RelativeLayout warningLayout;
	private final TextTipHelper warningHelper = new TextTipHelper();
    private TextView warningText;
	private LinearLayout resetPasswordLayout;
    private LinearLayout registNameLayout;
    private LinearLayout registPasswordLayout;
	private Button nextStepButton;
	private Button registButton;
	private LinearLayout verificationCodeLayout;
	private EditText nameEdit;
	private EditText passwordEdit;
	private EditText verificationCodeEdit;
	private Button continueButton;
	private TextView getCodeText;
	private TextView phoneText;
	/**
	 * userId and loginName are read once from the intent; loginName is the phone number sent for
	 * the code and in registration, and both are saved to preferences on success.
	 */
	private String userId;
	private String loginName;
	/**
	 * Code taken from the server response; verifyRandomCode compares the typed text against it
	 * locally, and it stays null until a response with status 0 arrives.
	 */
	private String randomCode;
	/**
	 * Computed in submitRegistration before the task starts and read inside the task's start(); if
	 * signing throws, it keeps its previous value.
	 */
	private String signature = "";
	/**
	 * Created here and again in requestVerificationCode after the handler cancels and clears it,
	 * because a cancelled java.util.Timer rejects new tasks.
	 */
	private Timer timer = new Timer();
	/**
	 * Seconds shown on the resend text; decremented on the timer thread after each post and reset
	 * to 59 by the handler once zero is reached.
	 */
	private int countdown = 59;
	/**
	 * Bound to the main looper so ticks from the background Timer thread can touch views; msg.what
	 * carries the seconds left, e.g. the first tick sends 59 at once and the 60th, about 59 s
	 * later, sends 0.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(Looper.getMainLooper()) {
		
		@Override
		public void handleMessage(Message msg) {
			
			// 倒计时更新按钮文字
			getCodeText.setText(NoticeMessages.resendCountdownText(getApplicationContext(), msg.what));
		
			// 倒计时完成
			if (msg.what <= 0) {
				
				// 恢复状态
				getCodeText.setEnabled(true);
				// Overwrites the countdown text set just above, so zero never stays visible.
				getCodeText.setText(getResources().getString(R.string.get_random));
				getCodeText.setTextColor(getResources()
						.getColor(R.color.color_f3af45));
				
				// 停止计时器
				if (timer != null) {
					// Nulling the cancelled timer lets the next requestVerificationCode build a
					// fresh one, and the reset makes the next round start again at 59.
					timer.cancel();
					timer = null;
				}
				countdown = 59;
			}
		}
	};

	@Override
	public void reportPageView(Context context) {
        // Page label used for this screen's view log.
        PageLogApi.logPage(context, "Get verification code");
	}

	@Override
	public void checkUserClasses() {

	}

	/**
	 * The intent read is wrapped so that a failure leaves userId and loginName null while the
	 * phone display and code request still run; it needs phoneText and getCodeText, so it is
	 * called only at the end of initViews.
	 */
	public void loadIntentData() {

		try {

			// 获取用户信息
			Intent intent = getIntent();
			userId = intent.getStringExtra("userId");
			loginName = intent.getStringExtra("loginName");

		} catch (Exception e) {
			
		}
		
		// 设置获取手机号码
		phoneText.setText(PhoneFormatter.formatPhoneDisplay(getApplicationContext(), this.loginName, false));
		
		// 请求获取验证码
		requestVerificationCode();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_back:
                // Back from the password step returns to the name step; from anywhere else it goes
                // to RegistActivity and finishes this screen.
                if (registPasswordLayout.getVisibility() == View.VISIBLE) {
                    registNameLayout.setVisibility(View.VISIBLE);
                    registPasswordLayout.setVisibility(View.GONE);
                } else {
                    startActivity(new Intent(this, RegistActivity.class));
                    overridePendingTransition(R.anim.activity_translate_in1,
                            R.anim.activity_translate_out1);
                    finish();
                }
				break;
			case R.id.tv_get_verification_code:
				// 获取验证码按钮
				requestVerificationCode();
				break;
			case R.id.bt_continue:
				// 验证码验证
				verifyRandomCode();
				break;
            case R.id.bt_next_step:
                // The name watcher enables this button on raw length, so a whitespace-only name
                // can reach here; the trimmed check stops it.
                if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_name), Toast.LENGTH_SHORT).show();
                    return;
                }
                registNameLayout.setVisibility(View.GONE);
                registPasswordLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.bt_regist:
                // The trimmed password must be non-blank and pass isAlphanumericPassword before
                // the trimmed password and name are submitted.
                String pwd = passwordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.password_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!PhoneFormatter.isAlphanumericPassword(pwd)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.password_6_18_bits), Toast.LENGTH_SHORT).show();
                    return;
                }
                submitRegistration(passwordEdit.getText().toString().trim(), nameEdit.getText().toString().trim());
				break;
		}
	}

	@Override
	public void initViews() {
		super.initViews();
		// The layout must be set before any findViewById below, which would otherwise return null.
		setContentView(R.layout.activity_new_psd);
		findViewById(R.id.rl_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.action_regist));
		warningLayout = (RelativeLayout) findViewById(R.id.rl_warning);
		warningText = (TextView) findViewById(R.id.tv_warning);
		resetPasswordLayout = (LinearLayout) findViewById(R.id.ll_reset_password);
		// 设置注册输入框和监听
        registNameLayout = (LinearLayout) findViewById(R.id.ll_regist_name);
        registPasswordLayout = (LinearLayout) findViewById(R.id.rl_regist_password);
        nameEdit = (EditText) findViewById(R.id.et_name);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        nextStepButton = (Button) findViewById(R.id.bt_next_step);
        registButton = (Button) findViewById(R.id.bt_regist);
        nextStepButton.setOnClickListener(this);
        registButton.setOnClickListener(this);

		// Next-step button is enabled with white text while the name has any character, and
		// disabled and dimmed when empty.
		nameEdit.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener() {
			@Override
			public void onBeforeChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void onAfterChanged(Editable s) {
				if (s.length() > 0) {
					nextStepButton.setEnabled(true);
					nextStepButton.setTextColor(getResources().getColor(R.color.white));
				} else {
					nextStepButton.setEnabled(false);
					nextStepButton.setTextColor(getResources().getColor(R.color.white_alpha_half));
				}
			}
		}));

        passwordEdit.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener() {
            @Override
            public void onBeforeChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onAfterChanged(Editable s) {
                // At 18 or more characters a long toast warns, repeating on every further edit
                // while the length stays there.
                if (s.length() >= 18) {
                    ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.password_18_bits_long));
                }
                // Register is enabled only with at least 6 password characters and a non-empty
                // name: 6 characters with name "Li" enables it, 5 disables it; the name is
                // re-checked only when the password changes.
                if (s.length() > 5 && nameEdit.length() > 0) {
                    registButton.setEnabled(true);
                    registButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    registButton.setEnabled(false);
                    registButton.setTextColor(getResources().getColor(R.color.white_alpha_half));
                }
            }
        }));

		verificationCodeLayout = (LinearLayout) findViewById(R.id.ll_get_verification_code);
		phoneText = (TextView) findViewById(R.id.tv_phone);
		verificationCodeEdit = (EditText) findViewById(R.id.et_verification_code);
		// Continue button follows whether any code text is typed.
		verificationCodeEdit.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener() {
			@Override
			public void onBeforeChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void onAfterChanged(Editable s) {
				if (s.length() > 0) {
					continueButton.setEnabled(true);
					continueButton.setTextColor(getResources().getColor(R.color.white));
				} else {
					continueButton.setEnabled(false);
					continueButton.setTextColor(getResources().getColor(R.color.white_alpha_half));
				}
			}
		}));
		getCodeText = (TextView) findViewById(R.id.tv_get_verification_code);
		getCodeText.setOnClickListener(this);
		// continueButton is assigned after its watcher is added, which works only because no text
		// change happens before this line.
		continueButton = (Button) findViewById(R.id.bt_continue);
		continueButton.setOnClickListener(this);
		// 载入意图获取的参数
		loadIntentData();
	}

    /**
     * 验证随机数
     */
    private void verifyRandomCode() {
        // Checks run in order (nothing typed, no server code yet, mismatch), each showing a tip
        // and stopping; only the typed text is trimmed before exact comparison.
        String currentRandomCode = verificationCodeEdit.getText().toString().trim();
        // 判断用户是否输入验证码
        if (currentRandomCode.isEmpty()) {
            warningHelper.showTip(warningLayout, warningText, getResources().getString(R.string.enter_random_please));
            return;
        }
        // 判断获取验证码是否成功
        if (randomCode == null || randomCode.isEmpty()) {
            warningHelper.showTip(warningLayout, warningText, getResources().getString(R.string.sys_error_get_random_again));
            return;
        }
		if (!randomCode.equals(currentRandomCode)) {
            warningHelper.showTip(warningLayout, warningText, getResources().getString(R.string.random_error_enter_again));
            return;
        }
        // 进入重设密码页面
        resetPasswordLayout.setVisibility(View.VISIBLE);
        // On a match the reset section opens at the name step: name visible, password hidden, code
        // section hidden.
        registNameLayout.setVisibility(View.VISIBLE);
		registPasswordLayout.setVisibility(View.GONE);
        verificationCodeLayout.setVisibility(View.GONE);
        // 页面日志
        PageLogApi.logPage(InitPasswordActivity.this, "Registration Initialization Password");
    }

	private void showStatusMessage(int status, String message) {
		// Status 1 shows the loading state while registering; 2 is used once a result arrives,
		// with a success, failure or empty message.
		ShareNotifier.getInstance().setLoadingState(this, status, message);
	}

	/**
	 * 请求获取验证码
	 */
	private void requestVerificationCode() {
		// 网络验证
		if (!NetworkUtils.isNetworkConnected(this)) {
			// Offline returns before the button is disabled or the countdown starts, so the user
			// can tap again.
			ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.no_network));
			return;
		}
		// 设置按钮不可点击
		getCodeText.setEnabled(false);
		// Greyed and disabled until the handler restores it at zero.
		getCodeText.setTextColor(getResources().getColor(R.color.color_d1d1d1));
        // 设置计时器
		if (timer==null) {
			timer = new Timer();
		}
        // First tick runs immediately, then every 1000 ms; each run posts the current value and
        // then decrements, and the code request goes out right after, whatever its outcome.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 发送倒计时
                handler.sendEmptyMessage(countdown);
                countdown--;
            }
        }, 0, 1000);
		requestRandomCode(loginName);
	}
	
	/**
	 * 申请随机码
	 */
	private void requestRandomCode(String loginName) {
		
		// 请求随机码
		new RandomNumberFetcher(getApplicationContext()).fetchRandomNumber(loginName, "", "", new RandomNumberFetcher.Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String message) {
                // The message is parsed as a JSON response: status 0 keeps RandomNumber from
                // responseData, other statuses show the server's error text, and parse failures
                // are only reported to analytics, leaving randomCode unchanged.
                try {
                    JSONObject messageJson = new JSONObject(message);
                    int responseStatus = messageJson.optInt("responseStatus");
                    if (responseStatus == 0) {
                        // 保存随机码
                        JSONObject dataJson = messageJson.optJSONObject("responseData");
                        if (dataJson != null) {
                            randomCode = dataJson.optString("RandomNumber");
                        }
                    } else {
                        String errorText = ResponseUtil.getErrorMessage(messageJson);
                        warningHelper.showTip(warningLayout, warningText, errorText);
                    }
                } catch (Exception exception) {
                    MobclickAgent.reportError(getApplicationContext(), exception);
                }
            }

            @Override
            public void onComplete() {
                // Shows the no-network text in the warning area.
                String errorText = getResources().getString(R.string.no_network);
                warningHelper.showTip(warningLayout, warningText, errorText);
            }
        });
	}
	
	/**
	 * 向服务器提交注册请求
	 */
	private void submitRegistration(final String loginPassword, final String nickName) {
		
		// 注册结果处理
		NetworkTask.TaskCallback registCallback = new NetworkTask.TaskCallback() {
			
			// Locks the code field and buttons, shows the loading state and hides the keyboard
			// before the request runs.
			@Override
			public void onStart() {
				
				// 不能点击
				verificationCodeEdit.setFocusable(false);
                getCodeText.setEnabled(false);
				continueButton.setEnabled(false);
                // 加载用户界面
				showStatusMessage(1, getResources().getString(R.string.registing_wait));
				AndroidUtils au = new AndroidUtils();
				au.hideKeyboard(InitPasswordActivity.this);
			}
			
			@Override
			public String start() {

				// 重设密码URL
				String bjResetPasswordUrl = ApiEndpoints.baseUrl + ApiEndpoints.bjteacherResetPasswd;
				
				// 构建参数请求参数
				Map<String, String> parameters = new TreeMap<String, String>();
				// Same five keys as the signing block plus the signature; TreeMap keeps keys
				// sorted, and the raw response text returned here is passed to onResult.
				parameters.put("userId", userId);
				parameters.put("loginName", loginName);					// 手机号
				parameters.put("oldPassword", "");						// 旧密码，充值密码不用传
				parameters.put("newPassword", loginPassword);			// 新密码
				parameters.put("teacherName", nickName);				// 教师姓名
				parameters.put("signature", signature);					// 签名
				
				// 请求服务器
				HttpTextClient client = new HttpTextClient(getApplicationContext());
				return client.post(bjResetPasswordUrl, parameters);
			}
			
			@Override
			public void onResult(String responseText) {

				try {

					// 转换为JSON
					JSONObject responseJson = new JSONObject(responseText);
					int responseStatus = responseJson.optInt("responseStatus");

					// 注册成功
					if (responseStatus == 0) {
						// 更新数据库用户名
						UserDao userDao = new UserDao(getApplicationContext());
						// Existing local user gets only its teacher_name column updated; a missing
						// one is inserted with id, name and phone.
						User user = userDao.queryUser(userId);
						if (user == null) {
							user = new User();
							user.userId = userId;
							user.userName = nickName;
							user.loginName = loginName;
							userDao.insertUser(user);
						} else {
							ContentValues values = new ContentValues();
							values.put("teacher_name", nickName);
							userDao.updateUser(userId, values);
						}
						showStatusMessage(2, getResources().getString(R.string.regist_success));
						// Sets the "regist" flag; MainActivity opens after 2000 ms so the success
						// status stays visible first.
						PreferenceHelper.putBoolean(getApplicationContext(), "regist", true);
                        handler.postDelayed(() -> enterMainActivity(),2000);
					} else {
						// Clears the loading state with an empty message, then shows the server's
						// error text in the warning area.
						showStatusMessage(2, "");
						String errorText = ResponseUtil.getErrorMessage(responseJson);
						warningHelper.showTip(warningLayout, warningText, errorText);
					}

				} catch (Exception e) {
					MobclickAgent.reportError(getApplicationContext(), e);
					// A parse failure is reported and a failure status replaces the loading state.
					showStatusMessage(2, getResources().getString(R.string.regist_failure));
				}
				
				// 解除禁止按钮点击
				verificationCodeEdit.setFocusableInTouchMode(true);
                getCodeText.setEnabled(true);
				continueButton.setEnabled(true);
			}
			
			@Override
			public void onNoNetwork() {
				
				// 显示注册失败信息
				String errorText = getResources().getString(R.string.no_network);
				warningHelper.showTip(warningLayout, warningText, errorText);
			}
		};
		
		try {
			// The signature covers these five values, the same ones start() sends, and not the
			// signature key itself.
			Map<String, String> parameters = new TreeMap<String, String>();
			parameters.put("userId", userId);
			parameters.put("loginName", loginName);					// 手机号
			parameters.put("oldPassword", "");						// 旧密码，充值密码不用传
			parameters.put("newPassword", loginPassword);			// 新密码
			parameters.put("teacherName", nickName);				// 教师姓名
			signature = SignatureUtils.generateSign(parameters, "bjteacher/resetPasswd");
		} catch (Exception e) {
			MobclickAgent.reportError(getApplicationContext(), e);
		}
		
		// 启动注册请求任务
		new NetworkTask(getApplicationContext(), registCallback).startTask();
	}
	
	/**
	 * 进入主页
	 */
	private void enterMainActivity() {
		// 保存用户信息
		PreferenceHelper.putString(getApplicationContext(), "loginName", this.loginName);
		// Login name and user id are saved before MainActivity opens, and finish removes this
		// screen from the back stack.
		PreferenceHelper.putString(getApplicationContext(), "userId", this.userId);
		// 转入主页
		Intent startMainActivityIntent = new Intent(this, MainActivity.class);
		startActivity(startMainActivityIntent);
		finish();
	}
	
	@Override
	public void onResumeHook() {
		// 友盟统计
		super.onResumeHook();
		// Paired with the page end in onPauseHook so each visible period is tracked.
		MobclickAgent.onPageStart("SplashScreen");
	}
	
	@Override
	public void onPauseHook() {
		// 友盟统计
		super.onPauseHook();
		MobclickAgent.onPageEnd("SplashScreen");
	}
}
