package com.jalvitro.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.widget.Toast;

import java.util.List;

/**
 * 电话和短信操作工具类
 * 提供拨打电话、发送短信、选择联系人的便捷方法
 *
 */
public class PhoneSmsHelper {
    /**
     * 拨打电话
     *
     * @param activity 当前Activity上下文
     * @param mobile 手机号码
     */
    public void callPhone(Activity activity, String mobile){
        // ACTION_CALL dials immediately without user confirmation. It needs the CALL_PHONE runtime
        // permission, or startActivity throws SecurityException.
        activity.startActivity(new Intent(Intent.ACTION_CALL,
                Uri.parse("tel:" + mobile)));
    }

    /**
     * 启动通讯录选择联系人
     *
     * @param activity 当前Activity上下文
     * @param requestCode 请求代码，用于识别返回的选择结果
     */
    public void pickContact(Activity activity, int requestCode){
        Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // The chosen contact's URI comes back in the Intent data passed to onActivityResult with
        // this requestCode.
        activity.startActivityForResult(pickContactIntent, requestCode);// 通过onActivityResult获取选择结果
    }

    /**
     * 使用Android SmsManager发送短信
     *
     * @param activity 当前Activity上下文
     * @param recipients 收件人手机号码
     * @param content 短信内容
     */
    public void sendSms(final Activity activity, String recipients, String content){
        //SmsManager位于android.telephony包下
        SmsManager smsManager = SmsManager.getDefault();
        //按短信长度拆分内容
        List<String> texts = smsManager.divideMessage(content);
        //注册“发送”广播
        PendingIntent sentPI = PendingIntent.getBroadcast(activity, 0, new Intent(
                "SENT_SMS_ACTION"), 0);
        final Context appContext = activity.getApplicationContext();
        // Only RESULT_OK shows a toast; failed sends show nothing.
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                appContext.unregisterReceiver(this);
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Toast.makeText(appContext, "短信发送成功", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }, new IntentFilter("SENT_SMS_ACTION"));

        //注册“送达”广播
        PendingIntent deliverPI = PendingIntent.getBroadcast(activity, 0, new Intent("DELIVERED_SMS_ACTION"), 0);
        // The delivery toast appears for any delivery broadcast, whatever its result.
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                appContext.unregisterReceiver(this);
                Toast.makeText(appContext, "收信人已经成功接收", Toast.LENGTH_SHORT).show();
            }
        }, new IntentFilter("DELIVERED_SMS_ACTION"));

        //发送短信
        for(String text:texts){
            // Every part shares the same sent and delivered PendingIntents; each receiver
            // unregisters on its first broadcast, so a long message split into parts toasts once.
            // Sending needs the SEND_SMS permission.
            smsManager.sendTextMessage(recipients, null, text, sentPI, deliverPI);
        }
    }

    /**
     * 调用系统短信应用发送短信
     *
     * @param activity 当前Activity上下文
     * @param recipients 收件人手机号码
     * @param content 短信内容
     */
    public  void openSmsComposer(Activity activity, String recipients, String content){
        // Opens the user's SMS app with a draft; nothing is sent without user action.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SENDTO");
        intent.setData(Uri.parse("smsto:"+recipients));
        intent.putExtra("sms_body", content);
        activity.startActivity(intent);
    }
}
