/*
 * Receives the result of a vivo reg id query and stores a non-empty id through
 * PushIdHelper.saveVivoId. Empty results and failures are only logged, under the PushInitializer
 * tag.
 */
package com.jalvitro.push;

import android.content.Context;

import com.jalvitro.utils.LogUtils;
import com.vivo.push.listener.IPushQueryActionListener;

class VivoRegIdListener implements IPushQueryActionListener {

    /**
     * The context is kept so the id can be written to preferences when the callback arrives.
     */
    final Context context;

    VivoRegIdListener(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(String regId) {
        // A null or empty id is not saved, so the cached vivo id stays as it was.
        if (regId != null && !regId.isEmpty()) {
            PushIdHelper.saveVivoId(context, regId);
            LogUtils.logInfo(PushInitializer.class, "成功获取vivo regId: " + regId);
        } else {
            LogUtils.logInfo(PushInitializer.class, "vivo返回的regId为空！");
        }

    }

    @Override
    public void onFail(Integer errorCode) {
        // errorCode is boxed, so String.valueOf turns a null code into "null" rather than
        // throwing.
        String errCode = String.valueOf(errorCode);
       LogUtils.logInfo(PushInitializer.class,"获取vivo regId失败，错误码：" + errCode);

    }
}
