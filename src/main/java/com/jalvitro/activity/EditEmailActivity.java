/*
 * Lets the signed-in user change their e-mail address. initViews wires the back, confirm and clear
 * controls and reads the user id from preferences, and onResumeHook fills the input from the local
 * user row. Tapping the confirm title checks the text with PhoneFormatter.isValidEmail. If the
 * check fails, a warning tip is shown; if it passes, submitEmail uploads the address with a modify
 * time in seconds. When the callback's onError branch gets responseStatus 0, that modify time and
 * address are written to the local user row and the screen closes one second later; any other
 * status shows the server's message in the warning bar.
 */
package com.jalvitro.activity;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.bean.User;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.getdata.TeacherInfoUploadApi;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.TextTipHelper;
import com.umeng.analytics.MobclickAgent;

import app.db.UserDao;

import org.json.JSONObject;

/**
 * 描述：D-修改e-mail地址
 */
public class EditEmailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from preferences in initViews and used as the key both for loading the stored address
     * and for updating it after a successful save.
     */
    private String userId;

    //-------------------------------------------------------------------标题
    private TextView rightTitleView; // 标题右侧

    // -------------------------------------------------------------------状态栏
    private RelativeLayout warningLayout; // 整个警示状态栏
    private TextView warningText; // 警示文字
    /**
     * Shows both the local format error and server error messages inside warningLayout and
     * warningText.
     */
    private TextTipHelper warningHelper = new TextTipHelper(); // 警示文字显示工具

    // -------------------------------------------------------------------修改内容
    private EditText emailInput;
    private ImageView clearButton;

    @Override
    public void checkUserClasses() {

    }

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_edit_email);

        // Defaults to an empty string when no id has been stored.
        userId = PreferenceHelper.getString(getApplicationContext(), "userId", "");

        // 返回
        findViewById(R.id.rl_back).setOnClickListener(this);

        // 标题
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.email));
        rightTitleView = (TextView) findViewById(R.id.tv_title_right);
        rightTitleView.setOnClickListener(this);
        rightTitleView.setText(getString(R.string.ok));
        rightTitleView.setVisibility(View.VISIBLE);

        // 警告文字
        warningLayout = (RelativeLayout) findViewById(R.id.rl_warning);
        warningText = (TextView) findViewById(R.id.tv_warning);

        // 邮箱输入框
        emailInput = (EditText) findViewById(R.id.et_email);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void reportPageView(Context context) {
        PageLogApi.logPage(context, "Modify e-mail address");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back:
                EditEmailActivity.this.finish();
                break;
            case R.id.tv_title_right:
                // 提交
                String strEmail = emailInput.getText().toString();

                // Nothing is uploaded unless the text passes isValidEmail; otherwise only the
                // format-error tip appears and the input is left as typed.
                if (PhoneFormatter.isValidEmail(strEmail)) {
                    submitEmail(emailInput.getText().toString());
                } else {
                    warningHelper.showTip(
                            warningLayout,
                            warningText,
                            getResources().getString(R.string.email_format_error));
                }
                break;
            case R.id.iv_clear:
                // Clears only the input; the stored address changes only after a successful
                // submit.
                emailInput.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * 调取修改接口修改
     */
    private void submitEmail(final String email) {
        // Unix time in seconds, e.g. 1,700,000,000,500 ms becomes 1,700,000,000. It is final so
        // the callback writes the same value to the database that was sent with the upload.
        final int modifyTime = (int) (System.currentTimeMillis() / 1000L);
        TeacherInfoUploadApi api = new TeacherInfoUploadApi(getApplicationContext());
        // Only the modify time and the e-mail argument carry data; every other field is sent as an
        // empty string.
        api.uploadTeacherInfo("", modifyTime, "", email, "", "", "", "", "",
                new TeacherInfoUploadApi.TeacherInfoUploadCallback() {

                    @Override
                    public void onSuccess() {
                        ShareNotifier.getInstance().setLoadingState(EditEmailActivity.this,
                                1,
                                getResources().getString(R.string.wait));
                    }

                    @Override
                    public void onError(String result) {
                        try {
                            // org.json's optInt returns 0 when responseStatus is missing, so a
                            // body without that key also takes the success branch.
                            JSONObject object = new JSONObject(result);
                            int status = object.optInt("responseStatus");
                            if (status == 0) {
                                ShareNotifier.getInstance().setLoadingState(EditEmailActivity.this,
                                        2,
                                        getResources().getString(R.string.modify_success));

                                // 更新数据库
                                ContentValues values = new ContentValues();
                                // Mirrors the uploaded values into the local user row, so the next
                                // onResumeHook shows the new address.
                                values.put("modify_time", modifyTime);
                                values.put("email", email);
                                new UserDao(getApplicationContext()).updateUser(userId, values);

                                // The one-second delay keeps the success message on screen before
                                // the activity finishes.
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        // 结束当前界面
                                        EditEmailActivity.this.finish();
                                    }
                                }, 1000);
                            } else {
                                // Ends the loading state with an empty message, then shows the
                                // text ResponseUtil extracts from the response in the warning bar.
                                ShareNotifier.getInstance().setLoadingState(EditEmailActivity.this,
                                        2, "");
                                warningHelper.showTip(warningLayout, warningText,
                                        ResponseUtil.getErrorMessage(object));
                            }
                        } catch (Exception e) {
                            // Unparseable JSON or any other exception in this branch is logged and
                            // reported as a failed modification; nothing is written to the
                            // database.
                            LogUtils.logInfo(getClass(), "修改用户信息异常：" + e.getMessage());
                            ShareNotifier.getInstance().setLoadingState(EditEmailActivity.this,
                                    2,
                                    getResources().getString(R.string.modify_failed));
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Shows the no-network toast every time this callback runs.
                        ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources()
                                .getString(R.string.no_network));
                    }
                });
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        MobclickAgent.onPageStart("SplashScreen"); //统计页面
        // Reloads from the local database on each resume, so text typed before pausing is replaced
        // by the stored address whenever one exists.
        User user = new UserDao(getApplicationContext()).queryUser(userId);

        if (user != null) {
            String apiPhone = user.email;

            // A null stored e-mail leaves whatever the field already holds.
            if (apiPhone != null) {
                emailInput.setText(apiPhone);// email地址
            }
        }
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        MobclickAgent.onPageEnd("SplashScreen");
    }

}
