/*
 * Lists the current user's classes from the local ClassDao and lets the user open a class, create
 * one or join one. The list is loaded in initViews and reloaded in three cases: either of the two
 * broadcast actions caught by classUpdateReceiver, or a successful result from the join screen.
 * Each reload replaces the classes field and notifies ClassAdapter, which reads that field
 * directly. The receiver is registered once from onStartHook and unregistered in releaseResources,
 * and page start and end are reported to the analytics agent on resume and pause.
 */
package com.jalvitro.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.jalvitro.R;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.PreferenceHelper;
import com.umeng.analytics.MobclickAgent;

import constants.PermissionConstants;
import app.db.ClassDao;

import java.util.ArrayList;

/**
 * 我的班级
 */
public class MyClassActivity extends BaseActivity {

    private RelativeLayout backLayout;

    private RelativeLayout addClassLayout;

    private ListView classListView;

    private ClassAdapter classAdapter;

    /**
     * Rows shown by ClassAdapter, by position. Each reload replaces this list rather than changing
     * it, so the adapter and the item click handler must read this field instead of keeping their
     * own reference.
     */
    private ArrayList<ClassBean> classes;

    private PopupWindowHelper popupMenu;

    /**
     * Used only to restore the window alpha when the popup closes.
     */
    private AndroidUtils screenUtils = new AndroidUtils();


    @Override
    public void reportPageView(Context c) {
    }

    /**
     * Reuses a three-item popup layout: the delete item is hidden and the other two are relabelled
     * create class and join class. Create opens its screen without waiting for a result and relies
     * on the broadcast to refresh. Join uses SCAN_CODE so that onActivityResult can refresh. Every
     * choice dismisses the popup.
     */
    private void showAddClassPopup() {
        View pView = View.inflate(getApplicationContext(), R.layout.item_popupwindows1, null);
        TextView createClass = (TextView) pView.findViewById(R.id.item_revoke);
        TextView joinClass = (TextView) pView.findViewById(R.id.item_update);
        pView.findViewById(R.id.item_delete).setVisibility(View.GONE);

        createClass.setText("创建班级");
        createClass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转创建班级页面
                Intent intent = new Intent(MyClassActivity.this, CreateClassActivity.class);
                startActivity(intent);
                popupMenu.dismiss();
            }
        });

        joinClass.setText("加入班级");
        joinClass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转加入班级页面
                Intent intent1 = new Intent(MyClassActivity.this, JoinClassActivity.class);
                startActivityForResult(intent1, SCAN_CODE);
                popupMenu.dismiss();
            }
        });

        pView.findViewById(R.id.item_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupMenu.dismiss();
            }
        });

        // The one helper instance is reset before each showing. Whenever the popup closes, the
        // window alpha is set back to 1, fully opaque.
        popupMenu.reset();
        popupMenu.showAtLocation(pView, pView, new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                //恢复窗口透明度
                screenUtils.setWindowAlpha(MyClassActivity.this, 1f);
            }
        });
    }

    @Override
    public void onStartHook() {
        // Both action strings must match the sending side exactly, spelling included, or refreshes
        // will not arrive. The flag prevents a second registration when the activity starts again.
        // The receiver accepts only senders holding BROADCAST_PERMISSION and is not exported.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalvitro.action.update_class_name");
        intentFilter.addAction("com.jalvitro.actoin.create_class");
        if (!receiverRegistered) {
            receiverRegistered = true;
            this.registerReceiver(classUpdateReceiver, intentFilter, PermissionConstants.BROADCAST_PERMISSION, null, Context.RECEIVER_NOT_EXPORTED);
        }
        super.onStartHook();
    }

    /**
     * Set when registration happens and never cleared in this class.
     */
    private boolean receiverRegistered = false;// 广播是否已注册
    private BroadcastReceiver classUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // Both actions reload the list the same way. They query listClasses with the
                // stored user id, or an empty string if none is saved, and the argument 1, then
                // notify the adapter.
                if ("com.jalvitro.action.update_class_name".equals(action)) {
                    // 班级名字已经更新
                    ClassDao cd = new ClassDao(MyClassActivity.this);
                    String userId = PreferenceHelper.getString(MyClassActivity.this, "userId", "");
                    classes = cd.listClasses(userId, 1);
                    classAdapter.notifyDataSetChanged();
                } else if ("com.jalvitro.actoin.create_class".equals(action)) {
                    //创建班级或加入班级，更新数据
                    ClassDao cd = new ClassDao(MyClassActivity.this);
                    String userId = PreferenceHelper.getString(MyClassActivity.this, "userId", "");
                    classes = cd.listClasses(userId, 1);
                    classAdapter.notifyDataSetChanged();
                }

            }
        }
    };

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        // Reports the page start to the analytics agent under the name given; onPauseHook reports
        // the matching end.
        MobclickAgent.onPageStart("SplashScreen"); //统计页面
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();

        MobclickAgent.onPageEnd("SplashScreen");
    }

    private static final int SCAN_CODE = 12;
    private final static String CREATE_SUCCESS = "success";  //加入或创建成功

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the join screen's result is handled. resultCode is ignored, and the list is
        // reloaded only when the "create" extra equals "success".
        switch (requestCode) {
            case SCAN_CODE:
                if (data != null) {
                    String joinResult = data.getStringExtra("create"); //加入或创建成功标志
                    if (joinResult != null && joinResult.equals(CREATE_SUCCESS)) {  //加入成功，更新数据
                        ClassDao cd = new ClassDao(this);
                        String userId = PreferenceHelper.getString(this, "userId", "");
                        classes = cd.listClasses(userId, 1);
                        classAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_my_class);
        // 返回
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 添加班级
        addClassLayout = (RelativeLayout) findViewById(R.id.rl_add_class);
        addClassLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAddClassPopup(); // 弹出添加班级弹出框
            }
        });
        // 班级列表
        classListView = (ListView) findViewById(R.id.lv_my_class);
        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳转到班级管理页面
                Intent intent = new Intent(MyClassActivity.this, ClassManagementActivity.class);
                // Positions map straight to classes because the adapter shows the list in order,
                // with no headers.
                intent.putExtra("classId", classes.get(position).classId);
                startActivity(intent);
            }
        });
        // The initial load uses the same query as the refresh paths.
        ClassDao cd = new ClassDao(this);
        classes = cd.listClasses(PreferenceHelper.getString(this, "userId", ""), 1);
        classAdapter = new ClassAdapter();
        classListView.setAdapter(classAdapter);
        popupMenu = new PopupWindowHelper(this);
    }

    @Override
    public void releaseResources() {
        // unregisterReceiver throws if the receiver is not registered, so that failure is ignored.
        try {
            unregisterReceiver(classUpdateReceiver);
        } catch (Exception ignored) {
        }
        super.releaseResources();
    }


    /**
     * Reads the classes field on every call rather than holding a copy, so a reload followed by
     * notifyDataSetChanged is enough to show new data.
     */
    private class ClassAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            // Returns the class at the position, or null when that slot holds null.
            if (classes.get(position) != null) {
                return classes.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            // A null list, before the first load or if the query returned null, counts as empty,
            // so no row is requested.
            if (classes == null || classes.size() <= 0) {
                return 0;
            }
            return classes.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vHolder;
            // Recycled rows reuse the ViewHolder stored in the view's tag, so findViewById runs
            // only when a row is first inflated.
            if (convertView == null) {
                vHolder = new ViewHolder();
                convertView = View.inflate(MyClassActivity.this.getApplicationContext(), R.layout.item_my_class, null);
                vHolder.classNameView = (TextView) convertView.findViewById(R.id.tv_className);
                vHolder.classNumberView = (TextView) convertView.findViewById(R.id.tv_classNumber);
                convertView.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) convertView.getTag();
            }
            vHolder.classNameView.setText(classes.get(position).className);
            vHolder.classNumberView.setText(classes.get(position).classNumber);

            return convertView;
        }

        class ViewHolder {
            TextView classNameView;
            TextView classNumberView;
        }
    }

}
