/*
 * Searches the signed-in user's local classes, groups and contacts each time the search box
 * changes, and shows each set in its own list inside one scroll view. The text watcher fills three
 * shared list fields and the keyword field from the DAOs. refreshLists then adds previews to the
 * class and group entries and sorts them, and the three adapters read those same fields to bind
 * rows, highlighting the keyword in names. Row actions open recording, member, chat or invite
 * screens, and the invite popup hands its WEIXIN option to InviteShareClickListener. initViews
 * must run before any search, because it creates the views, adapters and popup helper that the
 * watcher and the rows use.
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
import android.widget.AdapterView.OnItemClickListener;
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
import com.jalvitro.bean.Text;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 搜索班级
 */
public class SearchClassActivity extends BaseActivity implements OnClickListener {
	private String userId;//登陆的用户Id

	/**
	 * Package-private because InviteShareClickListener reads the app version through it.
	 */
	AndroidUtils uiUtils = new AndroidUtils();
	private TimeUtils timeFormatter = new TimeUtils();
	private ImageCompressor bitmapUtils = new ImageCompressor();
	private FileDownloader imageLoader = new FileDownloader();

	private ViewGroup rootView;
	private TextView emptyView;
	private EditText searchInput;
	private RelativeLayout clearButton;
	private ScrollView classScrollView;
	private ListView classListView;
	private ListView groupListView;
	private ListView chatListView;
	private ClassListAdapter classAdapter;
	private GroupListAdapter groupAdapter;
	private ChatHistoryAdapter chatAdapter;

	/**
	 * Null until the first non-blank search, then replaced as a whole on each later search. Each
	 * adapter's getCount treats null as zero rows.
	 */
	private ArrayList<ClassBean> classes;
	private ArrayList<ClassBean> groups;
	private ArrayList<Friend> friends;

	/**
	 * Holds the raw search text, untrimmed. highlightKeyword matches names against it with
	 * case-sensitive String methods.
	 */
	private String keyword;
	/**
	 * Avatar edge length in pixels (40dp) and the inset passed to the round-bitmap step (4dp).
	 * Both are computed in initViews and are zero before it runs.
	 */
	private int avatarSize;
	private int iconPadding;
	/**
	 * Package-private so InviteShareClickListener can dismiss the popup. It is created in
	 * initViews and reused for every popup.
	 */
	PopupWindowHelper popupHelper;

	@Override
	public void onResumeHook() {
		super.onResumeHook();
		// Paired with onPageEnd in onPauseHook, which passes the same page name. The two strings
		// must match for the start and end to pair up.
		MobclickAgent.onPageStart("SplashScreen");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.rl_delete:
			// Clearing the text fires the watcher, which takes its blank branch and hides the
			// clear button, the empty view and the results.
			searchInput.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	public void initViews() {
		super.initViews();
		// Kept in a field because showInvitePopup anchors the popup to this root view.
		rootView = (ViewGroup) View.inflate(getApplicationContext(), R.layout.activity_search_class, null);
		setContentView(rootView);
		// Defaults to an empty string when no id is stored. The value is passed unchanged to every
		// DAO query and to row bindings.
		userId = PreferenceHelper.getString(getApplicationContext(), "userId", "");
		findViewById(R.id.rl_back).setOnClickListener(this);
		emptyView = (TextView) findViewById(R.id.tv_nothinng);
		searchInput = (EditText) findViewById(R.id.et_search_name);
		clearButton = (RelativeLayout) findViewById(R.id.rl_delete);
		clearButton.setOnClickListener(this);
		classScrollView = (ScrollView) findViewById(R.id.sv_class);
		classListView = (ListView) findViewById(R.id.lv_classes);
		groupListView = (ListView) findViewById(R.id.lv_group);
		chatListView = (ListView) findViewById(R.id.lv_chat_history);
		classAdapter = new ClassListAdapter();
		classListView.setAdapter(classAdapter);
		groupAdapter = new GroupListAdapter();
		groupListView.setAdapter(groupAdapter);
		chatAdapter = new ChatHistoryAdapter();
		chatListView.setAdapter(chatAdapter);
		popupHelper = new PopupWindowHelper(this);
		// Computed once here so that every avatar decode scales to the same size.
		avatarSize = uiUtils.dpToPx(this, 40);
		iconPadding = uiUtils.dpToPx(this, 4);
		// Group rows open the recorder as a group (type 2). Class rows have no item click; they
		// bind their own click targets inside getView.
		groupListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 跳转记录界面
				openRecorder(groups.get(position), 2);
			}
		});
		searchInput.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener() {
			@Override
			public void onBeforeChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void onAfterChanged(Editable s) {
				// Reads from the EditText rather than from s. Both hold the same text once the
				// change is applied.
				keyword = searchInput.getText().toString();
				// Only whitespace counts as blank, yet a non-blank keyword is searched and
				// highlighted untrimmed. The lists are left as they are here; only their container
				// is hidden.
				if (keyword == null || keyword.trim().equals("")) {
					clearButton.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
					classScrollView.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
					// Every keystroke runs three database queries on this thread and replaces all
					// three lists. Classes come from listClasses with 1 and groups with 2.
					classes = new ClassDao(getApplicationContext()).listClasses(userId, 1, keyword);
					groups = new ClassDao(getApplicationContext()).listClasses(userId, 2, keyword);
					friends = new ContactDao(getApplicationContext()).searchContactsByName(userId, keyword);
					// One non-empty list is enough to show the results. Example: no class, two
					// groups and no contact shows the scroll view, and refreshLists then hides the
					// empty class and contact lists.
					if (classes.size() > 0 || groups.size() > 0 || friends.size() > 0) {
						emptyView.setVisibility(View.GONE);
						classScrollView.setVisibility(View.VISIBLE);
						refreshLists();
					} else {
						emptyView.setVisibility(View.VISIBLE);
						classScrollView.setVisibility(View.GONE);
					}
				}
			}
		}));
	}

	/**
	 * 打开录音界面
	 */
	private void openRecorder(ClassBean cla, int type) {
		// Both objId and classId carry the class id, and objType is 1 for classes and groups
		// alike.
		Intent intent1 = new Intent(getApplicationContext(), RecoderClassActivity.class);
		intent1.putExtra("objType", 1);
		intent1.putExtra("objId", cla.classId);
		intent1.putExtra("objName", cla.className);
		intent1.putExtra("classId", cla.classId);
		// Only type 1 adds the class marker and the transcripts extra; every other type is sent as
		// a group.
		if (type == 1) {
			intent1.putExtra("classOrGroup", "class");
			intent1.putExtra("examInfo", cla.transcripts);
		} else {
			intent1.putExtra("classOrGroup", "group");
		}
		startActivity(intent1);
	}

	/**
	 * 打开私信
	 */
	private void openPrivateChat(ClassBean cla) {
		// The whole bean travels as an extra, so the chat screen receives a copy made through the
		// Intent rather than this list entry.
		Intent intent5 = new Intent(getApplicationContext(), PrivateChatListActivity.class);
		intent5.putExtra("cla", cla);
		startActivity(intent5);
	}

	@Override
	public void onPauseHook() {
		super.onPauseHook();
		MobclickAgent.onPageEnd("SplashScreen");
	}

	/**
	 * 加载头像
	 */
	private void loadClassImage(String src, final ImageView classView, final int position) {
		// The callback can fire after the row has been recycled, so onLoaded checks the view's tag
		// before drawing.
		imageLoader.loadAvatar(src, new FileDownloader.ImageLoadListener() {
			@Override
			public void onLoaded(String localPath) {
				File file = new File(localPath);
				// The chat adapter tags each avatar view with its position before loading.
				// Example: if the view was rebound to position 12 before the file for position 3
				// arrived, tag 12 differs from 3 and the bitmap is dropped.
				if (file.exists() && position == (Integer) classView.getTag()) {
					Bitmap avatarBitmap = BitmapFactory.decodeFile(localPath);
					// The image is scaled to avatarSize first, then made round with iconPadding,
					// so the round step always works on a bitmap of the same size.
					avatarBitmap = bitmapUtils.scaleBitmap(avatarBitmap, avatarSize, avatarSize);
					avatarBitmap = uiUtils.toRoundBitmap(avatarBitmap, iconPadding);
					classView.setImageBitmap(avatarBitmap);
				}
			}
		});
	}

	/**
	 * 显示邀请窗口
	 */
	private void showInvitePopup(final int type, final ClassBean cla) {
		// A new popup view is inflated on every call, so its listeners capture this call's type
		// and class.
		final View popupView = View.inflate(getApplicationContext(),
				R.layout.item_pop_invite_parent, null);
		popupView.findViewById(R.id.item_pop_msg).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupHelper.dismiss();
				// Type 1 opens the parent invite screen with classId and classNumber, and type 2
				// opens the teacher invite screen with classId only. Any other type just closes
				// the popup.
				if (type == 1) {
					Intent intent;
					intent = new Intent(getApplicationContext(), InviteParentActivity.class);
					intent.putExtra("classId", cla.classId);
					intent.putExtra("classNumber", cla.classNumber);
					startActivity(intent);
				} else if (type == 2) {
					// 邀请老师
					Intent intent;
					intent = new Intent(getApplicationContext(), InviteTeacherActivity.class);
					intent.putExtra("classId", cla.classId);
					startActivity(intent);
				}
			}
		});
		// The WEIXIN option goes through a server request for a QR image, handled by
		// InviteShareClickListener and ShareQrCallback.
		popupView.findViewById(R.id.item_pop_weixin).setOnClickListener(new InviteShareClickListener(this, type, cla));
		popupView.findViewById(R.id.item_pop_qq).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The QQ option shares a web page at once. Type 2 switches both the title string
				// and the page path to the teacher variants, and every other type keeps the parent
				// defaults. The link always ends with the class number and an empty name
				// parameter.
				String shareTitle = getResources().getString(R.string.im_using_lss1);
				String sharePath = "user/OneNum";
				if (type == 2) {
					shareTitle = getResources().getString(R.string.im_using_lss);
					sharePath = "bjteacher/OneNumTeacher";
				}
				SocialShareHelper shareUtil = new SocialShareHelper(SearchClassActivity.this);
				shareUtil.shareWebPage(shareTitle,
						getResources().getString(R.string.join_my_class), "http://www.school-app.example/bjweb/" + sharePath + "?classNumber=" + cla.classNumber + "&name=", cla.classId, type, SHARE_MEDIA.QQ);
				popupHelper.dismiss();
			}
		});
		popupView.findViewById(R.id.item_pop_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupHelper.dismiss();
			}
		});
		// The helper is reset before each show. Its dismiss listener restores the window alpha to
		// 1f whichever button closed the popup.
		popupHelper.reset();
		popupHelper.showAtLocation(popupView, rootView, new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				uiUtils.setWindowAlpha(SearchClassActivity.this, 1f);
			}
		});
	}

	/**
	 * 高亮显示搜索关键字
	 */
	private void highlightKeyword(String value, TextView textView) {
		// The branches are tried in order: exact match, prefix, suffix, then anywhere in the name.
		// value must be non-null, or equals throws. Every highlighted part gets the highlight
		// color and the rest gets the plain color, all at size 17.
		if (value.equals(keyword)) {
			Text textBlock = new Text();
			textBlock.content = keyword;
			textBlock.color = "#26c972";
			textBlock.size = 17;
			TextSpanHelper spanUtil = new TextSpanHelper();
			spanUtil.appendTexts(textView, true, textBlock);
		} else if (value.startsWith(keyword)) {
			Text textBlock = new Text();
			textBlock.content = keyword;
			textBlock.color = "#26c972";
			textBlock.size = 17;

			Text textBlock2 = new Text();
			textBlock2.content = value.substring(keyword.length(), value.length());
			textBlock2.color = "#000000";
			textBlock2.size = 17;
			TextSpanHelper spanUtil = new TextSpanHelper();
			spanUtil.appendTexts(textView, true, textBlock, textBlock2);
		} else if (value.endsWith(keyword)) {
			Text textBlock = new Text();
			textBlock.content = value.substring(0, value.length() - keyword.length());
			textBlock.color = "#000000";
			textBlock.size = 17;

			Text textBlock2 = new Text();
			textBlock2.content = keyword;
			textBlock2.color = "#26c972";
			textBlock2.size = 17;
			TextSpanHelper spanUtil = new TextSpanHelper();
			spanUtil.appendTexts(textView, true, textBlock, textBlock2);
		} else if (value.contains(keyword)) {
			// 关键字首次出现的位置
			final int index = value.indexOf(keyword);

			// Example: value "Grade 3 Class 3" with keyword "3" has index 6, which gives "Grade ",
			// then "3", then " Class 3". Only the first match is highlighted.
			Text textBlock = new Text();
			textBlock.content = value.substring(0, index);
			textBlock.color = "#000000";
			textBlock.size = 17;

			Text textBlock2 = new Text();
			textBlock2.content = keyword;
			textBlock2.color = "#26c972";
			textBlock2.size = 17;

			Text textBlock3 = new Text();
			textBlock3.content = value.substring(index + keyword.length());
			textBlock3.color = "#000000";
			textBlock3.size = 17;
			TextSpanHelper spanUtil = new TextSpanHelper();
			spanUtil.appendTexts(textView, true, textBlock, textBlock2, textBlock3);
		} else {
			// No match: the whole name is shown in the plain color.
			Text textBlock = new Text();
			textBlock.content = value;
			textBlock.color = "#000000";
			textBlock.size = 17;
			TextSpanHelper spanUtil = new TextSpanHelper();
			spanUtil.appendTexts(textView, true, textBlock);
		}
	}

	/**
	 * 刷新三个操作
	 */
	private void refreshLists() {
		// //////班级操作////////
		if (classes != null && classes.size() > 0) {
			// 组装班级设置
			StudentDao studentDao = new StudentDao(getApplicationContext());
			TeacherDao teacherDao = new TeacherDao(getApplicationContext());
			RecordDao recordDao = new RecordDao(getApplicationContext());
			AudioRelationDao audioRelationDao = new AudioRelationDao(getApplicationContext());
			PicRelationDao picRelationDao = new PicRelationDao(getApplicationContext());
			VideoRelationDao videoRelationDao = new VideoRelationDao(getApplicationContext());
			FileRelationDao fileRelationDao = new FileRelationDao(getApplicationContext());
			// For each class, fills the unread count, the student and teacher counts, and two
			// latest records. These are the fields ClassListAdapter reads when binding a row.
			for (int i = 0; i < classes.size(); i++) {
				classes.get(i).ClassQuantity = studentDao.getUnreadCountInClass(userId, classes.get(i).classId);
				classes.get(i).parentNums = studentDao.countStudentsInClass(userId, classes.get(i).classId);
				classes.get(i).teacherNums = teacherDao.countTeachersInClass(userId, classes.get(i).classId);
				// Latest record queried with the class id in both id slots and 1 as the last
				// argument. It becomes the row's message preview.
				classes.get(i).messageRead = recordDao.queryLatestSentRecord(userId, classes.get(i).classId, classes.get(i).classId, 1);
				// The preview text is chosen in this order: own text, then audio (by id), pictures
				// (by id), video (by noteID), file (by noteID with "1"). Example: empty text with
				// one picture gives the message string plus the pic string. With none of these,
				// noteText is left unchanged. The prefix is written into the record itself, so
				// running this twice on the same list prefixes the text twice.
				if (classes.get(i).messageRead != null) {
					if (classes.get(i).messageRead.noteText != null && !classes.get(i).messageRead.noteText.equals("")) {
						classes.get(i).messageRead.noteText = getResources().getString(R.string.message) + classes.get(i).messageRead.noteText;
					} else if (audioRelationDao.countByNote(classes.get(i).messageRead.id) > 0) {
						classes.get(i).messageRead.noteText = getResources().getString(R.string.message) + getResources().getString(R.string.audio);
					} else if (picRelationDao.countImageRelations(classes.get(i).messageRead.id) > 0) {
						classes.get(i).messageRead.noteText = getResources().getString(R.string.message) + getResources().getString(R.string.pic);
					} else if (videoRelationDao.hasVideos(classes.get(i).messageRead.noteID)) {
						classes.get(i).messageRead.noteText = getResources().getString(R.string.message) + getResources().getString(R.string.video);
					} else if (fileRelationDao.hasFileRelation(classes.get(i).messageRead.noteID, "1")) {
						classes.get(i).messageRead.noteText = getResources().getString(R.string.message) + getResources().getString(R.string.file);
					}
				}
				// Second latest record, queried with 0 and 3. It uses the broadcast prefix in the
				// same priority chain, and its objName gets the send_to prefix only when it is
				// non-empty.
				classes.get(i).messagesRead = recordDao.queryLatestSentRecord(userId, classes.get(i).classId, 0, 3);
				if (classes.get(i).messagesRead != null) {
					if (classes.get(i).messagesRead.noteText != null && !classes.get(i).messagesRead.noteText.equals("")) {
						classes.get(i).messagesRead.noteText = getResources().getString(R.string.broadcast_message) + classes.get(i).messagesRead.noteText;
					} else if (audioRelationDao.countByNote(classes.get(i).messagesRead.id) > 0) {
						classes.get(i).messagesRead.noteText = getResources().getString(R.string.broadcast_message) + getResources().getString(R.string.audio);
					} else if (picRelationDao.countImageRelations(classes.get(i).messagesRead.id) > 0) {
						classes.get(i).messagesRead.noteText = getResources().getString(R.string.broadcast_message) + getResources().getString(R.string.pic);
					} else if (videoRelationDao.hasVideos(classes.get(i).messagesRead.noteID)) {
						classes.get(i).messagesRead.noteText = getResources().getString(R.string.broadcast_message) + getResources().getString(R.string.video);
					} else if (fileRelationDao.hasFileRelation(classes.get(i).messagesRead.noteID, "1")) {
						classes.get(i).messagesRead.noteText = getResources().getString(R.string.broadcast_message) + getResources().getString(R.string.file);
					}
					if (classes.get(i).messagesRead.objName != null && !classes.get(i).messagesRead.objName.equals("")) {
						classes.get(i).messagesRead.objName = getResources().getString(R.string.send_to) + classes.get(i).messagesRead.objName;
					}
				}
			}
			// 排序
			Collections.sort(classes, new ClassComparator(getApplicationContext()));
			// The adapter is notified after sorting, so rows bind in the sorted order.
			classAdapter.notifyDataSetChanged();
			classListView.setVisibility(View.VISIBLE);
		} else {
			classListView.setVisibility(View.GONE);
		}
		/////////小组操作/////////
		if (groups != null && groups.size() > 0) {
			// 组装班级设置
			RecordDao recordDao = new RecordDao(getApplicationContext());
			AudioRelationDao audioRelationDao = new AudioRelationDao(getApplicationContext());
			PicRelationDao picRelationDao = new PicRelationDao(getApplicationContext());
			VideoRelationDao videoRelationDao = new VideoRelationDao(getApplicationContext());
			FileRelationDao fileRelationDao = new FileRelationDao(getApplicationContext());
			// Groups only get a latest-record preview; unread and member counts are not filled for
			// them.
			for (int i = 0; i < groups.size(); i++) {
				groups.get(i).messageRead = recordDao.queryLatestSentRecord(userId, groups.get(i).classId, groups.get(i).classId, 1);
				if (groups.get(i).messageRead != null) {
					if (groups.get(i).messageRead.noteText != null && !groups.get(i).messageRead.noteText.equals("")) {
						groups.get(i).messageRead.noteText = getResources().getString(R.string.message) + groups.get(i).messageRead.noteText;
					} else if (audioRelationDao.countByNote(groups.get(i).messageRead.id) > 0) {
						groups.get(i).messageRead.noteText = getResources().getString(R.string.message) + getResources().getString(R.string.audio);
					} else if (picRelationDao.countImageRelations(groups.get(i).messageRead.id) > 0) {
						groups.get(i).messageRead.noteText = getResources().getString(R.string.message) + getResources().getString(R.string.pic);
					} else if (videoRelationDao.hasVideos(groups.get(i).messageRead.noteID)) {
						groups.get(i).messageRead.noteText = getResources().getString(R.string.message) + getResources().getString(R.string.video);
					} else if (fileRelationDao.hasFileRelation(groups.get(i).messageRead.noteID, "1")) {
						groups.get(i).messageRead.noteText = getResources().getString(R.string.message) + getResources().getString(R.string.file);
					}
				}
			}
			// 排序
			Collections.sort(groups, new ClassComparator(getApplicationContext()));
			groupAdapter.notifyDataSetChanged();
			groupListView.setVisibility(View.VISIBLE);
		} else {
			groupListView.setVisibility(View.GONE);
		}
		////////私信操作
		if (friends != null && friends.size() > 0) {
			// Contacts need no preparation, because ChatHistoryAdapter reads their unread count,
			// time and message directly.
			chatAdapter.notifyDataSetChanged();
			chatListView.setVisibility(View.VISIBLE);
		} else {
			chatListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds class rows from the classes field. Positions index straight into that list, and
	 * getItemId is the position itself.
	 */
	private class ClassListAdapter extends BaseAdapter {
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

		@SuppressLint("DefaultLocale")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ClassViewHolder holder;
			if (convertView == null) {
				// 加载布局文件
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_home_class2, null);
				holder = new ClassViewHolder();

				// 获取对象
				holder.classInfoLayout = (LinearLayout) convertView.findViewById(R.id.ll_home_class_infos);
				holder.classNameView = (TextView) convertView.findViewById(R.id.tv_home_class_name);
				holder.classNumberView = (TextView) convertView.findViewById(R.id.tv_home_class_number);
				holder.membersLayout = (LinearLayout) convertView.findViewById(R.id.ll_home_class_members);
				holder.parentCountView = (TextView) convertView.findViewById(R.id.tv_home_parent_count);
				holder.teacherCountView = (TextView) convertView.findViewById(R.id.tv_home_teacher_count);
				holder.inviteLayout = (LinearLayout) convertView.findViewById(R.id.ll_home_invite);
				holder.inviteParentView = (TextView) convertView.findViewById(R.id.tv_home_inivte_parent);
				holder.inviteTeacherView = (TextView) convertView.findViewById(R.id.tv_home_inivte_teacher);
				holder.sendClassLayout = (RelativeLayout) convertView.findViewById(R.id.rl_home_send_class);
				holder.noticeTimeView = (TextView) convertView.findViewById(R.id.tv_home_notice_time);
				holder.noticeTitleView = (TextView) convertView.findViewById(R.id.tv_home_notice_title);
				holder.noticeReadNumView = (TextView) convertView.findViewById(R.id.tv_home_notice_read_num);
				holder.sendChatLayout = (RelativeLayout) convertView.findViewById(R.id.rl_home_send_chat);
				holder.chatUnreadView = (TextView) convertView.findViewById(R.id.tv_home_chat_unread_flag);
				holder.chatTimeView = (TextView) convertView.findViewById(R.id.tv_home_chat_time);
				holder.chatTitleView = (TextView) convertView.findViewById(R.id.tv_home_chat_title);
				holder.chatReadNumView = (TextView) convertView.findViewById(R.id.tv_home_chat_read_num);
				holder.sendMsgIcon = (ImageView) convertView.findViewById(R.id.iv_home_send_msg);
				holder.sendChatIcon = (ImageView) convertView.findViewById(R.id.iv_home_send_chat);

				// 设置标记
				convertView.setTag(holder);
			} else {
				holder = (ClassViewHolder) convertView.getTag();
			}
			// 内容赋值
			// 班级名称
			highlightKeyword(classes.get(position).className, holder.classNameView);
			// 班级号
			holder.classNumberView.setText(classes.get(position).classNumber.toUpperCase());
			// The copied text is upper-cased the same way as the displayed number, so the
			// clipboard matches what the user sees.
			holder.classNumberView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new AndroidUtils().copyText(getApplicationContext(), classes.get(position).classNumber.toUpperCase());
					ShareNotifier toast = ShareNotifier.getInstance();
					toast.showShortToast(getApplicationContext(), getResources().getString(R.string.has_been_copied));
				}
			});
			// 班级详情人数
			holder.parentCountView.setText(classes.get(position).parentNums + getResources().getString(R.string.P) + ">");
			// Both counts are shown as the number plus the R.string.P suffix; only the parent
			// count gets a trailing ">".
			holder.teacherCountView.setText(classes.get(position).teacherNums + getResources().getString(R.string.P));
			// 点击事件
			holder.classInfoLayout.setOnTouchListener(new AlphaTouchListener());
			// Opens the member screen for the class at this position.
			holder.classInfoLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), ClassMemberActivity.class);
					intent.putExtra("classId", classes.get(position).classId);
					startActivity(intent);
				}
			});
			holder.sendClassLayout.setOnTouchListener(new AlphaTouchListener());
			holder.sendClassLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 跳转记录界面
					openRecorder(classes.get(position), 1);
				}
			});
			holder.sendChatLayout.setOnTouchListener(new AlphaTouchListener());
			holder.sendChatLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openPrivateChat(classes.get(position));
				}
			});
			// 判断是否有最后记录或者有未读信息
			if (classes.get(position).messageRead != null || classes.get(position).messagesRead != null || classes.get(position).ClassQuantity != 0) {
				// 班级名
				holder.classNumberView.setBackgroundResource(R.drawable.bg_corner4_class_number_blue);
				// A class counts as active when it has either latest record or a non-zero unread
				// count. Active rows show member counts and previews, and the rest show the invite
				// buttons.
				holder.classNumberView.setTextColor(Color.parseColor("#4080fb"));
				holder.membersLayout.setVisibility(View.VISIBLE);
				holder.inviteLayout.setVisibility(View.GONE);
				// 消息赋值
				if (classes.get(position).messageRead != null) {
					// 最后记录赋值
					if (classes.get(position).messageRead.noteAddTime > 0) {
						// noteAddTime is in seconds. Multiplying by the long 1000L gives
						// milliseconds without int overflow, which an int product would hit past
						// about 2,147,483 seconds.
						holder.noticeTimeView.setVisibility(View.VISIBLE);
						holder.noticeTimeView.setText(timeFormatter.formatDate(classes.get(position).messageRead.noteAddTime*1000L));
					} else {
						holder.noticeTimeView.setVisibility(View.GONE);
					}
					// A null text falls back to the send prompt, but an empty text (left empty
					// when no attachment matched) is shown as empty.
					if (classes.get(position).messageRead.noteText != null) {
						holder.noticeTitleView.setText(classes.get(position).messageRead.noteText);
					} else {
						holder.noticeTitleView.setText(getResources().getString(R.string.click_send_msg));
					}
					holder.noticeReadNumView.setVisibility(View.VISIBLE);
					// The read line is the read string, a colon, then read over readNum, for
					// example "…: 3/25".
					holder.noticeReadNumView.setText(getResources().getString(R.string.read) + ": " + classes.get(position).messageRead.read + "/" + classes.get(position).messageRead.readNum);
					holder.sendMsgIcon.setVisibility(View.GONE);
				} else {
					holder.noticeTimeView.setVisibility(View.GONE);
					holder.noticeReadNumView.setVisibility(View.GONE);
					holder.noticeTitleView.setText(getResources().getString(R.string.click_send_msg));
					holder.sendMsgIcon.setVisibility(View.VISIBLE);
				}
				// 私信赋值
				if (classes.get(position).messagesRead != null) {
					// The unread badge is capped. Example: 150 shows "99+" on the wider
					// background, 42 shows "42", and 0 hides the badge.
					if (classes.get(position).ClassQuantity > 0) {
						holder.chatUnreadView.setVisibility(View.VISIBLE);
						if (classes.get(position).ClassQuantity > 99) {
							holder.chatUnreadView.setBackgroundResource(R.drawable.icon_unread_num_more);
							holder.chatUnreadView.setText("99+");
						} else {
							holder.chatUnreadView.setBackgroundResource(R.drawable.icon_unread_num);
							holder.chatUnreadView.setText("" + classes.get(position).ClassQuantity);
						}
					} else {
						holder.chatUnreadView.setVisibility(View.GONE);
					}
					if (classes.get(position).messagesRead.noteAddTime > 0) {
						holder.chatTimeView.setVisibility(View.VISIBLE);
						holder.chatTimeView.setText(timeFormatter.formatDate(classes.get(position).messagesRead.noteAddTime*1000L));
					} else {
						holder.chatTimeView.setVisibility(View.GONE);
					}
					if (classes.get(position).messagesRead.noteText != null) {
						holder.chatTitleView.setText(classes.get(position).messagesRead.noteText);
					} else {
						holder.chatTitleView.setText(getResources().getString(R.string.click_send_chat));
					}
					holder.chatReadNumView.setVisibility(View.VISIBLE);
					holder.chatReadNumView.setText(getResources().getString(R.string.read) + ": " + classes.get(position).messagesRead.read + "/" + classes.get(position).messagesRead.readNum);
					holder.sendChatIcon.setVisibility(View.GONE);
				} else {
					// The same badge rule applies when there is no broadcast record, because an
					// unread count alone can make the row active.
					if (classes.get(position).ClassQuantity > 0) {
						holder.chatUnreadView.setVisibility(View.VISIBLE);
						if (classes.get(position).ClassQuantity > 99) {
							holder.chatUnreadView.setBackgroundResource(R.drawable.icon_unread_num_more);
							holder.chatUnreadView.setText("99+");
						} else {
							holder.chatUnreadView.setBackgroundResource(R.drawable.icon_unread_num);
							holder.chatUnreadView.setText("" + classes.get(position).ClassQuantity);
						}
					} else {
						holder.chatUnreadView.setVisibility(View.GONE);
					}
					holder.chatTimeView.setVisibility(View.GONE);
					holder.chatReadNumView.setVisibility(View.GONE);
					holder.chatTitleView.setText(getResources().getString(R.string.click_send_chat));
					holder.sendChatIcon.setVisibility(View.VISIBLE);
				}
			} else {
				// 班级名
				holder.classNumberView.setBackgroundResource(R.drawable.bg_corner4_class_number_green);
				// Invite state: the member counts are hidden and the two invite buttons are shown.
				holder.classNumberView.setTextColor(Color.parseColor("#ff8051"));
				holder.membersLayout.setVisibility(View.GONE);
				holder.inviteLayout.setVisibility(View.VISIBLE);
				// 邀请
				holder.inviteParentView.setOnTouchListener(new AlphaTouchListener());
				// The parent button opens the popup with type 1 and the teacher button with type
				// 2, for the class at this position.
				holder.inviteParentView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 邀请家长+分享
						showInvitePopup(1, classes.get(position));
					}
				});
				holder.inviteTeacherView.setOnTouchListener(new AlphaTouchListener());
				holder.inviteTeacherView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 邀请老师+分享
						showInvitePopup(2, classes.get(position));
					}
				});
				// 消息
				holder.noticeTimeView.setVisibility(View.GONE);
				// Every preview view is reset to its prompt, so a reused row drops the times and
				// counts of an active class.
				holder.noticeReadNumView.setVisibility(View.GONE);
				holder.noticeTitleView.setText(getResources().getString(R.string.click_send_msg));
				holder.sendMsgIcon.setVisibility(View.VISIBLE);
				// 圆点
				holder.chatUnreadView.setVisibility(View.GONE);
				holder.chatTimeView.setVisibility(View.GONE);
				holder.chatReadNumView.setVisibility(View.GONE);
				holder.chatTitleView.setText(getResources().getString(R.string.click_send_chat));
				holder.sendChatIcon.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		private class ClassViewHolder {
			LinearLayout classInfoLayout;
			TextView classNameView;
			TextView classNumberView;
			LinearLayout membersLayout;
			TextView parentCountView;
			TextView teacherCountView;
			LinearLayout inviteLayout;
			TextView inviteParentView;
			TextView inviteTeacherView;
			RelativeLayout sendClassLayout;
			TextView noticeTimeView;
			TextView noticeTitleView;
			TextView noticeReadNumView;
			RelativeLayout sendChatLayout;
			TextView chatUnreadView;
			TextView chatTimeView;
			TextView chatTitleView;
			TextView chatReadNumView;
			ImageView sendMsgIcon;
			ImageView sendChatIcon;
		}
	}

	/**
	 * Binds group rows from the groups field, in the same way as the class adapter. Row clicks are
	 * handled by the item listener set in initViews.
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GroupViewHolder holder;
			if (convertView == null) {
				// 加载布局文件
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_home_group, null);
				holder = new GroupViewHolder();

				// 获取对象
				holder.groupNameView = (TextView) convertView.findViewById(R.id.tv_home_group_name);
				holder.groupNoticeTimeView = (TextView) convertView.findViewById(R.id.tv_home_notice_time);
				holder.groupNoticeTitleView = (TextView) convertView.findViewById(R.id.tv_home_notice_title);
				holder.groupNoticeReadNumView = (TextView) convertView.findViewById(R.id.tv_home_notice_read_num);
				holder.sendGroupMsgIcon = (ImageView) convertView.findViewById(R.id.iv_home_send_group_msg);

				// 设置标记
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			// 内容赋值
			// 班级名称
			highlightKeyword(groups.get(position).className, holder.groupNameView);
			// With no latest record, the time text is emptied rather than hidden, the send-message
			// prompt is shown, and the send icon appears.
			if (groups.get(position).messageRead == null) {
				holder.groupNoticeTimeView.setText("");
				holder.groupNoticeTitleView.setText(getResources().getString(R.string.click_send_group_msg));
				holder.groupNoticeReadNumView.setVisibility(View.GONE);
				holder.sendGroupMsgIcon.setVisibility(View.VISIBLE);
			} else {
				if (groups.get(position).messageRead.noteAddTime > 0) {
					holder.groupNoticeTimeView.setText(timeFormatter.formatDate(groups.get(position).messageRead.noteAddTime*1000L));
				} else {
					holder.groupNoticeTimeView.setText("");
				}
				if (groups.get(position).messageRead.noteText != null) {
					holder.groupNoticeTitleView.setText(groups.get(position).messageRead.noteText);
				} else {
					holder.groupNoticeTitleView.setText(getResources().getString(R.string.click_send_group_msg));
				}
				holder.groupNoticeReadNumView.setVisibility(View.VISIBLE);
				holder.groupNoticeReadNumView.setText(getResources().getString(R.string.read) + ": " + groups.get(position).messageRead.read + "/" + groups.get(position).messageRead.readNum);
				holder.sendGroupMsgIcon.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class GroupViewHolder {
			TextView groupNameView;
			TextView groupNoticeTimeView;
			TextView groupNoticeTitleView;
			TextView groupNoticeReadNumView;
			ImageView sendGroupMsgIcon;
		}
	}

	/**
	 * Binds contact rows from the friends field. Each row opens a private chat with that contact.
	 */
	private class ChatHistoryAdapter extends BaseAdapter {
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
			if (friends != null) {
				return friends.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ChatViewHolder holder;
			if (convertView == null) {
				// 加载布局文件
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_teacher_chat_history, null);
				holder = new ChatViewHolder();

				// 获取对象
				holder.studentHeaderView = (ImageView) convertView.findViewById(R.id.iv_student_header);
				holder.unreadNumView = (TextView) convertView.findViewById(R.id.tv_unread_num);
				holder.studentNameView = (TextView) convertView.findViewById(R.id.tv_student_name);
				holder.chatContentView = (TextView) convertView.findViewById(R.id.tv_chat_content);
				holder.chatTimeView = (TextView) convertView.findViewById(R.id.tv_chat_time);

				// 设置标记
				convertView.setTag(holder);
			} else {
				holder = (ChatViewHolder) convertView.getTag();
			}
			// 内容赋值
			// 学生头像
			holder.studentHeaderView.setTag(position);
			// The default avatar is set before any load, so a reused row never shows the previous
			// contact's image. The position tag is what loadClassImage checks.
			holder.studentHeaderView.setImageResource(R.drawable.icon_teacher_header_default);
			// A download starts only for a non-null entry with a non-empty image path. Otherwise
			// the default image stays.
			if (friends.get(position) != null && friends.get(position).userImg != null && !friends.get(position).userImg.equals("")) {
				loadClassImage(friends.get(position).userImg, holder.studentHeaderView, position);
			}
			// 姓名
			highlightKeyword(friends.get(position).userName, holder.studentNameView);
			// 未读数
			int messageUnreadNumber = friends.get(position).messageUnreadNumber;
			// Same cap as the class badge: counts above 99 show "99+", and zero or negative counts
			// hide the badge.
			if (messageUnreadNumber > 0) {
				holder.unreadNumView.setVisibility(View.VISIBLE);
				if (messageUnreadNumber > 99) {
					holder.unreadNumView.setBackgroundResource(R.drawable.icon_unread_num_more);
					holder.unreadNumView.setText("99+");
				} else {
					holder.unreadNumView.setBackgroundResource(R.drawable.icon_unread_num);
					holder.unreadNumView.setText("" + messageUnreadNumber);
				}
			} else {
				holder.unreadNumView.setVisibility(View.GONE);
			}
			// 时间
			if (friends.get(position).messageTime > 0) {
				// Time is in seconds and is converted to milliseconds in long arithmetic. A time
				// of zero or less leaves the text empty.
				holder.chatTimeView.setText(timeFormatter.formatDate(friends.get(position).messageTime*1000L));
			} else {
				holder.chatTimeView.setText("");
			}
			// 内容
			if (friends.get(position).message != null) {
				holder.chatContentView.setText(friends.get(position).message);
			} else {
				holder.chatContentView.setText("");
			}
			// The listener is set on the whole row and captures this position.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), PrivateChatBetweenTeachersActivity.class);
					// userId must be a decimal integer string, or parseInt throws
					// NumberFormatException when the row is clicked.
					intent.putExtra("tId", Integer.parseInt(friends.get(position).userId));
					intent.putExtra("tName", friends.get(position).userName);
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Holds the five views looked up once per inflated row.
		 */
		public class ChatViewHolder {
			public ImageView studentHeaderView;
			public TextView unreadNumView;
			public TextView studentNameView;
			public TextView chatContentView;
			public TextView chatTimeView;
		}
	}

	/**
	 * Logs this screen under a fixed name each time the base activity reports a page view.
	 */
	@Override
	public void reportPageView(Context context) {
		PageLogApi.logPage(context, "Search class");
	}
}
