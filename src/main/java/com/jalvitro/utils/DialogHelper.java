/*
 * Shows the app's dialogs and keeps the one shown last in a single field that each show method
 * overwrites, so dismissDialog closes only the most recent dialog. showDialog puts an inflated
 * custom layout in the dialog window and wires one click listener to chosen child views. The other
 * three show message dialogs, where OK either just closes, starts WeChat sign-in for binding, or
 * opens notification settings.
 */
package com.jalvitro.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.jalvitro.R;
import com.jalvitro.wxapi.WxConfig;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class DialogHelper {
    private AlertDialog dialog;

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * borderColor sets both cancel-on-outside-touch and cancelling with the back key; show adds a
     * placeholder EditText.
     */
    public void showDialog(Activity context, boolean borderColor, boolean show, int customLayoutId, int[] ids,
            View.OnClickListener listener) {
        View view = View.inflate(context, customLayoutId, null);
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(borderColor);
        dialog.setCancelable(borderColor);
        if (show) {
            // Setting an EditText as the builder view before show() makes the dialog window accept
            // input-method focus, so text fields in the custom layout can raise the soft keyboard;
            // the content view set after show() replaces it on screen.
            dialog.setView(new EditText(context));
        }
        dialog.show();
        // Must come after show(), because the dialog builds its own content during show() and
        // would overwrite a content view set earlier.
        dialog.getWindow().setContentView(view);
        for (int i = 0; i < ids.length; i++) {
            // A 0 entry is skipped, so callers may leave slots empty; every other id must exist in
            // the inflated layout, since findViewById returns null otherwise and the next line
            // throws.
            if (ids[i] != 0) {
                View editTextView = view.findViewById(ids[i]);
                editTextView.setOnClickListener(listener);
            }
        }
    }

    /**
     * Tells the teacher, after a check they asked for, that the installed version is the newest.
     */
    public void showLatestVersionDialog(Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.already_latest_version))
                .setPositiveButton(activity.getString(R.string.ok), null)
                .create();
        dialog.show();
    }

    /**
     * Asks the teacher to bind their WeChat account. On yes, WeChat is asked for a sign-in code,
     * which comes back to WXEntryActivity.
     */
    public AlertDialog showBindWxDialog(final Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.bind_wx_tip))
                .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The true flag asks the SDK to check the WeChat app's signature.
                        IWXAPI api = WXAPIFactory.createWXAPI(activity, WxConfig.appId, true);
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        // WeChat returns this state string with the sign-in response, which lets
                        // the receiver tell a binding request from other sign-ins.
                        req.state = "bind_wx";
                        api.sendReq(req);
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), null)
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * Asks the teacher to allow notifications and opens the app's notification settings on yes.
     *
     */
    public void showNotificationDialog(final Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.open_notification_tip))
                .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Intent intent;
                        // Android 8.0 (API 26) and later have a per-app notification settings
                        // screen that takes the package as an extra; older versions fall back to
                        // the app details page addressed by a package: URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                        } else {
                            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null));
                        }
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), null)
                .create();
        dialog.show();
    }
}
