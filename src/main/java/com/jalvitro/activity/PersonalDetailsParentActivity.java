/*
 * Shows a parent's details (avatar, name, phone, guardian relation and the classes they belong to)
 * and lets the user open a private chat with them. The ApplyingJoinClass from the intent supplies
 * only the ids for JoinClassUserInfoRequest. The server's reply replaces joinClass, and bindData
 * fills the views from it. The class list starts collapsed to one row, and the open-more row
 * toggles expanded, which changes ClassListAdapter's row count. The avatar is downloaded, scaled
 * and rounded, then set only if the ImageView's tag still matches its URL.
 */
package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvitro.R;
import com.jalvitro.bean.ApplyingJoinClass;
import com.jalvitro.getdata.JoinClassUserInfoRequest;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.ImageCompressor;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.MyListView;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.ShareNotifier;
import app.notice.NoticeMessages;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class PersonalDetailsParentActivity extends BaseActivity implements View.OnClickListener {


    private ImageView headerImage;
    private TextView teacherNameText, teacherPhoneText, guardianText;
    private LinearLayout ownClassLayout;
    private MyListView classListView;
    private RelativeLayout openMoreLayout;
    private TextView openMoreText;
    private RelativeLayout sendMsgLayout;

    /**
     * Pixel sizes computed once in initViews from 6 dp and 60 dp; loadHeaderImage uses them to
     * size and round the avatar.
     */
    private int roundRadius, avatarSize;
    private AndroidUtils dimenUtil = new AndroidUtils();
    private ImageCompressor bitmapUtils = new ImageCompressor();
    private FileDownloader imageLoader = new FileDownloader();

    /**
     * Holds the intent copy at first, then the server copy once loadGuardianInfo gets a good
     * reply; the adapter and chat button read whichever is current.
     */
    private ApplyingJoinClass joinClass;
    private ClassListAdapter classAdapter;
    /**
     * False shows one class row; true shows all of them. Only the open-more click flips it.
     */
    private boolean expanded = false;

    @Override
    public void reportPageView(Context context) {
        PageLogApi.logPage(context, "PersonalDetailsParentActivity");
    }

    @Override
    public void initViews() {
        super.initViews();
        setContentView(R.layout.activity_personal_details_parent);

        findViewById(R.id.rl_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.personal_details));

        headerImage = (ImageView) findViewById(R.id.iv_header);
        teacherNameText = (TextView) findViewById(R.id.tv_teacher_name);
        teacherPhoneText = (TextView) findViewById(R.id.tv_teacher_phone);
        guardianText = (TextView) findViewById(R.id.tv_guardian);
        ownClassLayout = (LinearLayout) findViewById(R.id.ll_own_class);
        classListView = (MyListView) findViewById(R.id.lv_classes);
        openMoreLayout = (RelativeLayout) findViewById(R.id.rl_open_more);
        openMoreLayout.setOnClickListener(this);
        openMoreText = (TextView) findViewById(R.id.tv_open_more);
        sendMsgLayout = (RelativeLayout) findViewById(R.id.rl_send_msg);

        // Computed before readIntentExtras starts the request, so the sizes are set before any
        // avatar callback can use them.
        roundRadius = dimenUtil.dpToPx(this, 6.0F);
        avatarSize = dimenUtil.dpToPx(this, 60.0F);

        readIntentExtras();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        try {
            // A missing or wrong-typed extra leaves joinClass null or throws into the empty catch;
            // either way no request is sent and the views stay empty.
            this.joinClass = (ApplyingJoinClass) intent.getSerializableExtra("applyingJoinClass");
            if (this.joinClass != null) {
                loadGuardianInfo(this.joinClass.classId + "", this.joinClass.studentId, this.joinClass.userId);
            }
        } catch (Exception e) {

        }
    }

    private void loadGuardianInfo(String classId, String studentId, String userId) {
        JoinClassUserInfoRequest request = new JoinClassUserInfoRequest();
        // Sends the app version name and the current time in whole seconds (milliseconds divided
        // by 1000) along with the three ids.
        request.requestJoinClassUserInfo(this, classId, studentId, userId, this.dimenUtil.getVersionName(this), (int) (System.currentTimeMillis() / 1000), new JoinClassUserInfoRequest.Callback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String object) {
                LogUtils.logInfo(getClass(), "获取家长信息回调:"+object);
                try {
                    JSONObject jsonObject = new JSONObject(object);
                    int status = jsonObject.optInt("responseStatus");
                    // Only status 0 updates the page; any other status, or missing responseData
                    // (which throws on data.toString()), leaves the views as they were, with no
                    // message.
                    if (status == 0) {
                        JSONObject data = jsonObject.optJSONObject("responseData");

                        Gson gson = new Gson();
                        joinClass = gson.fromJson(data.toString(), new TypeToken<ApplyingJoinClass>() {
                        }.getType());
                        if (joinClass != null) {
                            bindData();
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFinish() {
                // This callback always shows the no-network toast, whatever onResponse did.
                ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.no_network));
            }
        });
    }

    private void bindData() {
        if (joinClass.userImg != null && !joinClass.userImg.equals("")) {
            // The URL is stored as the view's tag before loading, so loadHeaderImage can check
            // that the view still wants this image when the file arrives.
            headerImage.setTag(joinClass.userImg);
            loadHeaderImage(joinClass.userImg, headerImage);
        }
        if (joinClass.userName != null) {
            teacherNameText.setText(joinClass.userName);
        }
        if (joinClass.userPhoneNumber != null) {
            teacherPhoneText.setText(PhoneFormatter.formatPhoneDisplay(this, joinClass.userPhoneNumber, false));
        }
        if (joinClass.guardianStatu != null) {
            guardianText.setText(NoticeMessages.possessiveSuffixName(this, joinClass.guardianStatu));
        }
        // The class section appears only for a non-empty list, and classAdapter is created only
        // here; the open-more click uses it.
        if (joinClass.classArray != null && joinClass.classArray.size() > 0) {
            classAdapter = new ClassListAdapter();
            classListView.setAdapter(classAdapter);

            ownClassLayout.setVisibility(View.VISIBLE);
            // With one class the collapsed list already shows everything, so the toggle row
            // appears only for two or more.
            if (joinClass.classArray.size() > 1) {
                openMoreLayout.setVisibility(View.VISIBLE);
            }
        }

        // The chat button works only after a successful reply has been bound, so joinClass is
        // never null when it is tapped.
        sendMsgLayout.setOnClickListener(this);
    }

    private void loadHeaderImage(final String url, final ImageView imageView) {
        this.imageLoader.loadAvatar(url, new FileDownloader.ImageLoadListener() {
            @Override
            public void onLoaded(String filePath) {
                File tempFile = new File(filePath);
                // Skip if the view has since been bound to another image
                if (tempFile.exists() && url.equals(imageView.getTag())) {
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    // The decoded file is scaled to an avatarSize square, then its corners are
                    // rounded with roundRadius.
                    bitmap = bitmapUtils.scaleBitmap(bitmap, avatarSize, avatarSize);
                    bitmap = dimenUtil.toRoundBitmap(bitmap, roundRadius);
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_send_msg:
                // Both actions run on the main handler after a 50 ms delay instead of inside the
                // click callback.
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(PersonalDetailsParentActivity.this, PrivateChatActivity.class);
                        intent.putExtra("student", joinClass.toStudent());
                        startActivity(intent);
                    }
                }, 50);
                break;
            case R.id.rl_open_more:
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Drawable drawable;
                        // Text and arrow are picked from the state before it flips. For example,
                        // when collapsed (false) the label becomes close_more with the up arrow,
                        // expanded becomes true and the list grows to all rows.
                        if (expanded) {
                            drawable = getResources().getDrawable(R.drawable.icon_down_small);
                            openMoreText.setText(getResources().getString(R.string.open_more));
                        } else {
                            openMoreText.setText(getResources().getString(R.string.close_more));
                            drawable = getResources().getDrawable(R.drawable.icon_up_small);
                        }
                        // setCompoundDrawables draws nothing unless bounds are set, so the bounds
                        // are set to the drawable's own minimum size.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        openMoreText.setCompoundDrawables(drawable, null, null, null);
                        expanded = !expanded;
                        classAdapter.notifyDataSetChanged();
                    }
                }, 50);
                break;
        }
    }

    private class ClassListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (joinClass.classArray != null && joinClass.classArray.size() > 0) {
                if (expanded) return joinClass.classArray.size();
                else return 1;
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return (joinClass.classArray != null) ? joinClass.classArray.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("DefaultLocale")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ClassViewHolder viewHolder;

            // New rows are inflated and their views cached in a ClassViewHolder tag; recycled rows
            // reuse the cached views instead of calling findViewById again.
            if (convertView == null) {
                viewHolder = new ClassViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.item_own_class, null);
                viewHolder.leftLayout = (LinearLayout) convertView.findViewById(R.id.ll_left);
                viewHolder.classNameText = (TextView) convertView.findViewById(R.id.tv_class_name_left);
                viewHolder.classNumberText = (TextView) convertView.findViewById(R.id.tv_class_number_left);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ClassViewHolder) convertView.getTag();
            }

            viewHolder.classNameText.setText(joinClass.classArray.get(position).className);
            // The class number is shown in upper case; the lint warning about the default locale
            // in toUpperCase is suppressed above.
            viewHolder.classNumberText.setText(joinClass.classArray.get(position).classNumber.toUpperCase());

            return convertView;
        }

        private class ClassViewHolder {
            LinearLayout leftLayout;
            TextView classNameText;
            TextView classNumberText;
        }
    }

}
