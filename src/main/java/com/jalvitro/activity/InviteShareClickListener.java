/*
 * Handles the WEIXIN option of the invite popup. A click flips the row's invite type and sends a
 * class invite request with the class number, the app version and the current time in seconds,
 * then closes the popup. ShareQrCallback handles the server reply.
 */
package com.jalvitro.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.jalvitro.bean.ClassBean;
import com.jalvitro.getdata.ClassInviteRequest;

class InviteShareClickListener implements OnClickListener {
    final SearchClassActivity activity;
    final int type;
    final ClassBean bean;

    InviteShareClickListener(SearchClassActivity activity, int type, ClassBean bean) {
        this.activity = activity;
        this.type = type;
        this.bean = bean;
    }

    @Override
    public void onClick(View view) {
        // Type 1 is sent as 2 and every other type as 1, so the teacher invite (type 2) is sent as
        // 1.
        int inviteType = this.type == 1? 2 : 1;

        ClassInviteRequest request = new ClassInviteRequest(activity.getApplicationContext());
        String classNumber = this.bean.classNumber;
        String versionName = activity.uiUtils.getVersionName(activity.getApplicationContext());
        request.requestClassInvite(classNumber, inviteType, versionName, (int)(System.currentTimeMillis() / 1000L), 1, new ShareQrCallback(this));
        activity.popupHelper.dismiss();
    }


}
