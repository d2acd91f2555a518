/*
 * Registration screen that takes a phone number, formats it as the user types, and sends it for a
 * teacher check once the agreement box is ticked. initViews inflates the layout, binds the view
 * fields and only then calls initListeners, so the listeners work on views that have already been
 * looked up. The phone watcher enables the register button only at a formatted length of 13. The
 * click handler strips the spaces and passes the number and a push ID to register, which validates
 * them and hands them to TeacherChecker. Its callback parses the reply and then shows a warning,
 * closes the screen after a delay, or opens InitPasswordActivity.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalvitro.R;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.getdata.TeacherChecker;
import com.jalvitro.push.PushIdHelper;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.TextTipHelper;
import com.jalvitro.utils.TextWatcherAdapter;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class RegistActivity extends BaseActivity {

    private Button registButton;
    private EditText phoneEdit;
    private RelativeLayout warningLayout;
    private TextView warningText;
    private ProgressBar progressBar;
    private CheckBox agreeCheckBox;

    /**
     * Shows short messages inside warningLayout/warningText; used both for an unticked agreement
     * box and for the server-side outcomes of the check.
     */
    private TextTipHelper warningTipper = new TextTipHelper();
    /**
     * Supplies the device UUID sent with the teacher check; showProgressBar creates its own
     * instance instead of reusing this one.
     */
    private AndroidUtils requestHelper = new AndroidUtils();
    /**
     * Created together with the activity, so the delayed close posted after an existing account
     * runs on the thread that created the activity.
     */
    Handler handler = new Handler();

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_regist);

        // 协议文本初始化
        TextView tvAgreement = findViewById(R.id.tv_user_agreement);
        // The agreement text is optional in the layout: when it is missing, only an error is
        // logged and the rest of the screen still initialises.
        if (tvAgreement != null) {
            setAgreementLinks(tvAgreement);
        } else {
            Log.e("LoginActivity", "控件 tv_user_agreement 未正确初始化，请检查布局文件！");
        }

        findViewById(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) this.findViewById(R.id.tv_title_center)).setText(getString(R.string.action_regist));
        warningLayout = ((RelativeLayout) this.findViewById(R.id.rl_warning));
        warningText = ((TextView) this.findViewById(R.id.tv_warning));
        phoneEdit = ((EditText) this.findViewById(R.id.et_phone));
        progressBar = ((ProgressBar) this.findViewById(R.id.checking_progressBar));
        registButton = ((Button) this.findViewById(R.id.bt_regist));
        agreeCheckBox = findViewById(R.id.checkbox_agree);

        // Must stay after the findViewById calls above, because the listeners dereference
        // phoneEdit, registButton and the warning views.
        initListeners();
    }

    private void initListeners() {
        // 手机号输入框文本变化监听器
        phoneEdit.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener() {
            @Override
            public void onBeforeChanged(CharSequence s, int start, int count, int after) {
                // 这里不需要实现
            }

            // count is the number of characters just inserted and before is the number replaced.
            // Filling in 11 space-free characters at once reformats the whole text; typing one
            // digit gives count 1 and goes to formatPhoneOnDelete with the cursor position;
            // deleting one gives before 1 and goes to formatPhoneInput. Calling setText here fires
            // this watcher again with the new text.
            @Override
            public void onChanged(CharSequence s, int start, int before, int count) {
                // 检查输入文本是否包含空格，并且字符长度为11
                if (!s.toString().contains(" ") && count == 11) {
                    // 格式化输入的电话号码，并将结果设置到编辑框中
                    phoneEdit.setText(PhoneFormatter.formatPhoneDisplay(getApplicationContext(), s.toString(), true));
                    // 将光标移动到文本末尾
                    phoneEdit.setSelection(phoneEdit.getText().toString().length());
                } else if (count == 1) {
                    // 如果输入框中插入了一个字符，则处理插入操作
                    PhoneFormatter.formatPhoneOnDelete(start, s.toString(), phoneEdit);
                } else if (before == 1) {
                    // 如果输入框中删除了一个字符，则处理删除操作
                    PhoneFormatter.formatPhoneInput(s.toString(), phoneEdit);
                }
            }

            // Runs after every edit, including the formatter's own, so the button state follows
            // the final formatted text; only an exact length of 13 enables it.
            @Override
            public void onAfterChanged(Editable s) {
                // 检查电话号码输入框中的文本长度是否为13
                if (phoneEdit.getText().length() == 13) {
                    // 如果长度为13，启用注册按钮并设置文本颜色为白色
                    registButton.setEnabled(true);
                    registButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    // 如果长度不为13，禁用注册按钮并设置文本颜色为半透明白色
                    registButton.setEnabled(false);
                    registButton.setTextColor(getResources().getColor(R.color.white_alpha_half));
                }
            }
        }));

        // 设置注册按钮的点击事件监听器
        registButton.setOnClickListener(new View.OnClickListener() {
            // If agreeCheckBox is absent from the layout, the agreement check is skipped. The
            // button is disabled before the request; the callback's onFailure and onComplete paths
            // turn it back on.
            @Override
            public void onClick(View v) {
                // 检查协议复选框是否已选中，如果未选中则显示提示信息
                if (agreeCheckBox != null && !agreeCheckBox.isChecked()) {
                    warningTipper.showTip(warningLayout, warningText, getResources().getString(R.string.agree_protocol_first));
                    return;
                }
                // 禁用注册按钮以防止重复点击
                v.setEnabled(false);
                // 去除电话号码中的所有空格，并获取推送 ID
                String phone = phoneEdit.getText().toString().replaceAll(" ", "");
                // The push ID is passed to register as its uuid argument; the device UUID is
                // fetched separately from requestHelper.
                String pushId = PushIdHelper.getPushId(getApplicationContext());
                // 开始注册流程
                register(phone, pushId);
            }
        });
    }

    /**
     * 开始注册
     *
     * @param phone 注册手机号
     * @param uuid  推送 ID
     */
    private void register(final String phone, String uuid) {
        // 检查电话号码是否为空
        if (TextUtils.isEmpty(phone)) {
            // 如果电话号码为空，显示提示信息
            ShareNotifier.getInstance().showShortToast(this, this.getResources().getString(R.string.phone_can_not_empty));
        } else if (!PhoneFormatter.isPhoneNumber(phone)) {
            // 如果电话号码不合法，显示提示信息
            ShareNotifier.getInstance().showShortToast(this, this.getResources().getString(R.string.enter_correct_number));
        } else {
            // 创建 TeacherChecker 对象，并调用 checkTeacher 方法发起请求
            TeacherChecker checker = new TeacherChecker(getApplicationContext());
            // Sends the device UUID, the space-free phone and the push ID. The three callbacks
            // split the work: onSuccess only shows the progress bar and locks the input, onFailure
            // parses the server reply, and onComplete shows a no-network message.
            checker.checkTeacher(this.requestHelper.getUuid(this), phone, uuid, new TeacherChecker.TeacherCheckCallback() {
                @Override
                public void onSuccess() {
                    RegistActivity.this.showProgressBar();
                }

                @Override
                public void onFailure(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // A responseStatus of 0 means responseData decides the next step; any
                        // other status shows the server's error text taken from the JSON by
                        // ResponseUtil.
                        if (json.optInt("responseStatus") == 0) {
                            JSONObject responseData = json.optJSONObject("responseData");
                            if (responseData != null) {
                                String userId = responseData.optString("userId");
                                String userInit = responseData.optString("userInit");
                                int classQuantity = responseData.optInt("classQuantity");
                                // userInit "0" marks an account that already exists: the user is
                                // warned, and after 1500 ms the phone is saved as loginName and
                                // the screen closes. Any other value, including the empty string
                                // optString returns for a missing field, goes to password setup.
                                if (userInit.equals("0")) {
                                    RegistActivity.this.warningTipper.showTip(RegistActivity.this.warningLayout,
                                            RegistActivity.this.warningText,
                                            RegistActivity.this.getResources().getString(R.string.account_exist));

                                    // 延时关闭页面
                                    RegistActivity.this.handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 保存当前登录名，并关闭当前Activity
                                            PreferenceHelper.putString(getApplicationContext(), "loginName", phone);
                                            RegistActivity.this.finish();
                                        }
                                    }, 1500);
                                } else {
                                    RegistActivity.this.openInitPassword(userId, phone, classQuantity);
                                }
                            } else {
                                RegistActivity.this.warningTipper.showTip(RegistActivity.this.warningLayout,
                                        RegistActivity.this.warningText,
                                        RegistActivity.this.getResources().getString(R.string.regist_failure));
                            }
                        } else {
                            RegistActivity.this.warningTipper.showTip(RegistActivity.this.warningLayout,
                                    RegistActivity.this.warningText,
                                    ResponseUtil.getErrorMessage(json));
                        }
                    } catch (Exception e) {
                        // Malformed JSON or any other exception falls back to the generic failure
                        // tip and is also reported to analytics.
                        RegistActivity.this.warningTipper.showTip(RegistActivity.this.warningLayout,
                                RegistActivity.this.warningText,
                                RegistActivity.this.getResources().getString(R.string.regist_failure));
                        LogUtils.logInfo(getClass(), "注册异常-" + e.getMessage());
                        MobclickAgent.reportError(getApplicationContext(), e);
                    } finally {
                        // Runs on every path through onFailure, so the progress bar is hidden and
                        // the button re-enabled whatever the reply was.
                        RegistActivity.this.hideProgressBar();
                        RegistActivity.this.registButton.setEnabled(true);
                    }
                }

                @Override
                public void onComplete() {
                    // Only shows the toast and restores the button; the progress bar is left as it
                    // is.
                    ShareNotifier.getInstance().showShortToast(RegistActivity.this.getApplicationContext(), RegistActivity.this.getResources().getString(R.string.no_network));
                    RegistActivity.this.registButton.setEnabled(true);
                }
            });
        }
    }

    /**
     * 打开初始化密码的活动
     *
     * @param userId 用户ID
     * @param phone  手机号码
     * @param total  班级总数
     */
    private void openInitPassword(String userId, String phone, int total) {
        // 创建 Intent 对象，传递 userId 和 手机号 到 InitPasswordActivity 中
        Intent intent = new Intent(this, InitPasswordActivity.class);
        intent.putExtra("userId", userId);      // 将 userId 存入 Intent 对象中
        // Only userId and the phone travel in the Intent. Finishing afterwards removes this screen
        // from the back stack, so Back from password setup does not return here.
        intent.putExtra("loginName", phone);     // 将 手机号 存入 Intent 对象中

        // 启动 InitPasswordActivity
        startActivity(intent);

        // 关闭当前的 Activity
        finish();
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
        phoneEdit.setFocusableInTouchMode(true);
    }

    /**
     * Hides the soft keyboard and makes the phone field unfocusable so it cannot be edited during
     * the request; hideProgressBar restores only touch focusability.
     */
    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        new AndroidUtils().hideKeyboard(this);
        phoneEdit.setFocusable(false);
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        // Pairs with onPageStart in onResumeHook under the same page name, so each analytics page
        // start has a matching end.
        MobclickAgent.onPageEnd("SplashScreen");
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        MobclickAgent.onPageStart("SplashScreen");
    }

    @Override
    public void reportPageView(Context context) {
        // Reports this screen to PageLogApi under a fixed name, separate from the analytics page
        // name used in the hooks above.
        PageLogApi.logPage(context, "Teacher registration");
    }

    @Override
    public void checkUserClasses() {

    }

    /**
     * Turns the two labels inside user_agreement_policy into tappable links that open UrlActivity
     * pages. Each span is found with indexOf, so the full string must contain both label strings;
     * a missing label gives -1 and setSpan throws.
     */
    private void setAgreementLinks(TextView textView) {
        String fullText = getString(R.string.user_agreement_policy);
        SpannableString ss = new SpannableString(fullText);

        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // 跳转到用户协议页面
                Intent intent = UrlActivity.pageIntent(RegistActivity.this, getString(R.string.user_agreement), UrlActivity.USER_AGREEMENT);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Link colour with no underline, applied each time the span is drawn.
                ds.setColor(getResources().getColor(R.color.color_00a5df));
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // 跳转到隐私政策页面
                Intent intent = UrlActivity.pageIntent(RegistActivity.this, getString(R.string.privacy_policy), UrlActivity.PRIVACY_POLICY);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_00a5df));
                ds.setUnderlineText(false);
            }
        };

        int userAgreementStart = fullText.indexOf(getString(R.string.user_agreement));
        ss.setSpan(userAgreementSpan, userAgreementStart, userAgreementStart + getString(R.string.user_agreement).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int privacyStart = fullText.indexOf(getString(R.string.privacy_policy));
        ss.setSpan(privacySpan, privacyStart, privacyStart + getString(R.string.privacy_policy).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
        // LinkMovementMethod is what passes taps on to the ClickableSpans; the transparent
        // highlight hides the selection colour on tap.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }
}
