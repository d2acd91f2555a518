/*
 * Shows the members of one group in a four-column grid and lets the user open the edit screen or
 * delete the group. initViews reads the stored user id and the group id from the launching intent,
 * and every onResumeHook reloads the members from the server with a stored permission level. The
 * fetch callback empties the shared members list and then fills it from the JSON reply, which the
 * inner adapter renders. Deleting asks for confirmation, reads the group's local record to get its
 * class number, and sends the delete request. On success it removes the local record, broadcasts a
 * delete action and closes the screen.
 */
package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvitro.R;
import app.db.ClassDao;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.bean.GroupMember;
import constants.PermissionConstants;
import com.jalvitro.getdata.ClassDeleteRequest;
import com.jalvitro.getdata.GroupMemberFetcher;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.PreferenceHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupMembersActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shared by three parts: the fetch callback writes it, the adapter reads it directly, and the
     * edit screen receives it whole as an intent extra.
     */
    private ArrayList<GroupMember> members = new ArrayList<>();
    private GroupMembersAdapter membersAdapter;
    /**
     * Stays 0 when the intent carries no "groupId" extra or reading it fails.
     */
    private int groupId;
    private TextView titleCenterView;
    private TextView titleRightView;
    private ScrollView membersScrollView;
    private GridView membersGridView;
    private TextView deleteGroupView;
    private RelativeLayout loadingLayout;
    private String userId;
    private RelativeLayout layerLayout;

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_group_members);
        // Empty string when no user id is stored; paired with groupId to find and delete the local
        // group record.
        userId = PreferenceHelper.getString(getApplicationContext(), "userId", "");
        findViewById(R.id.rl_back).setOnClickListener(this);
        titleCenterView = (TextView) findViewById(R.id.tv_title_center);
        titleCenterView.setText(getString(R.string.group_members));
        titleRightView = (TextView) findViewById(R.id.tv_title_right);
        titleRightView.setText(getString(R.string.edit));
        titleRightView.setOnClickListener(this);
        titleRightView.setVisibility(View.VISIBLE);
        membersScrollView = (ScrollView) findViewById(R.id.sv_members);
        membersGridView = (GridView) findViewById(R.id.gv_group_members);
        deleteGroupView = (TextView) findViewById(R.id.tv_delete_group);
        deleteGroupView.setOnClickListener(this);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading_data);
        membersAdapter = new GroupMembersAdapter();
        membersGridView.setAdapter(membersAdapter);
        // 设置遮罩层拦截屏幕触摸事件
        layerLayout = (RelativeLayout) findViewById(R.id.rl_layer);
        // Returning true consumes every touch, so while the layer is visible nothing beneath it
        // reacts; showLoadingLayer makes it visible only for state 1.
        layerLayout.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // 加载小组ID
        loadGroupIdFromIntent();
    }

    /**
     * 从传过来的INTENT读取组ID
     */
    private void loadGroupIdFromIntent() {
        // Any exception is swallowed, leaving groupId at its previous value, which is 0 for a
        // fresh activity.
        try {
            Intent intent = getIntent();
            groupId = intent.getIntExtra("groupId", 0);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        MobclickAgent.onPageEnd("SplashScreen");
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        MobclickAgent.onPageStart("SplashScreen");
        // Falls back to 3 when no permission is stored; the load runs on every resume, so the list
        // is fetched again after returning from another screen.
        int permission = PreferenceHelper.getInt(getApplicationContext(),
                "user_permissions", 3);
        loadMembers(groupId, permission);
    }

    @Override
    public void reportPageView(Context context) {
        PageLogApi.logPage(context, "Group members list");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_title_right:
                // 打开编辑小组界面
                Intent intent = new Intent(this, CreateGroupActivity.class);
                intent.putExtra("type", "edit");
                intent.putExtra("groupId", groupId);
                // Sends whatever the most recent load put into members, which is empty if no reply
                // has been parsed yet.
                intent.putExtra("groupMembers", members);
                startActivity(intent);
                break;
            case R.id.tv_delete_group:
                showDeleteDialog();
                break;
            default:
                break;
        }
    }

    // 删除小组确认提示
    private void showDeleteDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        View dialogView = View.inflate(getApplicationContext(), R.layout.dialog_confirm_back, null);
        final TextView contentView = (TextView) dialogView.findViewById(R.id.tv_dialog_content);
        contentView.setText(getResources().getString(R.string.tip_delete_group));
        View cancelView = dialogView.findViewById(R.id.tv_cancle);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });
        View okView = dialogView.findViewById(R.id.tv_ok);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    // The dialog is closed first, and only then does the delete request start.
                    alertDialog.dismiss();
                }
                // 删除小组
                deleteGroup();
            }
        });
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        // The custom view is set on the window only after show(), because show() builds the
        // dialog's own content and would otherwise replace it.
        alertDialog.getWindow().setContentView(dialogView);
    }

    // 删除小组
    private void deleteGroup() {
        // The group's local record must exist here, because its classNumber is read without a
        // check.
        ClassBean classBean = new ClassDao(getApplicationContext()).findClass(userId, groupId);
        // Besides the class number and group id, the request carries the fixed values 3 and "0",
        // the current Unix time in seconds truncated to int, and the app version name.
        new ClassDeleteRequest(getApplicationContext()).requestClassDelete(classBean.classNumber, 3, groupId,
                "0", (int) (System.currentTimeMillis() / 1000L),
                new AndroidUtils().getVersionName(getApplicationContext()),
                new ClassDeleteRequest.ResponseListener() {

            @Override
            public void onStart() {
                // Shows the touch-blocking layer and the deleting message while the request runs.
                showLoadingLayer(1, getResources().getString(R.string.deleting_group));
            }

            @Override
            public void onResponse(String response) {
                // The layer is hidden before parsing, so it goes away for any reply, even one that
                // is not valid JSON.
                showLoadingLayer(2, "");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt returns 0 when "responseStatus" is missing or not numeric, so such a
                    // reply also takes the success branch.
                    if (jsonObject.optInt("responseStatus") == 0) {
                        // 删除本地保存的小组
                        new ClassDao(getApplicationContext()).deleteClass(userId, groupId);
                        // 通知小组已删除并关闭页面
                        Intent deleteIntent = new Intent(
                                "com.jalvitro.action.delete_group");
                        // Only receivers holding the permission in BROADCAST_PERMISSION get this
                        // delete notice.
                        sendBroadcast(deleteIntent, PermissionConstants.BROADCAST_PERMISSION);
                        finish();
                    } else {
                        String errorMsg = ResponseUtil
                                .getErrorMessage(jsonObject);
                        ShareNotifier.getInstance().showLongToast(
                                getApplicationContext(), errorMsg);
                    }
                } catch (Exception ex) {
                    LogUtils.logInfo(getClass(), "删除小组-异常：" + ex.getMessage());
                }
            }

            @Override
            public void onFinish() {
                // This callback only shows the no-network message; the loading layer is hidden in
                // onResponse.
                ShareNotifier.getInstance().showLongToast(getApplicationContext(),
                        getResources().getString(R.string.no_network));
            }
        });
    }

    /**
     * A loadingState of 1 shows the blocking layer and any other value hides it; the same state
     * and message go to ShareNotifier.
     */
    private void showLoadingLayer(int loadingState, String msg) {
        if (loadingState == 1) {
            layerLayout.setVisibility(View.VISIBLE);
        } else {
            layerLayout.setVisibility(View.GONE);
        }
        ShareNotifier.getInstance().setLoadingState(this, loadingState, msg);
    }


    // 获取组成员列表
    private void loadMembers(int groupId, int permission) {
        // The callback works in three roles: onSuccess empties the list, onFailure receives the
        // reply string and parses it, and onComplete hides the loading view and shows the
        // no-network message.
        new GroupMemberFetcher(getApplicationContext()).fetchGroupMember(groupId, permission, new GroupMemberFetcher.GroupMemberCallback() {

            @Override
            public void onSuccess() {
                // The parsing branch only appends, so this clear is what keeps members from an
                // earlier load off the grid.
                members.clear();
            }

            @Override
            public void onComplete() {
                loadingLayout.setVisibility(View.GONE);
                ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.no_network));
            }

            @Override
            public void onFailure(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("responseStatus") == 0) {
                        // If "responseData" is missing, optJSONObject returns null and the chained
                        // call throws; the catch below then shows the data-exception message.
                        JSONArray memberArray = jsonObject.optJSONObject("responseData").optJSONArray("groupClassInfo");
                        // When the array is empty, the title shows a count of 0 and the grid is
                        // refreshed; the scroll view's visibility is left as it was.
                        if (memberArray != null && memberArray.length() > 0) {
                            // With three entries the title reads the group-members label followed
                            // by "（3）", using full-width parentheses.
                            titleCenterView.setText(getResources().getString(R.string.group_members) + "（" + memberArray.length() + "）");
                            for (int i = 0; i < memberArray.length(); i++) {
                                GroupMember member = new GroupMember();
                                // Each field is read with optInt or optString, so a missing field
                                // becomes 0 or "" rather than failing the whole parse.
                                member.classId = memberArray.optJSONObject(i).optInt("classId");
                                member.className = memberArray.optJSONObject(i).optString("className");
                                member.memberType = memberArray.optJSONObject(i).optInt("memberType");
                                members.add(member);
                            }
                            // The scroll view is made visible only when at least one member was
                            // parsed.
                            membersScrollView.setVisibility(View.VISIBLE);
                            membersAdapter.notifyDataSetChanged();
                        } else {
                            titleCenterView.setText(getResources().getString(R.string.group_members) + "（0）");
                            membersAdapter.notifyDataSetChanged();
                        }
                    } else {
                        String errorMsg = ResponseUtil.getErrorMessage(jsonObject);
                        if (errorMsg != null) {
                            ShareNotifier.getInstance().showLongToast(getApplicationContext(), errorMsg);
                        }
                    }
                } catch (Exception ex) {
                    LogUtils.logInfo(getClass(), "获取组成员-异常：" + ex.getMessage());
                    ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.get_data_exception));
                } finally {
                    // Runs on every path, including errors, so the loading view never stays up
                    // after a reply.
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Reads the activity's members list directly; call notifyDataSetChanged after changing it so
     * the grid redraws.
     */
    private class GroupMembersAdapter extends BaseAdapter {
        AndroidUtils helper = new AndroidUtils();
        /**
         * Computed once when the adapter is built: the display width minus dpToPx(128), split into
         * four columns. For example, if dpToPx returns 384 px on a 1080 px display, each column is
         * (1080 − 384) / 4 = 174 px.
         */
        int columnWidth = (getWindowManager().getDefaultDisplay().getWidth() - helper.dpToPx(getApplicationContext(), 128.0F)) / 4;
        /**
         * A single square LayoutParams instance is shared by every header view in the grid.
         */
        RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams(columnWidth, columnWidth);

        private class ViewHolder {
            public TextView headerView;
            public TextView nameView;
        }

        @Override
        public int getCount() {
            if (members != null) {
                return members.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (members != null && members.get(position) != null) {
                return members.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view;
            // Inflates and caches the two text views only for new cells; recycled cells reuse the
            // ViewHolder stored in their tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(getApplicationContext(), R.layout.item_group_members, null);
                viewHolder.headerView = (TextView) view.findViewById(R.id.tv_group_member_header);
                viewHolder.nameView = (TextView) view.findViewById(R.id.tv_group_member_name);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.headerView.setLayoutParams(itemLayoutParams);
            // The header shows what getPinyinInitial returns for the member's className, and the
            // name line shows the className itself.
            viewHolder.headerView.setText(helper.getPinyinInitial(members.get(position).className));
            viewHolder.nameView.setText(members.get(position).className);
            return view;
        }
    }
}
