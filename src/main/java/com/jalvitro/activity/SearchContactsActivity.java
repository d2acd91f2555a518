/*
 * Searches the signed-in user's classes, groups, teacher contacts and students by keyword as the
 * user types, and shows each kind of match in its own list. Each text change runs four local
 * database queries and decides which sections, the empty hint and the scroll area are visible.
 * refreshResults then adds member counts, unread counts and latest-message previews to the class
 * and group results and sorts them. The four adapters read the shared result lists directly and
 * highlight the keyword in each name. Rows also open chat, member, notice and invite screens, and
 * the invite popup can share a QR image to WEIXIN.
 */
package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Editable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.bean.Friend;
import com.jalvitro.bean.Student;
import com.jalvitro.bean.Text;
import com.jalvitro.getdata.ClassInviteRequest;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.util.AlphaTouchListener;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.ClassComparator;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.ImageCompressor;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.SocialShareHelper;
import com.jalvitro.utils.TextSpanHelper;
import com.jalvitro.utils.TextWatcherAdapter;
import com.jalvitro.utils.TimeUtils;
import com.jalvitro.utils.ShareNotifier;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.db.AudioRelationDao;
import app.db.ClassDao;
import app.db.ContactDao;
import app.db.FileRelationDao;
import app.db.PicRelationDao;
import app.db.RecordDao;
import app.db.StudentDao;
import app.db.TeacherDao;
import app.db.VideoRelationDao;

import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 搜索班级、好友、学生
 */
public class SearchContactsActivity extends BaseActivity implements OnClickListener {
    /**
     * Root of the inflated layout, kept so the invite popup can be shown anchored on it.
     */
    private ViewGroup rootView;
    private String userId; // 用户id
    private PopupWindowHelper popupWindow; // 弹框
    /**
     * Pixel sizes converted from 3dp and 33dp in initViews; loadAvatar scales each avatar to
     * largePadding square and rounds it with smallPadding.
     */
    private int smallPadding, largePadding; // 图像边距
    private AndroidUtils dpHelper = new AndroidUtils(); // dp/px转换
    private TimeUtils timeFormatter = new TimeUtils(); // 格式化时间
    private ImageCompressor bitmapHelper = new ImageCompressor(); // 缩放图像
    private FileDownloader imageLoader = new FileDownloader(); // 加载图像

    private ScrollView scrollView; // 搜索结果布局
    private RelativeLayout clearLayout; // 清空搜索内容按钮布局
    private TextView emptyView; // 搜索内容为空时的布局
    private EditText searchEdit; // 输入搜索关键词控件
    /**
     * Raw text of the search box, including any surrounding spaces; the queries and
     * setHighlightedText both use it untrimmed.
     */
    private String keyword; // 搜索关键词
    private LinearLayout classLayout, groupLayout, friendLayout, studentLayout; // 列表布局
    private ListView classList, groupList, friendList, studentList; // 列表控件
    /**
     * The result lists are replaced on every keystroke; the adapters hold no copies and index
     * straight into these fields, so they must be swapped before the adapters are notified.
     */
    private ArrayList<ClassBean> classes, groups; // 搜索班级结果
    private ArrayList<Friend> friends; // 老师列表
    private ArrayList<Student> students; // 学生列表
    private ClassListAdapter classAdapter; // 班级列表适配器
    private GroupListAdapter groupAdapter; // 群列表适配器
    private FriendListAdapter friendAdapter; // 老师适配器
    private StudentListAdapter studentAdapter; // 学生适配器

    /**
     * Marks the page start for analytics; onPauseHook ends the same page name, so the two strings
     * must stay equal.
     */
    @Override
    public void onResumeHook() {
        super.onResumeHook();
        // 统计页面
        MobclickAgent.onPageStart("SplashScreen");
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        MobclickAgent.onPageEnd("SplashScreen");
    }
    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; only the back and clear buttons have this activity
        // as their listener.
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            // Clearing the text fires the text watcher with an empty keyword, which hides the
            // clear button, the empty hint and the results.
            case R.id.rl_delete:
                searchEdit.setText("");
                break;
            default:
                break;
        }
    }
    /**
     * 初始化控件
     */
    @Override
    public void initViews() {
        // Must run before any listener is attached, because the watcher and the adapters use the
        // views and the userId read here.
        super.initViews();
        // 渲染Layout
        rootView = (ViewGroup) View.inflate(getApplicationContext(), R.layout.activity_search_contacts, null);
        setContentView(rootView);
        // 获取用户id
        userId = PreferenceHelper.getString(getApplicationContext(), "userId", "");
        // 查找控件
        findViewById(R.id.rl_back).setOnClickListener(this);
        emptyView = (TextView) findViewById(R.id.tv_nothinng);
        searchEdit = (EditText) findViewById(R.id.et_search_name);
        clearLayout = (RelativeLayout) findViewById(R.id.rl_delete);
        clearLayout.setOnClickListener(this);
        scrollView = (ScrollView) findViewById(R.id.sv_class);
        classLayout = (LinearLayout) findViewById(R.id.ll_class);
        classList = (ListView) findViewById(R.id.lv_classes);
        groupLayout = (LinearLayout) findViewById(R.id.ll_group);
        groupList = (ListView) findViewById(R.id.lv_group);
        friendLayout = (LinearLayout) findViewById(R.id.ll_friend);
        friendList = (ListView) findViewById(R.id.lv_friend);
        studentLayout = (LinearLayout) findViewById(R.id.ll_student);
        studentList = (ListView) findViewById(R.id.lv_student);
        // 配置适配器
        classAdapter = new ClassListAdapter();
        classList.setAdapter(classAdapter);
        groupAdapter = new GroupListAdapter();
        groupList.setAdapter(groupAdapter);
        friendAdapter = new FriendListAdapter();
        friendList.setAdapter(friendAdapter);
        studentAdapter = new StudentListAdapter();
        studentList.setAdapter(studentAdapter);
        // 创建弹框
        popupWindow = new PopupWindowHelper(this);
        // 设置边距大小(dp)
        smallPadding = dpHelper.dpToPx(this, 3.0F);
        largePadding = dpHelper.dpToPx(this, 33.0F);

        // 选择点击事件
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openClassRecord(groups.get(position), 2);
            }
        });

        // Only onAfterChanged does work, so the search runs once per edit, after the text has
        // changed.
        searchEdit.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener() {
            @Override
            public void onBeforeChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onAfterChanged(Editable s) {
                // Reads the box again rather than using the Editable argument; both hold the same
                // text after the change.
                keyword = searchEdit.getText().toString();
                // A keyword made only of spaces counts as empty and hides every result, but a
                // non-blank keyword keeps its spaces for the queries below.
                if (!keyword.trim().equals("")) {
                    // 显示清空按钮
                    clearLayout.setVisibility(View.VISIBLE);
                    // 查询班级
                    classes = new ClassDao(getApplicationContext()).listClasses(userId, 1, keyword);
                    groups = new ClassDao(getApplicationContext()).listClasses(userId, 2, keyword);
                    friends = new ContactDao(getApplicationContext()).searchContactsByName(userId, keyword);
                    students = new StudentDao(getApplicationContext()).searchStudentsInClass(userId, keyword);
                    // Each section is shown only when its list has entries; the class and group
                    // adapters are notified later in refreshResults, after their rows have been
                    // filled in.
                    if (classes.size() > 0) {
                        classLayout.setVisibility(View.VISIBLE);
                    } else {
                        classLayout.setVisibility(View.GONE);
                    }
                    if (groups.size() > 0) {
                        groupLayout.setVisibility(View.VISIBLE);
                    }else{
                        groupLayout.setVisibility(View.GONE);
                    }
                    if (friends.size() > 0) {
                        friendLayout.setVisibility(View.VISIBLE);
                        // The friend and student lists need no extra data, so their adapters are
                        // notified here as soon as they are visible.
                        friendAdapter.notifyDataSetChanged();
                    } else {
                        friendLayout.setVisibility(View.GONE);
                    }
                    if (students.size() > 0) {
                        studentLayout.setVisibility(View.VISIBLE);
                        studentAdapter.notifyDataSetChanged();
                    } else {
                        studentLayout.setVisibility(View.GONE);
                    }

                    // When all four lists are empty the empty hint replaces the scroll area, and
                    // refreshResults is skipped.
                    if (classes.size() <= 0 && groups.size() <= 0 && friends.size() <= 0 && students.size() <= 0) {
                        // 显示空提示
                        emptyView.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                        // Adds counts and previews to the class and group results, sorts them and
                        // notifies their adapters.
                        refreshResults();
                    }
                } else {
                    // A blank keyword leaves the last result lists in place but hides every view
                    // that shows them.
                    clearLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                }

            }
        }));
    }
    /**
     * 打开班级通知
     */
    private void openClassRecord(ClassBean cla, int flag) {
        // objType is fixed at 1 and the same classId is sent as both objId and classId, whether
        // the target is a class or a group.
        Intent recodeClass = new Intent(getApplicationContext(), RecoderClassActivity.class);
        recodeClass.putExtra("objType", 1);
        recodeClass.putExtra("objId", cla.classId);
        recodeClass.putExtra("objName", cla.className);
        recodeClass.putExtra("classId", cla.classId);
        // Flag 1 marks a class and also passes its transcripts as examInfo; any other flag is sent
        // as a group and carries no exam data.
        if(flag == 1){
            recodeClass.putExtra("classOrGroup", "class");
            recodeClass.putExtra("examInfo", cla.transcripts);
        }else{
            recodeClass.putExtra("classOrGroup", "group");
        }
        startActivity(recodeClass);
    }

    /**
     * 打开家校私聊
     */
    private void openPrivateChat(ClassBean cla) {
        // The whole class bean is passed as the extra "cla", so the private chat list screen
        // receives its id, name and number together.
        Intent intent = new Intent(getApplicationContext(), PrivateChatListActivity.class);
        intent.putExtra("cla", cla);
        startActivity(intent);
    }

    /**
     * 加载并显示头像
     */
    private void loadAvatar(String avatarUrl, final ImageView imageView, final int position) {
        // The loader reports a local file path when the avatar is ready, and this callback may
        // arrive after the row has been recycled.
        imageLoader.loadAvatar(avatarUrl, new FileDownloader.ImageLoadListener() {
            @Override
            public void onLoaded(String localPath) {
                File avatar = new File(localPath);
                // The ImageView's tag holds the position it was last bound to, so an image that
                // finishes late for an old position is dropped instead of landing on a reused row;
                // for example, a row reused for position 7 ignores the image requested for
                // position 2.
                if (avatar.exists() && ((Integer) imageView.getTag()).intValue() == position) {
                    // Decodes the file, scales it to a largePadding square (33dp), then rounds it
                    // using smallPadding (3dp) before display.
                    Bitmap smallAvatar = bitmapHelper.scaleBitmap(BitmapFactory.decodeFile(localPath), largePadding, largePadding);
                    Bitmap roundAvatar = dpHelper.toRoundBitmap(smallAvatar, smallPadding);
                    imageView.setImageBitmap(roundAvatar);
                }
            }
        });
    }

    /**
     * 邀请好友弹框
     *
     * @param flag 1:家长２老师
     * @param cla  班级对象
     */
    private void showInvitePopup(final int flag, final ClassBean cla) {
        // Flag 1 labels the popup for inviting parents and any other value labels it for teachers.
        View invite = View.inflate(getApplicationContext(), R.layout.item_pop_invite, null);
        if (flag == 1) {
            TextView inviteMode = (TextView) invite.findViewById(R.id.tv_invite_mode);
            inviteMode.setText(getString(R.string.invite_parent));
        } else {
            TextView inviteMode = (TextView) invite.findViewById(R.id.tv_invite_mode);
            inviteMode.setText(getString(R.string.invite_teacher));
        }
        // The message option dismisses the popup first, then opens the parent invite screen with
        // the class id and number for flag 1, or the teacher invite screen with the class id for
        // flag 2; any other flag only dismisses.
        invite.findViewById(R.id.item_pop_msg).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (flag == 1) {
                    Intent invite = new Intent(getApplicationContext(), InviteParentActivity.class);
                    invite.putExtra("classId", cla.classId);
                    invite.putExtra("classNumber", cla.classNumber);
                    startActivity(invite);
                } else if (flag == 2) {
                    Intent invite = new Intent(getApplicationContext(), InviteTeacherActivity.class);
                    invite.putExtra("classId", cla.classId);
                    startActivity(invite);
                }
            }
        });
        // The WEIXIN option hands the flag and class to ShareClickListener, which requests an
        // invite QR image before sharing.
        invite.findViewById(R.id.item_pop_weixin).setOnClickListener(new ShareClickListener(this, flag, cla));
        invite.findViewById(R.id.item_pop_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Clears whatever the shared helper held from a previous popup before this content is
        // shown.
        popupWindow.reset();
        // On dismiss the activity window's alpha is set back to 1, so the screen is fully opaque
        // again however the popup closes.
        popupWindow.showAtLocation(invite, rootView, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dpHelper.setWindowAlpha(SearchContactsActivity.this, 1f);
            }
        });
    }

    /**
     * Holds the invite mode, the class and the activity so the request callback can reach them
     * after the popup has closed.
     */
    private class ShareClickListener implements OnClickListener {
        final int mode;
        final ClassBean bean;
        final SearchContactsActivity activity;

        ShareClickListener(SearchContactsActivity a, int m, ClassBean b) {
            activity = a;
            mode = m;
            bean = b;
        }

        @Override
        public void onClick(View v) {
            // The request asks for the opposite permission of the mode: inviting parents (mode 1)
            // sends 2, and any other mode sends 1.
            int otherPermission = (mode == 1) ? 2 : 1;
            // Sends the class number, the chosen permission, the app version name, the current
            // Unix time in seconds and the constant 1; the result arrives through ShareCallback.
            new ClassInviteRequest(activity.getApplicationContext())
                    .requestClassInvite(bean.classNumber, otherPermission,
                            activity.dpHelper.getVersionName(activity.getApplicationContext()),
                            (int) (System.currentTimeMillis() / 1000), 1, new ShareCallback(this));

            // The popup closes as soon as the request is sent, without waiting for the reply.
            activity.popupWindow.dismiss();
        }

        /**
         * Turns the invite response into a WEIXIN image share, or into a toast when no image comes
         * back.
         */
        private class ShareCallback implements ClassInviteRequest.Callback {
            final ShareClickListener clickListener;

            ShareCallback(ShareClickListener l) {
                clickListener = l;
            }

            @Override
            public void onStart() {
                // 显示进度
                ShareNotifier.getInstance().showLongToast(clickListener.activity.getApplicationContext(),
                        clickListener.activity.getResources().getString(R.string.sharing));
            }

            /**
             * The reply must be JSON with a responseData object holding wechatQRHttp; any parse
             * failure, including a missing responseData, lands in the catch and shows the
             * share-failed toast.
             */
            @Override
            public void onResponse(String content) {
                try {
                    JSONObject result = new JSONObject(content);
                    // optJSONObject returns null when responseData is absent, and the next line
                    // then throws inside the try.
                    JSONObject responseData = result.optJSONObject("responseData");
                    String imagePath = responseData.optString("wechatQRHttp");
                    // A missing or empty image path shows the share-failed toast instead of
                    // starting a share.
                    if (imagePath != null && !imagePath.equals("")) {
                        // 分享微信好友图片
                        SocialShareHelper helper = new SocialShareHelper(clickListener.activity);
                        helper.shareImage(imagePath, clickListener.bean.classId,
                                clickListener.mode, SHARE_MEDIA.WEIXIN, null);
                    } else {
                        ShareNotifier.getInstance().showShortToast(clickListener.activity.getApplicationContext(),
                                clickListener.activity.getResources().getString(R.string.share_failed));
                    }
                } catch (Exception e) {
                    // Any exception from parsing or from starting the share ends here with the
                    // same share-failed message.
                    ShareNotifier.getInstance().showShortToast(clickListener.activity.getApplicationContext(),
                            clickListener.activity.getResources().getString(R.string.share_failed));

                }
            }

            /**
             * When the request calls onFinish, a long toast with the no_network string is shown.
             */
            @Override
            public void onFinish() {
                // 显示错误提示
                ShareNotifier.getInstance().showLongToast(clickListener.activity.getApplicationContext(), clickListener.activity.getResources().getString(
                        R.string.no_network));
            }
        }
    }
    /**
     * 渲染对搜索结果的样式
     */
    private void setHighlightedText(String content, TextView view) {
        // Splits the name around the first match of the keyword and colours only the keyword green
        // (#26c972), with the rest in black, all at size 17; matching is case-sensitive.
        Text prefix, suffix, searchWords;
        // The exact-match case is tested first, so a name equal to the keyword renders as one
        // green span instead of a green span plus an empty suffix.
        if(content.equals(keyword)){ // 只有关键词
            searchWords = new Text();
            searchWords.content = keyword;
            searchWords.color = "#26c972";
            searchWords.size = 17;
            TextSpanHelper helper = new TextSpanHelper();
            helper.appendTexts(view, true, searchWords);
        } else if(content.startsWith(keyword)) { // 关键词在前
            // Example: name "Math 3" with keyword "Math" gives green "Math" followed by black "
            // 3".
            searchWords = new Text();
            searchWords.content = keyword;
            searchWords.color = "#26c972";
            searchWords.size = 17;
            suffix = new Text();
            suffix.content = content.substring(keyword.length(), content.length());
            suffix.color = "#000000";
            suffix.size = 17;
            TextSpanHelper helper = new TextSpanHelper();
            helper.appendTexts(view, true, searchWords, suffix);
        }else if (content.endsWith(keyword)) { // 关键词在后
            // Example: name "Grade 3A" with keyword "3A" gives black "Grade " followed by green
            // "3A".
            prefix = new Text();
            prefix.content = content.substring(0, content.length() - keyword.length());
            prefix.color = "#000000";
            prefix.size = 17;
            searchWords = new Text();
            searchWords.content = keyword;
            searchWords.color = "#26c972";
            searchWords.size = 17;
            TextSpanHelper helper = new TextSpanHelper();
            helper.appendTexts(view, true, prefix, searchWords);
        } else if(content.contains(keyword)){ // 关键词在中间
            // Only the first occurrence is highlighted; for "A1 B1" with keyword "1" the endsWith
            // branch would have matched first, but for "A1B" the split is black "A", green "1",
            // black "B".
            int index = content.indexOf(keyword);
            prefix = new Text();
            prefix.content = content.substring(0, index);
            prefix.color = "#000000";
            prefix.size = 17;
            searchWords = new Text();
            searchWords.content = keyword;
            searchWords.color = "#26c972";
            searchWords.size = 17;
            suffix = new Text();
            suffix.content = content.substring(index + keyword.length());
            suffix.color = "#000000";
            suffix.size = 17;
            TextSpanHelper helper = new TextSpanHelper();
            helper.appendTexts(view, true, prefix, searchWords, suffix);
        }else{
            // A name without the keyword, for example when the database matched it another way, is
            // drawn all in black.
            prefix = new Text();
            prefix.content = content;
            prefix.color = "#000000";
            prefix.size = 17;
            TextSpanHelper helper = new TextSpanHelper();
            helper.appendTexts(view, true, prefix);
        }
    }

    /**
     * 刷新搜索结果
     */
    private void refreshResults(){
        /**
         *  刷新班级列表
         */
        if(classes != null && classes.size() > 0){

            // 创建数据库操作类
            StudentDao studentDao = new StudentDao(getApplicationContext());
            // The DAOs are created once per refresh and reused for every class in the loop.
            TeacherDao teacherDao = new TeacherDao(getApplicationContext());
            RecordDao recordDao = new RecordDao(getApplicationContext());
            AudioRelationDao audioRelationDao = new AudioRelationDao(getApplicationContext());
            PicRelationDao picRelationDao = new PicRelationDao(getApplicationContext());
            VideoRelationDao videoRelationDao = new VideoRelationDao(getApplicationContext());
            FileRelationDao fileRelationDao = new FileRelationDao(getApplicationContext());
            // Each class gets its unread count, its parent and teacher counts and two
            // latest-message previews, all written into the bean that the adapter later reads.
            for (int i = 0; i < classes.size(); i++) {
                // ClassQuantity holds the unread count; getView shows the invite layout only when
                // it is 0 and both previews are null.
                classes.get(i).ClassQuantity = studentDao.getUnreadCountInClass(userId, classes.get(i).classId);
                classes.get(i).parentNums = studentDao.countStudentsInClass(userId, classes.get(i).classId); // 家长人数
                classes.get(i).teacherNums = teacherDao.countTeachersInClass(userId, classes.get(i).classId); // 老师人数

                // Loads the latest class notice, passing the class id twice with type 1; a null
                // result means no notice and the row shows the send prompt.
                classes.get(i).messageRead = recordDao.queryLatestSentRecord(userId, classes.get(i).classId, classes.get(i).classId, 1);
                // The preview keeps the notice text when there is any; otherwise it uses the first
                // attachment kind found, checked in order audio, picture, video, file, each
                // prefixed with the message label; audio and picture are looked up by record id,
                // video and file by noteID.
                if (classes.get(i).messageRead != null) {
                    if (classes.get(i).messageRead.noteText != null && !classes.get(i).messageRead.noteText.equals("")) {
                        classes.get(i).messageRead.noteText = getResources().getString(R.string.message) + classes.get(i).messageRead.noteText;
                    } else if (audioRelationDao.countByNote(classes.get(i).messageRead.id) > 0) {
                        classes.get(i).messageRead.noteText = getResources().getString(R.string.message) + getResources().getString(R.string.audio);
                    } else if (picRelationDao.countImageRelations(classes.get(i).messageRead.id) > 0) {
                        classes.get(i).messageRead.noteText = getResources().getString(R.string.message) + getResources().getString(R.string.pic);
                    } else if(videoRelationDao.hasVideos(classes.get(i).messageRead.noteID)) {
                        classes.get(i).messageRead.noteText = getResources().getString(R.string.message) + getResources().getString(R.string.video);
                    } else if(fileRelationDao.hasFileRelation(classes.get(i).messageRead.noteID, "1")) {
                        classes.get(i).messageRead.noteText = getResources().getString(R.string.message) + getResources().getString(R.string.file);
                    }
                }
                // Loads the latest broadcast-style record with 0 and type 3; its preview uses the
                // same fallback order but with the broadcast label.
                classes.get(i).messagesRead = recordDao.queryLatestSentRecord(userId, classes.get(i).classId, 0, 3);
                if (classes.get(i).messagesRead != null) {
                    if (classes.get(i).messagesRead.noteText != null && !classes.get(i).messagesRead.noteText.equals("")) {
                        classes.get(i).messagesRead.noteText = getResources().getString(R.string.broadcast_message) + classes.get(i).messagesRead.noteText;
                    } else if (audioRelationDao.countByNote(classes.get(i).messagesRead.id) > 0) {
                        classes.get(i).messagesRead.noteText = getResources().getString(R.string.broadcast_message) + getResources().getString(R.string.audio);
                    } else if (picRelationDao.countImageRelations(classes.get(i).messagesRead.id) > 0) {
                        classes.get(i).messagesRead.noteText = getResources().getString(R.string.broadcast_message) + getResources().getString(R.string.pic);
                    } else if(videoRelationDao.hasVideos(classes.get(i).messagesRead.noteID)){
                        classes.get(i).messagesRead.noteText = getResources().getString(R.string.broadcast_message) + getResources().getString(R.string.video);
                    } else if(fileRelationDao.hasFileRelation(classes.get(i).messagesRead.noteID, "1")) {
                        classes.get(i).messagesRead.noteText = getResources().getString(R.string.broadcast_message) + getResources().getString(R.string.file);
                    }

                    // A non-empty recipient name is prefixed with the send-to label; an empty or
                    // null name is left unchanged.
                    if (classes.get(i).messagesRead.objName != null && !classes.get(i).messagesRead.objName.equals("")) {
                        classes.get(i).messagesRead.objName = getResources().getString(R.string.send_to) + classes.get(i).messagesRead.objName;
                    }
                }
            }
            // 对班级进行排序
            Collections.sort(classes, new ClassComparator(getApplicationContext()));

            // Notified only after the previews are filled in and the list is sorted, so rows never
            // draw half-prepared beans.
            classAdapter.notifyDataSetChanged();
        }
        /**
         *  刷新群列表
         */
        if(groups != null && groups.size() > 0){
            // 创建数据库操作类
            RecordDao recordDao = new RecordDao(getApplicationContext());
            AudioRelationDao audioRelationDao = new AudioRelationDao(getApplicationContext());
            PicRelationDao picRelationDao = new PicRelationDao(getApplicationContext());
            VideoRelationDao videoRelationDao = new VideoRelationDao(getApplicationContext());
            FileRelationDao fileRelationDao = new FileRelationDao(getApplicationContext());
            // Groups get only the notice preview with the same text and attachment fallback; they
            // have no unread, member or broadcast data.
            for (int i = 0; i < groups.size(); i++) {
                groups.get(i).messageRead = recordDao.queryLatestSentRecord(userId, groups.get(i).classId, groups.get(i).classId, 1);
                if (groups.get(i).messageRead != null) {
                    if (groups.get(i).messageRead.noteText != null && !groups.get(i).messageRead.noteText.equals("")) {
                        groups.get(i).messageRead.noteText = getResources().getString(R.string.message) + groups.get(i).messageRead.noteText;
                    } else if (audioRelationDao.countByNote(groups.get(i).messageRead.id) > 0) {
                        groups.get(i).messageRead.noteText = getResources().getString(R.string.message) + getResources().getString(R.string.audio);
                    } else if (picRelationDao.countImageRelations(groups.get(i).messageRead.id) > 0) {
                        groups.get(i).messageRead.noteText = getResources().getString(R.string.message) + getResources().getString(R.string.pic);
                    } else if(videoRelationDao.hasVideos(groups.get(i).messageRead.noteID)) {
                        groups.get(i).messageRead.noteText = getResources().getString(R.string.message) + getResources().getString(R.string.video);
                    } else if(fileRelationDao.hasFileRelation(groups.get(i).messageRead.noteID, "1")) {
                        groups.get(i).messageRead.noteText = getResources().getString(R.string.message) + getResources().getString(R.string.file);
                    }
                }
            }
            // 对群进行排序
            Collections.sort(groups, new ClassComparator(getApplicationContext()));

            // Sorting uses the same comparator as classes, after the previews have been set.
            groupAdapter.notifyDataSetChanged();
        }
    }
    /**
     * 班级列表适配器
     */
    private class ClassListAdapter extends BaseAdapter {

        /**
         * Returns 0 until the first search has assigned the list.
         */
        @Override
        public int getCount() {
            if (classes != null) {
                return classes.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (classes != null) {
                return classes.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        // create new View
        @SuppressLint("DefaultLocale")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // 声明布局
            ClassViewHolder holder;

            // Inflates and caches the row views in a holder only for new rows; recycled rows reuse
            // the holder stored in their tag.
            if(convertView == null){
                holder = new ClassViewHolder();
                convertView = View.inflate(getApplicationContext(),
                        R.layout.item_home_class2, null);
                holder.infoLayout = (LinearLayout) convertView.findViewById(R.id.ll_home_class_infos);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_home_class_name);
                holder.numberText= (TextView) convertView.findViewById(R.id.tv_home_class_number);
                holder.membersLayout = (LinearLayout) convertView.findViewById(R.id.ll_home_class_members);
                holder.parentCountText = (TextView) convertView.findViewById(R.id.tv_home_parent_count);
                holder.teacherCountText = (TextView) convertView.findViewById(R.id.tv_home_teacher_count);
                holder.inviteLayout = (LinearLayout) convertView.findViewById(R.id.ll_home_invite);
                holder.inviteParentText = (TextView) convertView.findViewById(R.id.tv_home_inivte_parent);
                holder.inviteTeacherText = (TextView) convertView.findViewById(R.id.tv_home_inivte_teacher);
                holder.sendClassLayout= (RelativeLayout) convertView.findViewById(R.id.rl_home_send_class);
                holder.noticeTimeText = (TextView) convertView.findViewById(R.id.tv_home_notice_time);
                holder.noticeTitleText = (TextView) convertView.findViewById(R.id.tv_home_notice_title);
                holder.noticeReadText = (TextView) convertView.findViewById(R.id.tv_home_notice_read_num);
                holder.sendChatLayout = (RelativeLayout) convertView.findViewById(R.id.rl_home_send_chat);
                holder.chatUnreadText = (TextView) convertView.findViewById(R.id.tv_home_chat_unread_flag);
                holder.chatTimeText = (TextView) convertView.findViewById(R.id.tv_home_chat_time);
                holder.chatTitleText = (TextView) convertView.findViewById(R.id.tv_home_chat_title);
                holder.chatReadText = (TextView) convertView.findViewById(R.id.tv_home_chat_read_num);
                holder.sendMsgIcon = (ImageView) convertView.findViewById(R.id.iv_home_send_msg);
                holder.sendChatIcon = (ImageView) convertView.findViewById(R.id.iv_home_send_chat);
                convertView.setTag(holder);
            }else{ // 回收view
                // A reused row keeps its old visibilities and listeners, so every branch below
                // resets each view it may have changed.
                holder = (ClassViewHolder) convertView.getTag();
            }

            // 显示班级名称
            setHighlightedText(classes.get(position).className, holder.nameText);

            // 标记班级编号
            holder.numberText.setText(classes.get(position).classNumber.toUpperCase());
            // Tapping the class number copies the upper-cased number to the clipboard and confirms
            // with a toast.
            holder.numberText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AndroidUtils copyHelper = new AndroidUtils();
                    copyHelper.copyText(getApplicationContext(), classes.get(position).classNumber.toUpperCase());
                    ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.has_been_copied));
                }
            });
            // Shows the parent count with the P unit and a trailing ">", and the teacher count
            // with the P unit only.
            holder.parentCountText.setText(classes.get(position).parentNums + getResources().getString(R.string.P) + ">");
            holder.teacherCountText.setText(classes.get(position).teacherNums + getResources().getString(R.string.P));

            // 点击显示班级成员
            holder.infoLayout.setOnTouchListener(new AlphaTouchListener());
            holder.infoLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent classMember = new Intent(getApplicationContext(), ClassMemberActivity.class);
                    classMember.putExtra("classId", classes.get(position).classId);
                    startActivity(classMember);
                }
            });

            // 点击发布班级通知
            holder.sendClassLayout.setOnTouchListener(new AlphaTouchListener());
            holder.sendClassLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openClassRecord(classes.get(position), 1);
                }
            });

            // 点击发布私聊
            holder.sendChatLayout.setOnTouchListener(new AlphaTouchListener());
            holder.sendChatLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPrivateChat(classes.get(position));
                }
            });

            // A class with no notice, no broadcast and no unread messages is treated as unused:
            // the number badge turns orange on the green background and the member counts give way
            // to the invite buttons.
            if (classes.get(position).messageRead == null && classes.get(position).messagesRead == null && classes.get(position).ClassQuantity == 0) {
                holder.numberText.setBackgroundResource(R.drawable.bg_corner4_class_number_green);
                holder.numberText.setTextColor(Color.parseColor("#ff8051"));

                holder.membersLayout.setVisibility(View.GONE);
                holder.inviteLayout.setVisibility(View.VISIBLE);

                // The invite buttons are wired only on this branch; on the other branch their
                // layout is hidden, so their old listeners are not reachable.
                holder.inviteParentText.setOnTouchListener(new AlphaTouchListener());
                holder.inviteParentText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showInvitePopup(1, classes.get(position));
                    }
                });
                holder.inviteTeacherText.setOnTouchListener(new AlphaTouchListener());
                holder.inviteTeacherText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showInvitePopup(2, classes.get(position));
                    }
                });

                // 发送班级通知图标
                holder.noticeTimeText.setVisibility(View.GONE);
                holder.noticeReadText.setVisibility(View.GONE);
                holder.noticeTitleText.setText(getResources().getString(R.string.click_send_msg));
                holder.sendMsgIcon.setVisibility(View.VISIBLE);

                holder.chatUnreadText.setVisibility(View.GONE);
                holder.chatTimeText.setVisibility(View.GONE);
                holder.chatReadText.setVisibility(View.GONE);
                holder.chatTitleText.setText(getResources().getString(R.string.click_send_chat));
                holder.sendChatIcon.setVisibility(View.VISIBLE);

            } else {
                // A class with any activity shows the blue number badge and the member counts
                // instead of the invite buttons.
                holder.numberText.setBackgroundResource(R.drawable.bg_corner4_class_number_blue);
                holder.numberText.setTextColor(Color.parseColor("#4080fb"));

                holder.membersLayout.setVisibility(View.VISIBLE);
                holder.inviteLayout.setVisibility(View.GONE);

                /** 显示班级通知信息 **/
                if (classes.get(position).messageRead != null) {

                    // A time of 0 or less hides the time view rather than formatting it.
                    if (classes.get(position).messageRead.noteAddTime > 0) {
                        holder.noticeTimeText.setVisibility(View.VISIBLE);
                        // noteAddTime is in seconds; the long literal 1000L makes the
                        // multiplication run in long arithmetic, so second values above about 2.1
                        // million cannot overflow an int.
                        holder.noticeTimeText.setText(timeFormatter.formatDate(classes.get(position).messageRead.noteAddTime * 1000L));
                    } else {
                        holder.noticeTimeText.setVisibility(View.GONE);
                    }
                    // 显示发布班级通知内容
                    if (classes.get(position).messageRead.noteText != null) {
                        holder.noticeTitleText.setText(classes.get(position).messageRead.noteText);
                    } else {
                        holder.noticeTitleText.setText(getResources().getString(R.string.click_send_msg));
                    }
                    // 显示通知阅读量
                    holder.noticeReadText.setVisibility(View.VISIBLE);
                    // Shows read progress as "read: read/readNum", for example "read: 12/30".
                    holder.noticeReadText.setText(getResources().getString(R.string.read) + ": " + classes.get(position).messageRead.read + "/" + classes.get(position).messageRead.readNum);
                    holder.sendMsgIcon.setVisibility(View.GONE);
                } else {
                    holder.noticeTimeText.setVisibility(View.GONE);
                    holder.noticeReadText.setVisibility(View.GONE);
                    holder.noticeTitleText.setText(getResources().getString(R.string.click_send_msg));
                    // 显示发布图标
                    holder.sendMsgIcon.setVisibility(View.VISIBLE);
                }
                /** 显示班级私聊信息 **/
                if (classes.get(position).messagesRead != null) {

                    // 显示未读标记
                    if (classes.get(position).ClassQuantity > 0) {
                        holder.chatUnreadText.setVisibility(View.VISIBLE);
                        // 未读count>99显示99+
                        if (classes.get(position).ClassQuantity > 99){
                            // Counts above 99 switch to the wider badge and show "99+", so 150
                            // unread reads "99+" while 42 reads "42".
                            holder.chatUnreadText.setBackgroundResource(R.drawable.icon_unread_num_more);
                            holder.chatUnreadText.setText("99+");
                        }
                        else {
                            holder.chatUnreadText.setBackgroundResource(R.drawable.icon_unread_num);
                            holder.chatUnreadText.setText("" + classes.get(position).ClassQuantity);
                        }

                    } else {
                        // 隐藏未读标记
                        holder.chatUnreadText.setVisibility(View.GONE);
                    }
                    if (classes.get(position).messagesRead.noteAddTime > 0) {
                        holder.chatTimeText.setVisibility(View.VISIBLE);
                        //显示消息时间
                        holder.chatTimeText.setText(timeFormatter.formatDate(classes.get(position).messagesRead.noteAddTime * 1000L));
                    } else {
                        holder.chatTimeText.setVisibility(View.GONE);
                    }
                    if (classes.get(position).messagesRead.noteText != null) {
                        holder.chatTitleText.setText(classes.get(position).messagesRead.noteText);
                    } else {
                        holder.chatTitleText.setText(getResources().getString(R.string.click_send_chat));
                    }
                    // 显示阅读量
                    holder.chatReadText.setVisibility(View.VISIBLE);
                    holder.chatReadText.setText(getResources().getString(R.string.read) + ": " + classes.get(position).messagesRead.read + "/" + classes.get(position).messagesRead.readNum);
                    // 隐藏图标
                    holder.sendChatIcon.setVisibility(View.GONE);
                } else {
                    // The unread badge still shows when there is no broadcast preview, since
                    // ClassQuantity is counted separately from that record.
                    if (classes.get(position).ClassQuantity > 0) {
                        holder.chatUnreadText.setVisibility(View.VISIBLE);
                        // 未读count>99显示99+
                        if (classes.get(position).ClassQuantity > 99) {
                            holder.chatUnreadText.setBackgroundResource(R.drawable.icon_unread_num_more);
                            holder.chatUnreadText.setText("99+");
                        }
                        else {
                            holder.chatUnreadText.setBackgroundResource(R.drawable.icon_unread_num);
                            holder.chatUnreadText.setText("" + classes.get(position).ClassQuantity);
                        }
                    } else {
                        // 隐藏未读标记
                        holder.chatUnreadText.setVisibility(View.GONE);
                    }

                    // Without a broadcast preview the row falls back to the send-chat prompt and
                    // icon.
                    holder.chatTimeText.setVisibility(View.GONE);
                    holder.chatReadText.setVisibility(View.GONE);
                    holder.chatTitleText.setText(getResources().getString(R.string.click_send_chat));
                    holder.sendChatIcon.setVisibility(View.VISIBLE);
                }
            }


            return convertView;
        }
        /** 控件容器 */
        private class ClassViewHolder {
            LinearLayout infoLayout;
            TextView nameText;
            TextView numberText, parentCountText, teacherCountText;
            LinearLayout membersLayout; // 班级人员布局
            LinearLayout inviteLayout; // 邀请好友布局
            TextView inviteParentText, inviteTeacherText; // 邀请按钮
            RelativeLayout sendClassLayout;
            TextView noticeTimeText, noticeTitleText, noticeReadText;
            RelativeLayout sendChatLayout;
            TextView chatUnreadText, chatTimeText, chatTitleText, chatReadText;
            ImageView sendMsgIcon, sendChatIcon;
        }
    }
    /**
     * 群列表适配器
     */
    private class GroupListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (groups != null) {
                return groups.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (groups != null) {
                return groups.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        // create new View
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 声明布局
            GroupViewHolder holder;

            // Same holder pattern as the class rows, with only the name, time, title, read count
            // and send icon.
            if(convertView == null){
                holder = new GroupViewHolder();
                convertView = View.inflate(getApplicationContext(),
                        R.layout.item_home_group, null);
                holder.groupNameText = (TextView) convertView.findViewById(R.id.tv_home_group_name);
                holder.groupTimeText= (TextView) convertView.findViewById(R.id.tv_home_notice_time);
                holder.groupTitleText = (TextView) convertView.findViewById(R.id.tv_home_notice_title);
                holder.groupReadText = (TextView) convertView.findViewById(R.id.tv_home_notice_read_num);
                holder.groupSendIcon = (ImageView) convertView.findViewById(R.id.iv_home_send_group_msg);
                convertView.setTag(holder);
            }else{ // 回收view
                holder = (GroupViewHolder) convertView.getTag();
            }

            // 显示群名称
            setHighlightedText(groups.get(position).className, holder.groupNameText);

            // With no latest message the time is cleared, the send prompt is shown, the read count
            // is hidden and the send icon appears.
            if(groups.get(position).messageRead == null){
                holder.groupTimeText.setText("");
                holder.groupTitleText.setText(getResources().getString(R.string.click_send_group_msg));
                holder.groupReadText.setVisibility(View.GONE);
                holder.groupSendIcon.setVisibility(View.VISIBLE);
            }else{
                // A non-positive time shows an empty time text; positive seconds are converted to
                // milliseconds before formatting.
                if (groups.get(position).messageRead.noteAddTime > 0) {
                    holder.groupTimeText.setText(timeFormatter.formatDate(groups.get(position).messageRead.noteAddTime * 1000L));
                } else {
                    holder.groupTimeText.setText("");
                }
                // 显示发送的消息内容
                if (groups.get(position).messageRead.noteText != null) {
                    holder.groupTitleText.setText(groups.get(position).messageRead.noteText);
                } else {
                    holder.groupTitleText.setText(getResources().getString(R.string.click_send_group_msg));
                }

                // 显示消息阅读统计
                holder.groupReadText.setVisibility(View.VISIBLE);
                // Read progress uses the same "read: read/readNum" format as the class notice.
                holder.groupReadText.setText(getResources().getString(R.string.read) + ": " + groups.get(position).messageRead.read + "/" + groups.get(position).messageRead.readNum);
                // 隐藏发布图标
                holder.groupSendIcon.setVisibility(View.GONE);
            }
            return convertView;
        }
        /** 控件容器 */
        private class GroupViewHolder {
            TextView groupNameText;
            TextView groupTimeText, groupTitleText, groupReadText;
            ImageView groupSendIcon;
        }
    }
    /**
     * 老师列表适配器
     */
    private class FriendListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (friends != null) {
                return friends.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Returns null both when the list is unassigned and when the entry itself is null.
            if (friends != null && friends.get(position) != null) {
                return friends.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class FriendViewHolder {
            public ImageView avatar;
            public TextView nameText;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FriendViewHolder holder;
            if (convertView == null) {
                holder = new FriendViewHolder();
                convertView = View.inflate(getApplicationContext(),
                        R.layout.item_maillist6, null);
                holder.avatar = (ImageView) convertView
                        .findViewById(R.id.tv_header);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);

                convertView.setTag(holder);
            } else {
                holder = (FriendViewHolder) convertView.getTag();
            }

            // Tags the avatar with its current position so loadAvatar can drop images that arrive
            // after the row has been reused.
            holder.avatar.setTag(position);
            // 显示默认头像
            holder.avatar.setImageResource(R.drawable.icon_teacher_header_default);

            // The default teacher avatar set above stays when the contact has no image URL.
            if (friends.get(position) != null
                    && friends.get(position).userImg != null
                    && !friends.get(position).userImg.equals("")) {
                loadAvatar(friends.get(position).userImg, holder.avatar, position);
            }

            // 显示姓名
            setHighlightedText(friends.get(position).userName, holder.nameText);

            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent privateChat = new Intent(getApplicationContext(), PrivateChatBetweenTeachersActivity.class);
                    // userId must be a decimal integer string, because Integer.parseInt throws
                    // NumberFormatException on anything else.
                    privateChat.putExtra("tId", Integer.parseInt(friends.get(position).userId));
                    privateChat.putExtra("tName", friends.get(position).userName);
                    startActivity(privateChat);
                }
            });
            return convertView;
        }

    }
    /**
     * 学生适配器
     */
    public class StudentListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (students != null) {
                return students.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (students != null && students.get(position) != null) {
                return students.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class StudentViewHolder {
            public ImageView avatar;
            public TextView nameText;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StudentViewHolder holder;

            if (convertView == null) {
                holder = new StudentViewHolder();

                convertView = View.inflate(getApplicationContext(), R.layout.item_maillist7, null);

                holder.avatar = (ImageView) convertView.findViewById(R.id.tv_header);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);

                convertView.setTag(holder);
            } else {
                holder = (StudentViewHolder) convertView.getTag();
            }

            // Same position tag as the friend rows, checked by loadAvatar before it sets an image.
            holder.avatar.setTag(position);
            // 显示默认头像
            holder.avatar.setImageResource(R.drawable.icon_parent_header_default);

            // A missing or empty studentImg leaves the default parent avatar in place.
            if (students.get(position) != null && students.get(position).studentImg != null && !students.get(position).studentImg.equals("")) {
                loadAvatar(students.get(position).studentImg, holder.avatar, position);
            }
            // 显示姓名
            setHighlightedText(students.get(position).studentName, holder.nameText);

            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent privateChat = new Intent(getApplicationContext(), PrivateChatActivity.class);
                    // The student is sent as a Serializable extra, so Student must implement
                    // Serializable or the cast throws ClassCastException.
                    privateChat.putExtra("student" , (Serializable) students.get(position));
                    startActivity(privateChat);
                }
            });
            return convertView;
        }

    }

    /**
     * 埋点统计类方法
     */
    @Override
    public void reportPageView(Context context) {
        // Logs this screen under the page name "Search class".
        PageLogApi.logPage(context, "Search class");
    }
}
