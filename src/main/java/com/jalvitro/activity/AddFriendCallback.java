/*
 * Handles the reply to a friend request sent from the invite screen, driving that activity's add
 * button, loading notice and warning tip. onStart locks the button and shows the wait notice.
 * onResponse parses the JSON reply, stores and broadcasts a new contact when one is reported, and
 * then either schedules the activity to close or shows an error. onFinish shows the no-network
 * tip, and every path through onResponse and onFinish ends with the add button enabled again.
 */
package com.jalvitro.activity;

import android.content.Intent;
import android.os.Handler;

import app.db.ContactDao;

import com.jalvitro.R;
import com.jalvitro.bean.Friend;
import com.jalvitro.getdata.FriendRequestSender.FriendRequestCallback;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.ShareNotifier;

import constants.PermissionConstants;

import org.json.JSONObject;

class AddFriendCallback implements FriendRequestCallback {

    /**
     * The activity whose views and package-visible fields (userId, warningHelper, warningLayout,
     * warningText) this callback reads and updates.
     */
    final InviteTeacherActivity inviteActivity;

    AddFriendCallback(InviteTeacherActivity activity) {
        inviteActivity = activity;
    }

    @Override
    public void onStart() {
        // The button stays unusable until onResponse or onFinish re-enables it, so it cannot be
        // pressed again in the meantime.
        inviteActivity.disableAddButton();
        ShareNotifier.getInstance().setLoadingState(inviteActivity, 1,
            inviteActivity.getResources().getString(R.string.wait));
    }

    @Override
    public void onResponse(String response) {
        LogUtils.logInfo(getClass(), "添加好友: " + response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optInt returns 0 for a missing key, so a reply without responseStatus also takes
            // this success branch.
            if (jsonObject.optInt("responseStatus") == 0) {
                JSONObject jsonObject1 = jsonObject.optJSONObject("responseData");
                // If responseData is absent, jsonObject1 is null and this call throws; the catch
                // below turns that into the generic failure tip. Only insertType 1 builds and
                // broadcasts a contact, and any other value still shows the server message and
                // closes the screen.
                int insert = jsonObject1.optInt("insertType");
                if (insert == 1) {
                    Friend friend = new Friend();
                    friend.userId = jsonObject1.optString("userId");
                    friend.userName = jsonObject1.optString("userName");
                    friend.userImg = jsonObject1.optString("userImg");
                    friend.userPhone = jsonObject1.optString("userPhone");
                    ContactDao contactDao = new ContactDao(inviteActivity);
                    // The check means a repeated reply for the same user and friend id does not
                    // add a second local row.
                    if (!contactDao.hasContact(inviteActivity.userId, friend.userId)) {
                        contactDao.insertContact(inviteActivity.userId, friend);
                    }
                    Intent intent = new Intent("com.jalvitro.action.add_friend");
                    intent.putExtra("friend", friend);
                    // Only receivers holding BROADCAST_PERMISSION get this broadcast, and the new
                    // Friend travels under the "friend" extra.
                    inviteActivity.sendBroadcast(intent,
                        PermissionConstants.BROADCAST_PERMISSION);
                }
                ShareNotifier.getInstance().setLoadingState(inviteActivity, 2,
                    ResponseUtil.getResponseMessage(jsonObject));
                // The no-argument Handler posts to the calling thread's Looper, so this must run
                // on such a thread. The 1000 ms delay keeps the notice on screen for one second
                // before the activity closes.
                new Handler().postDelayed(inviteActivity::finish, 1000);
            } else {
                ShareNotifier.getInstance().setLoadingState(inviteActivity, 2, "");
                String errorMessage = ResponseUtil.getErrorMessage(jsonObject);
                if (errorMessage != null) {
                    inviteActivity.warningHelper.showTip(inviteActivity.warningLayout,
                        inviteActivity.warningText, errorMessage);
                } else {
                    inviteActivity.warningHelper.showTip(inviteActivity.warningLayout,
                        inviteActivity.warningText,
                        inviteActivity.getResources().getString(R.string.invite_teacher_failure));
                }
            }
        } catch (Exception e) {
            inviteActivity.warningHelper.showTip(inviteActivity.warningLayout,
                inviteActivity.warningText,
                inviteActivity.getResources().getString(R.string.invite_teacher_failure));
            ShareNotifier.getInstance().setLoadingState(inviteActivity, 2, "");
        } finally {
            // Runs after both branches and after any exception, so the button never stays disabled
            // once a reply has been handled.
            inviteActivity.enableAddButton();
        }
    }

    @Override
    public void onFinish() {
        inviteActivity.warningHelper.showTip(inviteActivity.warningLayout,
            inviteActivity.warningText,
            inviteActivity.getResources().getString(R.string.no_network));
        inviteActivity.enableAddButton();
    }
}
