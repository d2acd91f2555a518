/*
 * Runs the contacts screen, which has three sections: recommended people, friends, and the user's
 * classes, each class with a list of students that expands. Pull-to-refresh, several broadcasts
 * and some actions all call refreshContacts. Its response goes to parseMailListData, which
 * replaces otherFriends and friends, updates the two request badges and section visibility, and
 * caches friends in ContactDao. Classes and their cached students come only from the local DAOs in
 * onVisibleAction, and a class's students are fetched from the server the first time it is
 * expanded with none cached. The adapters hold no data of their own: they read the shared fields
 * each time they are asked. batchState and classListExpanded decide how many recommended rows
 * appear and which controls each row shows.
 */
package com.jalvitro.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalvitro.R;
import com.jalvitro.activity.ApplyingAddFriendActivity;
import com.jalvitro.activity.BaseApplication;
import com.jalvitro.activity.HistoryOfApplyingToAddFriendActivity;
import com.jalvitro.activity.HistoryOfApplyingToJoinTheClassActivity;
import com.jalvitro.activity.InviteTeacherActivity;
import com.jalvitro.activity.PersonalDetailsTeacherActivity;
import com.jalvitro.activity.PrivateChatActivity;
import com.jalvitro.activity.SearchContactsActivity;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.bean.Friend;
import com.jalvitro.bean.Student;
import com.jalvitro.getdata.AddressBookUploadRequest;
import com.jalvitro.getdata.ClassHomeApi;
import com.jalvitro.getdata.FriendDeleteRequest;
import com.jalvitro.getdata.FriendRequestSender;
import com.jalvitro.getdata.GetUserFriend;
import com.jalvitro.getdata.InvitationImgLoader;
import com.jalvitro.getdata.TeacherMessageSender;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.util.TaskExecutor;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.ImageCompressor;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.SocialShareHelper;
import com.jalvitro.utils.ShareNotifier;
import com.umeng.socialize.bean.SHARE_MEDIA;

import app.db.ClassDao;
import app.db.ContactDao;
import app.db.StudentDao;

import constants.PermissionConstants;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通讯录界面
 */
public class MailListFragment extends BaseFragment implements OnClickListener {
	/**
	 * The three adapters read otherFriends, friends and classes when they are called, so replacing
	 * a field and calling notifyDataSetChanged is all that is needed to update a list.
	 */
	private RecommendAdapter recommendAdapter = new RecommendAdapter();// 推荐好友适配器
	private FriendAdapter friendAdapter = new FriendAdapter();// 好友适配器
	private ClassAdapter classAdapter = new ClassAdapter();// 班级适配器
	/**
	 * Used for dp conversion, the app version name sent with every request, reading device
	 * contacts as JSON, opening app settings, window alpha and rounding avatar bitmaps.
	 */
	private AndroidUtils displayHelper = new AndroidUtils();// 屏幕辅助类
	private ImageCompressor imageRounder = new ImageCompressor();// 图片缩放
	private FileDownloader imageLoader = new FileDownloader();// 图片加载器
	/**
	 * Set in createContentView and used only as the corner radius when loadAvatarIntoView rounds
	 * an avatar.
	 */
	private int smallPadding;// 5dp
	/**
	 * Used as both target width and target height when avatars are scaled, so every avatar becomes
	 * a square of this size before rounding.
	 */
	private int largePadding;// 40dp

	PullToRefreshScrollView scrollView;// 下拉刷新
	private ImageView addFriendButton;// 加好友按钮
	private RelativeLayout searchLayout;// 搜索布局
	private RelativeLayout joinClassRequestLayout;// 有人申请加入班级,动态隐藏
	private RelativeLayout friendRequestLayout;// 有人申请加好友，动态影藏
	private TextView joinClassBadge;// 有人申请加入班级红标，动态隐藏
	private TextView friendApplyBadge;// 有人申请加好友红标，动态隐藏
	private TextView batchProcessingButton;// 批量处理按钮
	private RelativeLayout batchProcessingLayout;// 批量处理布局，动态隐藏
	private TextView selectAllButton;// 全选按钮
	private TextView cancelSelectAllButton;// 取消全选按钮

	private LinearLayout recommendLayout;// 推荐好友布局，动态隐藏
	private ListView recommendListView;// 推荐好友列表
	private RelativeLayout openMoreLayout;// 展开布局，动态隐藏
	private TextView openMoreText;// 展开字
	private LinearLayout batchLayout;// 批量处理布局，动态隐藏
	private TextView ignoreButton;// 忽略按钮
	private TextView addButton;// 添加按钮
	private LinearLayout contactsPermissionLayout;// 通讯录权限布局
	private TextView contactsPermissionButton;

	private LinearLayout friendListLayout;// 好友列表布局,动态隐藏
	private ListView friendListView;// 好友列表
	private LinearLayout classListLayout;// 我的班级布局
	private ListView classListView;// 我的班级列表

	/**
	 * Read only by RecommendAdapter.getCount and flipped by the rl_open_more click. While false
	 * and batch mode is off, the recommended list is capped at two rows.
	 */
	private boolean classListExpanded = false;// 推荐好友列表展开收起状态
	private String userId;// 用户ID
	private String loginName;// 用户名
	/**
	 * Recommended people parsed from the "OtherFriend" array. It stays null until the first
	 * successful parse, and each parse replaces the whole list, which also clears every isSelected
	 * flag.
	 */
	private ArrayList<Friend> otherFriends;
	/**
	 * First filled from the local ContactDao cache in onFirstVisible, then replaced by each server
	 * parse, and extended one entry at a time by the add_friend broadcast.
	 */
	private ArrayList<Friend> friends;
	/**
	 * Reloaded from ClassDao in onVisibleAction. Each ClassBean's checked flag holds its expanded
	 * state and its studentInfo holds the students cached for it.
	 */
	private ArrayList<ClassBean> classes;
	private PopupWindowHelper popupMenu;// 下拉菜单
	/**
	 * Stays true only until the first parseMailListData finishes, so the scroll view is reset to
	 * the top once and never on later refreshes.
	 */
	private boolean firstLoad = true;// 首次加载完成后滚动到顶部
	// 批量处理状态
	private int batchState = 1;// 1:关 2：开 3：全选
	/**
	 * onStart runs every time the fragment starts, so this flag stops the receiver from being
	 * registered twice. onDestroy clears it.
	 */
	private boolean receiverRegistered = false;// 广播是否已注册

	/**
	 * 监听好友及通讯录相关广播，刷新列表数据
	 */
	private BroadcastReceiver mailListReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Intents without an action are ignored before any comparison, so none of the string
			// equals calls below can see a null action.
			if (intent == null || intent.getAction() == null) {
				return;
			}
			// 当前用户同意别人的添加好友申请
			if ("com.jalvitro.action.add_friend".equals(intent.getAction())) {
				// The friend that was just accepted arrives as the "friend" extra, and it is added
				// locally so no server round trip is needed.
				Friend friend = (Friend) intent
						.getSerializableExtra("friend");
				if (friends == null) {
					friends = new ArrayList<>();
				}
				// A linear scan by userId keeps a friend from being listed twice when the
				// broadcast repeats or a refresh has already added that friend.
				boolean allow = true;
				for (int i = 0; i < friends.size(); i++) {
					Friend thisFriend = friends.get(i);
					if (thisFriend.userId.equals(friend.userId)) {
						allow = false;
						break;
					}
				}
				if (allow) {
					friends.add(friend);
					friendAdapter.notifyDataSetChanged();
					// After an add the size is at least 1, so this shows the section again in case
					// it was hidden while the list was empty.
					if (friends.size() > 0) {
						friendListLayout.setVisibility(View.VISIBLE);
					}
				}
			} else if ("com.jalvitro.action.friend_apply"
					.equals(intent.getAction())) {
				// 有人申请要添加自己为好友
				refreshContacts();
			} else if ("com.jalvitro.action.contacts_permissions_granted"
					.equals(intent.getAction())) {
				// Another screen reports that the contacts permission was granted, so the prompt
				// asking for it is hidden here as well.
				contactsPermissionLayout.setVisibility(View.GONE);
                LogUtils.logInfo(getClass(), "收到广播,隐藏按钮");
			} else if ("com.jalvitro.action.refresh_mail_list".equals(intent
					.getAction())) {
				refreshContacts();
			}
		}
	};

	@Override
	public View createContentView() {
		// The layout is inflated without a parent, and the shared title bar's back button is
		// hidden because this screen is a tab and not a pushed page.
		View view = View.inflate(activity, R.layout.fragment_maillist, null);
		view.findViewById(R.id.rl_back).setVisibility(View.GONE);

		// userId and loginName are read once when the view is built and then used for every DAO
		// call and request. If the key is missing, each defaults to an empty string.
		userId = PreferenceHelper.getString(activity,
				"userId", "");
		loginName = PreferenceHelper.getString(activity,
				"loginName", "");
		TextView title = view.findViewById(R.id.tv_title_center);
		title.setText(getString(R.string.contact));
		addFriendButton = view.findViewById(R.id.iv_title_right);
		addFriendButton.setOnClickListener(this);
		addFriendButton.setImageResource(R.drawable.icon_add_friend);
		addFriendButton.setVisibility(View.VISIBLE);
		searchLayout = view.findViewById(R.id.rl_search);
		searchLayout.setOnClickListener(this);

		// 加入班级申请
		joinClassRequestLayout = (RelativeLayout) view
				.findViewById(R.id.rl_join_class_request);
		joinClassRequestLayout.setOnClickListener(this);
		// 加好友申请
		friendRequestLayout = (RelativeLayout) view
				.findViewById(R.id.rl_friend_request);
		friendRequestLayout.setOnClickListener(this);

		joinClassBadge = view.findViewById(R.id.tv_unread_num1);
		friendApplyBadge = view.findViewById(R.id.tv_unread_num2);

		batchProcessingButton = (TextView) view
				.findViewById(R.id.tv_batch_processing);
		batchProcessingButton.setOnClickListener(this);

		batchProcessingLayout = (RelativeLayout) view
				.findViewById(R.id.rl_batch_processing);
		selectAllButton = view.findViewById(R.id.tv_select_all);
		selectAllButton.setOnClickListener(this);
		cancelSelectAllButton = (TextView) view
				.findViewById(R.id.tv_cancel_select_all);
		cancelSelectAllButton.setOnClickListener(this);

		recommendLayout = (LinearLayout) view
				.findViewById(R.id.ll_recommend_list);
		recommendListView = (ListView) view
				.findViewById(R.id.lv_recommend_list);
		openMoreLayout = view.findViewById(R.id.rl_open_more);
		openMoreLayout.setOnClickListener(this);
		batchLayout = (LinearLayout) view
				.findViewById(R.id.ll_batch_processing);

		ignoreButton = view.findViewById(R.id.tv_ignore);
		ignoreButton.setOnClickListener(this);
		addButton = view.findViewById(R.id.tv_add);
		addButton.setOnClickListener(this);

		openMoreText = view.findViewById(R.id.tv_open_more);
		contactsPermissionLayout = (LinearLayout) view
				.findViewById(R.id.ll_contacts_permission);
		contactsPermissionButton = (TextView) view
				.findViewById(R.id.tv_contacts_permission);
		contactsPermissionButton.setOnClickListener(this);

		friendListLayout = (LinearLayout) view
				.findViewById(R.id.ll_friend_list);
		friendListView = view.findViewById(R.id.lv_friend_list);
		classListLayout = view.findViewById(R.id.ll_class_list);
		classListView = view.findViewById(R.id.lv_class_list);

		scrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.sv_maillist_all_content);
		// Only the loading layout at the start (pull-down) gets labels. The end side is not set
		// up.
		ILoadingLayout loadingLayout = scrollView.getLoadingLayoutProxy(true, false);
		loadingLayout.setPullLabel("下拉刷新");
		loadingLayout.setRefreshingLabel("正在刷新..");
		loadingLayout.setReleaseLabel("放开刷新");
		// A pull goes to refreshContacts. The spinner stops in parseMailListData's finally block
		// or in the request's onFinish.
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				refreshContacts();
			}
		});
		// The adapters are attached before any data exists. Their getCount returns 0 while the
		// backing lists are null.
		recommendListView.setAdapter(recommendAdapter);
		friendListView.setAdapter(friendAdapter);
		classListView.setAdapter(classAdapter);
		// Both paddings are converted from dp to pixels once per view creation, using the current
		// display density.
		smallPadding = displayHelper.dpToPx(activity, 5.0F);
		largePadding = displayHelper.dpToPx(activity, 40.0F);
		// One popup helper serves the whole fragment. showInvitePopup calls reset on it before
		// each show.
		popupMenu = new PopupWindowHelper(getActivity());
		return view;
	}

	@Override
	public void onFirstVisible() {
		// 首先加载本地联系人
		friends = new ContactDao(activity).getContacts(userId);
		if (friends != null && friends.size() > 0) {
			friendAdapter.notifyDataSetChanged();
			friendListLayout.setVisibility(View.VISIBLE);
		}
		refreshContacts();// 加载联系人
		super.onFirstVisible();
	}

	@Override
	public void onClick(View v) {
		// Most branches do not act at once. They post their work to the main handler with a 50 or
		// 60 ms delay.
		switch (v.getId()) {
		case R.id.iv_title_right: {// 邀请按钮
			BaseApplication.mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showInvitePopup();
				}
			}, 50);
		}
			break;
		case R.id.rl_join_class_request: {// 加入班级申请
			BaseApplication.mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(getActivity(),
							HistoryOfApplyingToJoinTheClassActivity.class);
					startActivity(intent);
				}
			}, 50);
		}
			break;
		case R.id.rl_friend_request: {// 加好友申请
			BaseApplication.mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(getActivity(),
							HistoryOfApplyingToAddFriendActivity.class);
					startActivity(intent);
				}
			}, 50);
		}
			break;
		case R.id.tv_batch_processing: {// 批量处理
			BaseApplication.mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Entering batch mode swaps the batch button for the select bar, hides the
					// expand row and shows the ignore/add bar. The notify makes every recommended
					// row show a check icon.
					batchState = 2;
					batchProcessingButton.setVisibility(View.GONE);
					batchProcessingLayout.setVisibility(View.VISIBLE);
					openMoreLayout.setVisibility(View.GONE);
					batchLayout.setVisibility(View.VISIBLE);
					// 刷新列表
					recommendAdapter.notifyDataSetChanged();
				}
			}, 50);
		}
			break;
		case R.id.tv_select_all: {// 全选
			BaseApplication.mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Drawable drawable;
					// Select-all toggles between states 2 and 3 and sets isSelected on every entry
					// together, so ignore and add then pick up every recommended person.
					if (batchState == 2) {
						batchState = 3;
						drawable = getResources().getDrawable(
								R.drawable.icon_selected);
						for(int i = 0; i < otherFriends.size(); i++){
							otherFriends.get(i).isSelected = true;
						}
					} else {
						batchState = 2;
						drawable = getResources().getDrawable(
								R.drawable.icon_unselected);
						for(int i = 0; i < otherFriends.size(); i++){
							otherFriends.get(i).isSelected = false;
						}
					}
					// setCompoundDrawables does not measure the drawable, so the bounds must be
					// set first or the icon has no size.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					selectAllButton.setCompoundDrawables(drawable, null, null,
							null);
					// 刷新列表
					recommendAdapter.notifyDataSetChanged();
				}
			}, 50);
		}
			break;
		case R.id.tv_cancel_select_all: {// 取消全选
			BaseApplication.mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Leaving batch mode clears all selections so the next batch session starts
					// empty. The expand row comes back only with more than two recommendations,
					// the same rule parseMailListData applies.
					batchState = 1;
					batchProcessingButton.setVisibility(View.VISIBLE);
					batchProcessingLayout.setVisibility(View.GONE);
					if (otherFriends.size() > 2) {
						openMoreLayout.setVisibility(View.VISIBLE);
					}
					batchLayout.setVisibility(View.GONE);

					for(int i = 0; i < otherFriends.size(); i++){
						otherFriends.get(i).isSelected = false;
					}
					Drawable drawable = getResources().getDrawable(
							R.drawable.icon_unselected);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					selectAllButton.setCompoundDrawables(drawable, null, null,
							null);
					// 刷新列表
					recommendAdapter.notifyDataSetChanged();
				}
			}, 50);
		}
			break;
		case R.id.rl_open_more: {// 展开收起
			BaseApplication.mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Drawable drawable;
					// The label and arrow are set for the state being entered, then the flag is
					// flipped. getCount then switches between two rows and all rows.
					if (classListExpanded) {
						drawable = getResources().getDrawable(
								R.drawable.icon_down_small);
						openMoreText.setText(getResources().getString(
								R.string.open_more));
					} else {
						openMoreText.setText(getResources().getString(
								R.string.close_more));
						drawable = getResources().getDrawable(
								R.drawable.icon_up_small);
					}
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					openMoreText.setCompoundDrawables(drawable, null, null,
							null);
					classListExpanded = !classListExpanded;
					recommendAdapter.notifyDataSetChanged();
				}
			}, 50);
		}
			break;
		case R.id.tv_ignore: {// 忽略
			try {
				// Collects selected ids as a comma list. For example, selecting 12 and 34 builds
				// ",12,34", and replaceFirst strips the leading comma to give "12,34". If nothing
				// is selected, no request is sent.
				StringBuilder sb = new StringBuilder();
				Friend friend;
				for (int i = 0; i < otherFriends.size(); i++) {
					friend = otherFriends.get(i);
					if(friend.isSelected){
						sb.append(",").append(friend.userId);
					}
				}
				String ids = sb.toString();
				if (ids.length() > 0) {
					ids = ids.replaceFirst(",", "");
					// The whole batch is sent as one delete with user type "1". deleteFriend calls
					// the callback only on server success, and the list is then reloaded after
					// 1000 ms.
					deleteFriend(ids, "1", new ResultCallback() {
						@Override
						public void onResult(boolean successful) {
							BaseApplication.mainHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									refreshContacts();
								}
							}, 1000);
						}
					});
				}
			} catch (Exception e) {
			}
		}
			break;

		case R.id.tv_add: {// 添加
			// Builds the same comma list as the ignore branch. It is passed as the ids argument,
			// so one request covers every selected person.
			try {
				StringBuilder sb = new StringBuilder();
				Friend friend;
				for (int i = 0; i < otherFriends.size(); i++) {
					friend = otherFriends.get(i);
					if(friend.isSelected){
						sb.append(",").append(friend.userId);
					}
				}
				String ids = sb.toString();
				if (ids.length() > 0) {
					ids = ids.replaceFirst(",", "");
					sendAddFriendRequest("", ids);
				}
			} catch (Exception e) {
			}
		}
			break;
		case R.id.rl_search: {// 搜索
			BaseApplication.mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(getActivity(),
							SearchContactsActivity.class);
					startActivity(intent);
				}
			}, 60);
		}
			break;
		case R.id.tv_contacts_permission: {// 获取通讯录权限
			// Contacts are read on the UI thread. An empty array means either no permission or no
			// contacts, and the code cannot tell these apart.
			JSONArray jsonArray = displayHelper.getContactsJson(activity);
			// The runtime request is used only from Android M onward and only when the
			// manufacturer string differs from the one named. Every other device is sent to the
			// app's settings page instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
					&& !Build.MANUFACTURER.equals("Xiaomi")) {
				if (jsonArray.length() == 0) {
					// 通讯录权限未打开或通讯录中没有联系人，申请权限
					LogUtils.logInfo(getClass(),
							"获取通讯录权限未打开或通讯录中没有联系人");
					// Request code 32 is matched in onPermissionGranted, which then reads the
					// contacts and uploads them.
					requestPermissionsNow(
							new String[]{PermissionConstants.READ_CONTACTS,
									PermissionConstants.WRITE_CONTACTS},
							32,
							activity.getResources().getString(
									R.string.permission_contacts));
				} else {
					contactsPermissionLayout.setVisibility(View.GONE);
					LogUtils.logInfo(getClass(), "获取通讯录: " + jsonArray.toString());
				}
			} else {
				// 打开应用设置
				displayHelper.openAppSettings(getActivity());
			}
		}
			break;
		}
	}

	/**
	 * 显示邀请弹出菜单
	 */
	private void showInvitePopup() {
		View inviteView = View.inflate(getActivity(),
				R.layout.item_pop_invite, null);
		// The invite-mode row is hidden. Only the add-friend, share and cancel rows get handlers.
		inviteView.findViewById(R.id.tv_invite_mode).setVisibility(View.GONE);
		// 加好友
		inviteView.findViewById(R.id.item_pop_msg).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						BaseApplication.mainHandler.postDelayed(
								new Runnable() {
									@Override
									public void run() {
										// The popup is dismissed before the invite screen starts.
										// The "invite" extra set to "friend" tells that screen
										// which flow to run.
										popupMenu.dismiss();
										Intent intent = new Intent(
												getActivity(),
												InviteTeacherActivity.class);
										intent.putExtra("invite", "friend");
										startActivity(intent);
									}
								}, 200);
					}
				});
		// 分享到微信好友
		inviteView.findViewById(R.id.item_pop_weixin).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						BaseApplication.mainHandler.postDelayed(
								new Runnable() {
									@Override
									public void run() {
										shareWechatQrCodeImpl();
										popupMenu.dismiss();
									}
								}, 200);
					}
				});

		// 取消 popupMenu
		inviteView.findViewById(R.id.item_pop_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						BaseApplication.mainHandler.postDelayed(
								new Runnable() {
									@Override
									public void run() {
										popupMenu.dismiss();
									}
								}, 200);
					}
				});
		// The helper is reused, so it is reset before each show. Its dismiss listener puts the
		// window alpha back to 1.
		popupMenu.reset();
		popupMenu.showAtLocation(inviteView, getView(),
				new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// 恢复窗口透明度
						displayHelper.setWindowAlpha(getActivity(), 1f);
					}
				});
	}

	/**
	 * 分享二维码到微信
	 */
	private void shareWechatQrCodeImpl() {
		// Asks for the invitation image with the app version name and a Unix time in seconds, cast
		// to int.
		InvitationImgLoader loader = new InvitationImgLoader(activity);
        loader.loadInvitationImg(displayHelper.getVersionName(activity), (int) (System.currentTimeMillis() / 1000), new InvitationImgLoader.InvitationImgCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // Sharing happens only when the status is 0 and "wechatQRHttp" is non-empty.
                    // Every other path shows share_failed, including a missing responseData, whose
                    // exception is caught below.
                    int status = responseObject.optInt("responseStatus");
                    if (status == 0) {
                        JSONObject data = responseObject.optJSONObject("responseData");
                        String url = data.optString("wechatQRHttp");
                        if (url != null && !url.equals("")) {
                            SocialShareHelper helper = new SocialShareHelper(getActivity());
                            helper.shareImage(url, 0, 0, SHARE_MEDIA.WEIXIN, null);
                        } else {
                            ShareNotifier.getInstance().showShortToast(activity, getResources().getString(R.string.share_failed));
                        }
                    } else {
                        ShareNotifier.getInstance().showShortToast(activity, getResources().getString(R.string.share_failed));
                    }
                } catch (Exception e) {
                    ShareNotifier.getInstance().showShortToast(activity, getResources().getString(R.string.share_failed));
                }
            }

            @Override
            public void onFinish() {
                // Whenever the loader calls onFinish, this callback shows a long no-network toast.
                ShareNotifier.getInstance().showLongToast(activity, activity.getResources().getString(R.string.no_network));
            }
        });
	}

	// 班级适配器
	class ClassAdapter extends BaseAdapter {

		/**
		 * The constructor is private, so the field initializer is the only place that creates this
		 * adapter.
		 */
		private ClassAdapter() {
		}

		@Override
		public int getCount() {
			if (classes != null) {
				return classes.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the class at this position, or null when the list is missing or the entry is
			// null.
			if (classes != null && classes.get(position) != null) {
				return classes.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ClassViewHolder holder;
			if (convertView == null) {
				holder = new ClassViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.item_maillist4, null);
				holder.classNumberView = (TextView) convertView
						.findViewById(R.id.tv_class_number);
				holder.classNameView = (TextView) convertView
						.findViewById(R.id.tv_class_name);
				holder.arrowView = convertView.findViewById(R.id.iv_arraw);
				holder.studentListView = convertView.findViewById(R.id.lv_student_list);
				convertView.setTag(holder);
			} else {
				holder = (ClassViewHolder) convertView.getTag();
			}
			// 设置展开状态
			if (classes.get(position).checked) {
				classes.get(position).checked = true;
				holder.arrowView
						.setImageResource(R.drawable.icon_up);
				holder.studentListView.setVisibility(View.VISIBLE);
			} else {
				classes.get(position).checked = false;
				holder.arrowView
						.setImageResource(R.drawable.icon_down);
				holder.studentListView.setVisibility(View.GONE);
			}
			if (classes.get(position) != null) {
				if (classes.get(position).classNumber != null) {
					holder.classNumberView
							.setText(classes.get(position).classNumber);
				} else {
					holder.classNumberView.setText("");
				}

				if (classes.get(position).className != null) {
					holder.classNameView
							.setText(classes.get(position).className);
				} else {
					holder.classNameView.setText("");
				}
				// Each bind creates a new StudentAdapter over the class's current studentInfo. The
				// click handler captures it so that fetched students land in the adapter this row
				// displays.
				final StudentAdapter studentAdapter = new StudentAdapter(
						classes.get(position).studentInfo);
				holder.studentListView.setAdapter(studentAdapter);
				final ClassViewHolder finalHolder = holder;
				// A click flips checked. On expand, if no students are cached,
				// requestClassStudents fetches them. A collapse keeps the cache.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						BaseApplication.mainHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (classes.get(position).checked) {
									classes.get(position).checked = false;
									finalHolder.arrowView
											.setImageResource(R.drawable.icon_down);
									finalHolder.studentListView.setVisibility(View.GONE);
								} else {
									classes.get(position).checked = true;
									finalHolder.arrowView
											.setImageResource(R.drawable.icon_up);
									finalHolder.studentListView.setVisibility(View.VISIBLE);
									if (classes.get(position).studentInfo == null
											|| classes.get(position).studentInfo.size() == 0) {
										int classId = classes.get(position).classId;
										requestClassStudents(classId, studentAdapter, position);
									}
								}
							}
						}, 50);
					}
				});
				return convertView;
			}
			// When the entry at this position is null, it is removed from classes and the list is
			// notified so it rebinds without it.
			classes.remove(position);
			classAdapter.notifyDataSetChanged();
			return convertView;
		}

		public class ClassViewHolder {
			public TextView classNumberView;
			public TextView classNameView;
			public ImageView arrowView;
			public ListView studentListView;
		}
	}

	// 学生适配器
	public class StudentAdapter extends BaseAdapter {
		/**
		 * Can be null. getCount then reports 0 rows.
		 */
		ArrayList<Student> students;

		public StudentAdapter(ArrayList<Student> students) {
			this.students = students;
		}

		/**
		 * requestClassStudents calls this to swap in freshly fetched students before notifying.
		 */
		public void setStudents(ArrayList<Student> studentInfo) {
			this.students = studentInfo;
		}

		@Override
		public int getCount() {
			if (students != null) {
				return students.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (students != null && students.get(position) != null) {
				return students.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			StudentViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.item_maillist5, null);
				holder = new StudentViewHolder();
				holder.avatarView = (ImageView) convertView
						.findViewById(R.id.tv_header);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (StudentViewHolder) convertView.getTag();
			}
			// 设置学生头像
			holder.avatarView.setImageResource(R.drawable.icon_parent_header_default);
			if (students.get(position) != null&& students.get(position).studentImg != null&& !students.get(position).studentImg.equals("")) {
                holder.avatarView.setTag(students.get(position).studentImg);
				loadAvatarIntoView(students.get(position).studentImg,holder.avatarView);
            } else {
                // An empty tag means no pending load for an earlier URL can match this row any
                // more.
                holder.avatarView.setTag("");
			}
			if (students.get(position) != null
					&& students.get(position).studentName != null) {
				holder.nameView.setText(students.get(position).studentName);
			} else {
				holder.nameView.setText("");
			}
			// 列表项监听事件
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(),
							PrivateChatActivity.class);
					// The tapped Student goes to the chat screen as the "student" extra.
					intent.putExtra("student", students.get(position));
					startActivity(intent);
				}
			});
			return convertView;
		}

		public class StudentViewHolder {
			public ImageView avatarView;
			public TextView nameView;
		}
	}

	/**
	 * 好友列表适配器
	 */
	private class FriendAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if (friends != null) {
				return friends.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (friends != null && friends.get(position) != null) {
				return friends.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			FriendViewHolder holder;
			if (convertView == null) {
				holder = new FriendViewHolder();
				convertView = View.inflate(getActivity(),R.layout.item_maillist, null);
				holder.avatarView = convertView.findViewById(R.id.tv_header);
				holder.nameView = convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (FriendViewHolder) convertView.getTag();
			}

			// 显示老师头像
			holder.avatarView.setImageResource(R.drawable.icon_teacher_header_default);
			if (friends.get(position) != null&& friends.get(position).userImg != null && !friends.get(position).userImg.equals("")) {
				holder.avatarView.setTag(friends.get(position).userImg);
				loadAvatarIntoView(friends.get(position).userImg,holder.avatarView);
			} else {
				holder.avatarView.setTag("");
            }
			if (friends.get(position) != null && friends.get(position).userName != null) {
				holder.nameView.setText(friends.get(position).userName);
			} else {
				holder.nameView.setText("");
			}
			// 列表项监听事件
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					BaseApplication.mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Opens the detail screen for this friend with the friend's userId and
							// userType as extras.
							Intent intent = new Intent(getActivity(),PersonalDetailsTeacherActivity.class);
							intent.putExtra("userId",friends.get(position).userId);
							intent.putExtra("userType",friends.get(position).userType);
							startActivity(intent);
						}
					}, 60);
				}
			});
			// 长按弹出删除好友
			convertView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					// The popup's y comes from the row's position in the window, while x is a
					// fixed 100000 passed straight to showFriendPopup.
					int[] locations = new int[2];
					view.getLocationInWindow(locations);
					showFriendPopup(friends.get(position).userId,
							friends.get(position).userType, 100000, locations[1],
							new ResultCallback() {
								@Override
								public void onResult(boolean successful) {
									// On success the row is removed by the position captured at
									// bind time, the section is hidden when empty, and
									// delete_friend is broadcast with the app's broadcast
									// permission.
									if (successful) {
										friends.remove(position);
										friendAdapter.notifyDataSetChanged();
										if(friends.size()==0){
											friendListLayout.setVisibility(View.GONE);
										}
										Intent intent = new Intent(
												"com.jalvitro.action.delete_friend");
										getActivity().sendBroadcast(intent,
												PermissionConstants.BROADCAST_PERMISSION);
									}
								}
							});
					return true;
				}
			});
			return convertView;
		}

		public class FriendViewHolder {
			public ImageView avatarView;
			public TextView nameView;
		}
	}

	/**
	 * Sends a text message to a user id. The sender id and name are read again from preferences,
	 * and the time goes out both as seconds and as milliseconds. The response is only logged and
	 * parsed, and nothing on screen changes.
	 */
	private void sendMessageTo(int id, String msg) {
		long time = System.currentTimeMillis();
		String sendID = PreferenceHelper.getString(getActivity(),"userId", "");
		String realName = PreferenceHelper.getString(getActivity(),"loginName", "");
		TeacherMessageSender sender = new TeacherMessageSender(getActivity());
		sender.putTeacherMessage(sendID, realName, id, (int) (time / 1000),time, msg, displayHelper.getVersionName(getActivity()), "0", null, null, null, "0","", "1", "", "", new TeacherMessageSender.TeacherMessageCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onResponse(String response) {
                LogUtils.logInfo(getClass(), "发送消息: " + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.optInt("responseStatus");
					if (status == 0) {
						jsonObject.optJSONObject("responseData");
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * 显示确定删除对话框
	 */
	private void showConfirmDialog(final String userId, final String thisType,final ResultCallback callback) {
		// The custom layout is placed on the dialog's window after show(), not through the
		// builder. Tapping outside cancels the dialog.
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		View view = View.inflate(activity, R.layout.dialog_confirm_back, null);
		TextView hintView = view.findViewById(R.id.tv_dialog_content);
		hintView.setText(getResources().getString(R.string.not_teacher));
		view.findViewById(R.id.tv_cancle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		view.findViewById(R.id.tv_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// OK dismisses the dialog first, then deletes. The caller's callback runs only if
				// the server reports success.
				deleteFriend( userId,thisType, callback);
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.getWindow().setContentView(view);
	}

	/**
	 * 显示添加好友弹出框
	 */
	private void showAddFriendDialog(final String userIds) {
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		View view = View.inflate(getActivity(),R.layout.dialog_modify_nickname, null);
		TextView titleView = view.findViewById(R.id.tv_title);
		titleView.setText(getString(R.string.add_friend));
		final EditText remarkView = view.findViewById(R.id.et_nickname);
		view.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		view.findViewById(R.id.tv_ok).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
                // The friend request goes out before the message. Integer.valueOf needs userIds to
                // be a single number, and any other text throws NumberFormatException.
                sendAddFriendRequest("", userIds);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// If the remark is blank after trimming, the request_add_as_friend string is sent
				// as the message instead.
				String content = remarkView.getText().toString().trim();
				if (!content.equals("")) {
					sendMessageTo(Integer.valueOf(userIds), content);
				} else {
					sendMessageTo(Integer.valueOf(userIds),getString(R.string.request_add_as_friend));
				}
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		// A placeholder EditText is set as the dialog's view before show. The real layout replaces
		// it afterwards.
		dialog.setView(new EditText(getActivity()));
		dialog.show();
		dialog.getWindow().setContentView(view);
	}

	/**
	 * 显示推荐好友列表适配器
	 */
	private class RecommendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int count;
			if (otherFriends != null) {
				// Example: with 5 recommendations, batch off and collapsed, getCount gives 2.
				// Expanded or in batch state 2 or 3, it gives 5. With only 1 recommendation it
				// always gives 1.
				if (batchState <= 1 && !classListExpanded) {
					if (otherFriends.size() < 3) {
						count = otherFriends.size();
					} else {
						count = 2;
					}
				} else {
					count = otherFriends.size();
				}
			} else {
				count = 0;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			if (otherFriends != null && otherFriends.get(position) != null) {
				return otherFriends.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			RecommendViewHolder holder;
			if (convertView == null) {
				holder = new RecommendViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.item_maillist3, null);
				holder.avatarView = (ImageView) convertView
						.findViewById(R.id.tv_header);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.stateLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_state1);
				holder.refuseButton = (TextView) convertView
						.findViewById(R.id.tv_refuse);
				holder.agreeButton = (TextView) convertView
						.findViewById(R.id.tv_agree);
				holder.checkIcon = (ImageView) convertView
						.findViewById(R.id.iv_state2);
				holder.statusView = (TextView) convertView
						.findViewById(R.id.tv_state3);
				convertView.setTag(holder);
			} else {
				holder = (RecommendViewHolder) convertView.getTag();
			}

			// 显示老师头像
			holder.avatarView.setImageResource(R.drawable.icon_teacher_header_default);
			if (otherFriends.get(position) != null&& otherFriends.get(position).userImg != null&& !otherFriends.get(position).userImg.equals("")) {
                holder.avatarView.setTag(otherFriends.get(position).userImg);
				loadAvatarIntoView(otherFriends.get(position).userImg,holder.avatarView);
			} else {
                holder.avatarView.setTag("");
            }
			if (otherFriends.get(position) != null&& otherFriends.get(position).userName != null) {
				holder.nameView.setText(otherFriends.get(position).userName);
			} else {
				holder.nameView.setText("");
			}
			// With batch mode off, a row shows either the refuse/agree buttons or, when status is
			// "1", the status text. With batch mode on, it shows only the check icon.
			if (batchState == 1) {// 显示拒绝、添加按钮
				holder.checkIcon.setVisibility(View.GONE);
				if (otherFriends.get(position).status.equals("1")) {
					holder.stateLayout.setVisibility(View.GONE);
					holder.statusView.setVisibility(View.VISIBLE);
				} else {
					holder.stateLayout.setVisibility(View.VISIBLE);
					holder.statusView.setVisibility(View.GONE);
				}
			} else {// 显示是否选择状态
				holder.stateLayout.setVisibility(View.GONE);
				holder.checkIcon.setVisibility(View.VISIBLE);
				holder.statusView.setVisibility(View.GONE);
			}
			// 拒绝
			holder.refuseButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					BaseApplication.mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Refuse asks for confirmation, then deletes with this row's userType.
							// On success the row is removed, and the section is hidden once the
							// list is empty.
							showConfirmDialog(otherFriends.get(position).userId,otherFriends.get(position).userType,new ResultCallback() {
								@Override
								public void onResult(boolean successful) {
									if (successful) {
										otherFriends.remove(position);
										recommendAdapter.notifyDataSetChanged();
										if (otherFriends.size() == 0) {
											recommendLayout.setVisibility(View.GONE);
										}
									}
								}
							});
						}
					}, 60);
				}
			});
			holder.agreeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					BaseApplication.mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
                            // Agree opens the add-friend dialog for this row's userId, which sends
                            // both the request and a message.
                            showAddFriendDialog(otherFriends.get(position).userId);
						}
					}, 60);
				}
			});
			// The icon is set from isSelected on every bind, because a recycled view may still
			// show another row's selection.
			if (otherFriends.get(position).isSelected) {
				holder.checkIcon.setImageResource(R.drawable.icon_selected);
			} else {
				holder.checkIcon.setImageResource(R.drawable.icon_unselected);
			}
			RecommendViewHolder finalHolder = holder;
			holder.checkIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Unchecking while in state 3 drops back to state 2 and resets the select-all
					// icon. Checking a row never promotes the state to 3.
					if (otherFriends.get(position).isSelected) {// 取消选择
						otherFriends.get(position).isSelected = false;
						finalHolder.checkIcon.setImageResource(R.drawable.icon_unselected);
						if (batchState == 3) {
							batchState = 2;
							Drawable drawable = getResources().getDrawable(R.drawable.icon_unselected);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							selectAllButton.setCompoundDrawables(drawable, null, null, null);
						}
					} else {
						otherFriends.get(position).isSelected = true;
						finalHolder.checkIcon.setImageResource(R.drawable.icon_selected);

					}
				}
			});
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Tapping a row opens the apply screen only when accountStatus is "0". Any
					// other value shows an unregistered-user toast.
					if(otherFriends.get(position).accountStatus.equals("0")){
						Intent intent = new Intent(getActivity(),ApplyingAddFriendActivity.class);
						intent.putExtra("userId",otherFriends.get(position).userId);
						startActivity(intent);
					}else{
						ShareNotifier.getInstance().showShortToast(getActivity(),"用户还未注册");
					}
				}
			});
			return convertView;
		}

		public class RecommendViewHolder {
			public ImageView avatarView;
			public TextView nameView;
			public LinearLayout stateLayout;
			public TextView refuseButton;
			public TextView agreeButton;
			public ImageView checkIcon;
			public TextView statusView;
		}
	}

	/**
	 * 解析通讯录接口数据
	 */
	private void parseMailListData(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			int status = jsonObject.optInt("responseStatus");
			if (status == 0) {
				JSONObject data = jsonObject.optJSONObject("responseData");
				// optInt returns 0 for a missing count, which hides the matching badge below.
				int friendApplySize = data.optInt("userFriendApplySize");
				int joinClassSize = data.optInt("JoinClassUserSize");
				Gson gson = new Gson();
				// Both lists are replaced wholesale. If either array is missing, optJSONArray
				// returns null, its toString throws, and the catch hides both sections.
				otherFriends = gson.fromJson(data.optJSONArray("OtherFriend").toString(), new TypeToken<ArrayList<Friend>>() {
				}.getType());
				friends = gson.fromJson(data.optJSONArray("userFriendArray").toString(),new TypeToken<ArrayList<Friend>>() {
				}.getType());
				// Badge rule: 0 hides it, 1 to 99 shows the number, and anything above 99 shows
				// "99+" on the wider background. For example, 150 gives "99+" and 42 gives "42".
				if (joinClassSize > 0) {
					joinClassBadge.setVisibility(View.VISIBLE);
					if (joinClassSize > 99) {
						joinClassBadge.setBackgroundResource(R.drawable.icon_unread_num_more);
						joinClassBadge.setText("99+");
					} else {
						joinClassBadge.setBackgroundResource(R.drawable.icon_unread_num);
						joinClassBadge.setText(joinClassSize + "");
					}
				} else {
					joinClassBadge.setVisibility(View.GONE);
				}
				if (friendApplySize > 0) {
					friendApplyBadge.setVisibility(View.VISIBLE);
					if (friendApplySize > 99) {
						friendApplyBadge.setBackgroundResource(R.drawable.icon_unread_num_more);
						friendApplyBadge.setText("99+");
					} else {
						friendApplyBadge.setBackgroundResource(R.drawable.icon_unread_num);
						friendApplyBadge.setText(friendApplySize + "");
					}
				} else {
					friendApplyBadge.setVisibility(View.GONE);
				}
				// The expand row appears only with batch mode off and more than two
				// recommendations, since the collapsed list then hides the rest.
				if (otherFriends != null && otherFriends.size() > 0) {
					recommendAdapter.notifyDataSetChanged();
					recommendLayout.setVisibility(View.VISIBLE);
					if (batchState == 1 && otherFriends.size() > 2) {
						openMoreLayout.setVisibility(View.VISIBLE);
					} else {
						openMoreLayout.setVisibility(View.GONE);
					}
				} else {
					// With no recommendations, the contacts permission prompt is shown only if
					// reading device contacts returns an empty array.
					recommendLayout.setVisibility(View.GONE);
                    if(displayHelper.getContactsJson(activity).length() == 0){
                        contactsPermissionLayout.setVisibility(View.VISIBLE);
                    } else{
                        contactsPermissionLayout.setVisibility(View.GONE);
                    }
				}
				if (friends != null && friends.size() > 0) {
					friendAdapter.notifyDataSetChanged();
					friendListLayout.setVisibility(View.VISIBLE);
					// The cache is rewritten on a background executor: all of this user's contacts
					// are deleted, then the fetched list is inserted, so the cache matches the
					// last server list.
					TaskExecutor.execute(new Runnable() {
						@Override
						public void run() {
							ContactDao dao = new ContactDao(activity);
							dao.deleteAllContacts(userId);
							dao.insertContacts(userId, friends);
						}
					});
				} else {
					friendListLayout.setVisibility(View.GONE);
				}
			} else {
				// A non-zero status hides both lists and leaves the badges unchanged.
				recommendLayout.setVisibility(View.GONE);
				friendListLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			LogUtils.logInfo(getClass(),"获取通信录-异常:" + e.getMessage());
			recommendLayout.setVisibility(View.GONE);
			friendListLayout.setVisibility(View.GONE);
		} finally {
			// The finally block always stops the refresh spinner. Only on the very first load does
			// it also scroll back to the top after 500 ms.
			scrollView.onRefreshComplete();
			if (firstLoad) {
				firstLoad = false;
				try {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollView.getRefreshableView().scrollTo(0, 0);
						}
					}, 500);
				} catch (Exception e1) {
				}
			}
		}
	}

	/**
	 * Used by the delete paths. deleteFriend only ever calls it with true.
	 */
	public interface ResultCallback {

		void onResult(boolean successful);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销广播监听
        try {
            // Unregistering throws if the receiver was never registered. The exception is
            // swallowed and the flag is cleared either way.
            getActivity().unregisterReceiver(mailListReceiver);
        } catch (Exception e) {
        }
        receiverRegistered = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A later onStart after the first registration returns here without registering again.
        if (receiverRegistered) {
            return;
        }
        receiverRegistered = true;
        IntentFilter filter = new IntentFilter();
        // 好友添加成功广播
        filter.addAction("com.jalvitro.action.add_friend");
        // 申请添加好友广播
        filter.addAction("com.jalvitro.action.friend_apply");
        // 确认已授予通讯录权限
        filter.addAction("com.jalvitro.action.contacts_permissions_granted");
        // 刷新通信录列表
        filter.addAction("com.jalvitro.action.refresh_mail_list");
        // From TIRAMISU onward the overload with an export flag is used, and NOT_EXPORTED keeps
        // outside apps from reaching the receiver. Both branches also require the app's broadcast
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mailListReceiver, filter, PermissionConstants.BROADCAST_PERMISSION, null, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mailListReceiver, filter, PermissionConstants.BROADCAST_PERMISSION, null);
        }
    }

    /**
     * 请求添加好友
     * @param ids 逗号分隔的用户ID
     */
    private void sendAddFriendRequest(final String userId, String ids) {
        // The ids list is passed as the second argument of addFriend, together with the version
        // name and a timestamp in seconds.
        FriendRequestSender requestSender = new FriendRequestSender(activity);
        int time = (int) (System.currentTimeMillis() / 1000);
        requestSender.addFriend("", ids, displayHelper.getVersionName(activity), time, new FriendRequestSender.FriendRequestCallback() {
            @Override
            public void onStart() {
                showLoading(activity.getResources().getString(R.string.wait), null);
            }

            @Override
            public void onResponse(String response) {
                LogUtils.logInfo(getClass(), "添加好友: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.optInt("responseStatus");
                    // On success the list is reloaded and the server message is shown through
                    // updateLoading mode 1. On failure the server's error, or a fallback text, is
                    // shown through mode 2.
                    if (status == 0) {
                        refreshContacts();
                        updateLoading(1,ResponseUtil.getResponseMessage(jsonObject));
                    } else {
                        String errorMessage = ResponseUtil.getErrorMessage(jsonObject);
                        if (errorMessage != null) {
                            updateLoading(2, errorMessage);
                        } else {
                            updateLoading(2, getString(R.string.failed_try_again));
                        }
                    }
                } catch (Exception e) {
                    updateLoading(2, getString(R.string.failed_try_again));
                }
            }

            @Override
            public void onFinish() {
                ShareNotifier.getInstance().showShortToast(activity,getResources().getString(R.string.no_network));
            }
        });
    }

    /**
     * 每次显示时刷新班级列表
     */
    @Override
    public void onVisibleAction() {
        // Local only, with no network call: classes are read with type 1, then each class gets the
        // students cached for it.
        ClassDao classDao = new ClassDao(getActivity());
        classes = classDao.listClasses(userId, 1);
        // The list returned by listClasses is used directly, with a size check and no null check.
        if(classes.size()>0){
            for(int i = 0; i < classes.size(); i++){
                StudentDao studentDao = new StudentDao(getActivity());
                classes.get(i).studentInfo = studentDao.getStudentsByClass(userId,classes.get(i).classId);
            }
            classListLayout.setVisibility(View.VISIBLE);
            classAdapter.notifyDataSetChanged();
        } else{
            classListLayout.setVisibility(View.GONE);
        }
        // 是否有好友申请待提示
        boolean showFriendApply = PreferenceHelper.getBoolean(activity, "has_show_friend_apply", true);
        if (!showFriendApply) {
            PreferenceHelper.putBoolean(activity,"has_show_friend_apply", true);
            getActivity().sendBroadcast(new Intent("com.jalvitro.action.handle_friend_apply"),PermissionConstants.BROADCAST_PERMISSION);
        }
        super.onVisibleAction();
    }

    /**
     * 权限回调接口
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        // 通讯录权限通过后上传通讯录
        if (requestCode == 32) {
            try {
                LogUtils.logInfo(getClass(), "当前页面权限通过,隐藏按钮");
                contactsPermissionLayout.setVisibility(View.GONE);
                // Contacts are read and uploaded on a background executor. The upload is skipped
                // when the read returns an empty array.
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        JSONArray jsonArray = new AndroidUtils().getContactsJson(getActivity());
                        if (jsonArray.length() > 0) {
                            AddressBookUploadRequest addressBookUploadRequest = new AddressBookUploadRequest(getActivity());
                            addressBookUploadRequest.requestAddressBookUpload(userId,loginName,new AndroidUtils().getVersionName(getActivity()), (int) (System.currentTimeMillis() / 1000),jsonArray.toString());

                        }
                    }
                });
             } catch (Exception e) {
            }
        }
    }
    /**
     * 请求好友列表
     */
    public void refreshContacts() {
        // The timestamp is in seconds, cast to int. 0 is passed as the third argument to
        // getUserFriend.
        int time = (int) (System.currentTimeMillis() / 1000);
        GetUserFriend request = new GetUserFriend( getActivity());
        request.getUserFriend(userId,loginName, 0, displayHelper.getVersionName(getActivity()), time, new GetUserFriend.GetUserFriendCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onResult(String response) {
                LogUtils.logInfo(getClass(),"获取通信录回调:" + response);
                // Every response, whatever its status, goes to parseMailListData, which also stops
                // the spinner.
                parseMailListData(response);
            }

            @Override
            public void onFinish() {
                ShareNotifier.getInstance().showLongToast(activity,activity.getResources().getString(R.string.no_network));
                // Stops the spinner here too, so a pull always ends even when parseMailListData
                // never runs.
                scrollView.onRefreshComplete();
            }
        });
    }

    /**
     * 删除好友
     * @param userId  用户id
     * @param userType 用户类型
     */
    private void deleteFriend( final String userId, String userType,final ResultCallback callback) {
        // Here userId is the other person's id, or a comma list from batch ignore. It hides the
        // field, so the owner's id is read as MailListFragment.this.userId.
        FriendDeleteRequest request = new FriendDeleteRequest(activity);
        int time = (int) (System.currentTimeMillis() / 1000);
        request.requestFriendDelete(userId, userType, displayHelper.getVersionName(activity), time,new FriendDeleteRequest.ResponseListener() {
            @Override
            public void onStart() {
                showLoading(activity.getResources().getString(R.string.wait), null);
            }

            @Override
            public void onResponse(String response) {
                LogUtils.logInfo(getClass(), "删除好友: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.optInt("responseStatus");
                    if (status == 0) {
                        ContactDao contactDao = new ContactDao(activity);
                        contactDao.deleteContact(MailListFragment.this.userId, userId);
                        updateLoading(1, getString(R.string.successful));
                        // The callback runs only on status 0. Failures and parse errors show a
                        // message, and callers never hear about them.
                        callback.onResult(true);
                    } else {
                        String errorMessage = ResponseUtil.getErrorMessage(jsonObject);
                        if (errorMessage != null) {
                            updateLoading(2, errorMessage);
                        } else {
                            updateLoading(2, getString(R.string.failed_try_again));
                        }
                    }
                } catch (Exception e) {
                    updateLoading(2, getString(R.string.failed_try_again));
                }
            }

            @Override
            public void onFinish() {
                ShareNotifier.getInstance().showShortToast(activity, getResources().getString(R.string.no_network));
            }
        });
    }

    /**
     * 获取班级学生列表
     */
    private void requestClassStudents(final int classId, StudentAdapter studentAdapter, final int position) {
        // Fetches the class home data and builds one Student from each entry of the "commentInfo"
        // array.
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        ClassHomeApi classHomeApi = new ClassHomeApi(getActivity());
        classHomeApi.fetchClassHome(classId,displayHelper.getVersionName(getActivity()), timestamp, new ClassHomeApi.ClassHomeCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.optInt("responseStatus");
                    if (status == 0) {
                        ArrayList<Student> students = new ArrayList<>();
                        JSONObject dataObject = jsonObject.optJSONObject("responseData");
                        JSONArray studentArray = dataObject.optJSONArray("commentInfo");
                        for (int i = 0; i < studentArray.length(); i++) {
                            Student student = new Student();
                            student.classId = classId;
                            student.studentId = studentArray.optJSONObject(i).optInt("studentId");
                            student.studentName = studentArray.optJSONObject(i).optString("studentName");
                            student.parentNumber = studentArray.optJSONObject(i).optString("userPhone");
                            student.studentImg = studentArray.optJSONObject(i).optString("headImgHttp");
                            student.messageQuantity = studentArray.optJSONObject(i).optInt("messageQuantity");
                            // firstName is filled with the pinyin initial of the student's name.
                            student.firstName = displayHelper.getPinyinInitial(student.studentName);
                            student.isReply = studentArray.optJSONObject(i).optInt("isReply");
                            student.lastTime = studentArray.optJSONObject(i).optInt("lastTime");
                            student.noteText = studentArray.optJSONObject(i).optString("noteText");
                            students.add(student);
                        }
                        // Replaces the class's cached students with a delete followed by an add.
                        // The ClassBean at the position captured on click and the row's adapter
                        // are then updated.
                        StudentDao studentDao = new StudentDao(getActivity());
                        studentDao.deleteStudentsByClass(userId, classId);
                        studentDao = new StudentDao(getActivity());
                        studentDao.addStudents(userId, students);
                        classes.get(position).studentInfo = students;
                        studentAdapter.setStudents(students);
                        studentAdapter.notifyDataSetChanged();
                    } else {
                        LogUtils.logInfo(getClass(),ResponseUtil.getErrorMessage(jsonObject));
                    }
                } catch (Exception e) {
                    LogUtils.logInfo(getClass(),"获取班级首页信息-异常：" + e.getMessage());
                }
            }

            @Override
            public void onFinish() {
                ShareNotifier.getInstance().showShortToast(activity,getResources().getString(R.string.no_network));
            }
        });
    }

    /**
     * 加载头像到ImageView中去
     */
    private void loadAvatarIntoView(final String url,final ImageView imageView) {
        // By the time the file arrives, the view may have been rebound to another URL. The tag
        // check drops such stale results.
        imageLoader.loadAvatar(url, new FileDownloader.ImageLoadListener() {
            @Override
            public void onLoaded(String fileName) {
                File file = new File(fileName);
                if (file != null && file.exists()) {
                    if (!url.equals(imageView.getTag())) {
                        // 这个请求已发起,但已过时,忽略这个请求
                        return;
                    }
                    // The file is decoded, scaled to a largePadding square, then rounded with
                    // smallPadding as the radius before it is displayed.
                    Bitmap bitmap = BitmapFactory.decodeFile(fileName);
                    // 压缩
                    bitmap = imageRounder.scaleBitmap(bitmap, largePadding, largePadding);
                    // 圆角
                    bitmap = displayHelper.toRoundBitmap(bitmap, smallPadding);
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * 好友删除弹出框
     * @param classId  要删除的好友id
     * @param thisType  用户类型
     * @param longitude 弹出框x坐标
     * @param latitude 弹出框y坐标
     */
    private void showFriendPopup(final String classId, final String thisType,int longitude,final int latitude,final ResultCallback callback) {
        // The parameter classId carries the user id that FriendAdapter passes in. It goes straight
        // to deleteFriend.
        final PopupWindow popupWindow = new PopupWindow(getActivity());
        View view = View.inflate(getActivity(), R.layout.item_popupwindows_delete, null);
        view.findViewById(R.id.item_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
                deleteFriend(classId,thisType, callback);
            }
        });
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background together with focusable and outside-touchable lets a touch outside the
        // popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setContentView(view);
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,longitude, latitude);

        // update() is skipped only when the SDK level equals N. On every other level it runs after
        // showAtLocation.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
            popupWindow.update();
        }
    }
}
