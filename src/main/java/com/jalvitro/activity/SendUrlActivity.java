/*
 * Lets the user pick recipients (whole classes, single students, groups and teachers) for
 * forwarding an item, then either sends it through a share API or passes the selection to a
 * compose page. initViews wires the views and listeners, reads the intent extras and loads
 * classes, groups, students and contacts from local DAOs. The adapters and select-all rows toggle
 * flags on those beans and keep selectedItems, an ordered list of encoded tag strings, in step
 * with them, redrawing the name tags after each change. A search box filters students into a
 * separate list whose rows share the same Student objects, and backspace in the empty box removes
 * the last tag. On confirm, the checked flags are turned into id strings, and the type extra
 * chooses between a confirm dialog that calls forwardMessage or forwardChat, and starting a
 * compose activity, while the sending flag blocks repeat sends and back navigation.
 */
package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.bean.Friend;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.PrivateChat;
import com.jalvitro.bean.Record;
import com.jalvitro.bean.Student;
import com.jalvitro.bean.TeacherChat;
import com.jalvitro.bean.VideoFile;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.getdata.ShareMessageApi;
import com.jalvitro.getdata.ShareMessageSender;
import com.jalvitro.messagequeue.MessageQueue;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.FlowTagLayout;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.TextWatcherAdapter;
import com.jalvitro.xwidget.ToastPopup;
import com.umeng.analytics.MobclickAgent;
import app.db.ClassDao;
import app.db.ContactDao;
import app.db.StudentDao;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转发页面：选择转发对象
 *
 */

public class SendUrlActivity extends BaseActivity implements OnClickListener {
	/**
	 * Right-hand title action, labelled OK, which runs the confirm step in onClick.
	 */
	private TextView rightTitleView;

	/**
	 * Shown while the search box is empty and hidden whenever a search is active.
	 */
	private ScrollView mainScrollView;// 主布局

	private LinearLayout searchLayout;

	private TextView lineText;
	private HorizontalScrollView nameScrollView;// 名字块的容器
	/**
	 * Filled by FlowTagLayout.populateNameTagsScroll from selectedItems after every selection
	 * change.
	 */
	private LinearLayout nameContainer;

	/**
	 * Visible only while selectedItems is empty; each selection handler sets it after changing the
	 * list.
	 */
	private ImageView searchIcon;

	private EditText searchEdit;

	private RelativeLayout classSelectLayout;
	private CheckBox classAllCheckBox;
	private ListView classListView;
	/**
	 * Adapter instances are made once and set again when a search is cleared, so their rows are
	 * rebuilt from the current flags.
	 */
	private ClassAdapter classAdapter = new ClassAdapter();
	/**
	 * Classes from listClasses(userId, 1); their checked flags and their students' isSelected
	 * flags are what the confirm step reads.
	 */
	private ArrayList<ClassBean> classes;
	/**
	 * Entries from listClasses(userId, 2); they are chosen only as a whole, never per student.
	 */
	private ArrayList<ClassBean> groups;

	private RelativeLayout groupSelectLayout;
	private CheckBox groupAllCheckBox;
	private ListView groupListView;
	private GroupAdapter groupAdapter = new GroupAdapter();

	private RelativeLayout teacherSelectLayout;
	private CheckBox teacherAllCheckBox;
	private ListView teacherListView;
	private FriendAdapter friendAdapter = new FriendAdapter();
	/**
	 * Contacts for the teacher section; stays null unless a class was loaded on the branch that
	 * fetches them.
	 */
	private ArrayList<Friend> friends;

	private ScrollView searchScrollView;
	/**
	 * Gets a new SearchClassAdapter for each keyword that matches at least one student.
	 */
	private ListView classSearchListView;

	/**
	 * Full-page layer that consumes touches while a forward is in progress.
	 */
	private RelativeLayout layerLayout;

	/**
	 * Ordered selection list, one string per tag. A class or group is classId + "id&name" + name,
	 * a student is classId + "id&id" + studentId + "id&name" + name, and a teacher is "tIdt&id" +
	 * userId + "id&name" + name. The text after "id&name" is shown as the tag and used in the
	 * confirm text, and backspace removes the last entry, so insertion order matters.
	 */
	private ArrayList<String> selectedItems = new ArrayList<String>();
	/**
	 * Shown in place of both lists when a keyword matches no student.
	 */
	private TextView emptyText;

	private String searchKeyword;

	private String userId;
	/**
	 * Set at the start of forwardChat or forwardMessage and cleared only by their callbacks; while
	 * it is true, further sends and back navigation are ignored.
	 */
	private boolean sending = false; // 是否处于发送中

	/**
	 * Kind of item being forwarded. It decides which sections are loaded and what the confirm
	 * button does, and a null value makes the confirm step fail.
	 */
	private String type;
	/**
	 * Id from the "id" extra, passed to ShareMessageSender for url forwards; 0 when the extra is
	 * absent.
	 */
	private int messageId = 0;
	/**
	 * Passed on unchanged to the compose page for the note, information, forward_vote, many_people
	 * and homework types.
	 */
	private Record record;
	/**
	 * Source of the forwarded content when type is "chat".
	 */
	private PrivateChat privateChat;
	/**
	 * Source of the forwarded content for any other type that reaches forwardChat, such as
	 * "teacher_chat".
	 */
	private TeacherChat teacherChat;

	/**
	 * Copies the extras into fields, and a missing extra leaves the default of 0 or null. Any
	 * exception, such as a failed cast, is swallowed, so fields assigned before the failing call
	 * keep their values and the rest keep their defaults.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			try {
				messageId = intent.getIntExtra("id", 0);
				type = intent.getStringExtra("type");
				record = (Record) intent.getSerializableExtra("record");
				privateChat = (PrivateChat) intent.getSerializableExtra("pc");
				teacherChat = (TeacherChat) intent.getSerializableExtra("tc");
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Loads classes and groups for userId, and for types other than homework, information and
	 * forward_vote it also loads each class's students and the contact list. The group and teacher
	 * sections are hidden when their list is null. It must run after the views are found and after
	 * readIntentExtras, because it sets visibility on those views and branches on type.
	 */
	private void loadData() {
		// 查询班级、群组、老师
		ClassDao classDao = new ClassDao(getApplicationContext());
		classes = classDao.listClasses(userId, 1);
		groups = classDao.listClasses(userId, 2);
		if (classes != null) {
			for (int i = 0; i < classes.size(); i++) {
				// These types forward to a compose page that only takes whole classes. Each class
				// gets an empty student list, and the search bar is hidden. Friends are loaded
				// only in the other branch. So for these types, or when there are no classes,
				// friends stays null and the teacher section is hidden.
				if ("homework".equals(type) || "information".equals(type)
						|| "forward_vote".equals(type)) {
					classes.get(i).studentInfo = new ArrayList<Student>();
					searchLayout.setVisibility(View.GONE);
					lineText.setVisibility(View.GONE);
				} else {
					classes.get(i).studentInfo = new StudentDao(
							getApplicationContext()).getStudentsByClass(userId,
							classes.get(i).classId);
					friends = new ContactDao(getApplicationContext())
							.getContacts(userId);
				}
			}
			// Set only after every class has its studentInfo, because ClassAdapter builds each
			// row's nested student list from it.
			classListView.setAdapter(classAdapter);
		}

		// A group list that is non-null but empty keeps its section visible, with no rows.
		if (groups != null) {
			groupListView.setAdapter(groupAdapter);
		} else {
			groupSelectLayout.setVisibility(View.GONE);
		}

		if (friends != null) {
			teacherListView.setAdapter(friendAdapter);
		} else {
			teacherSelectLayout.setVisibility(View.GONE);
		}
	}

	// 发送群聊、私聊消息
	private void forwardChat(final String classIds, final String studentIds,
			final String teacherIds) {
		// Guards against a second tap posting twice before the reply; the flag is cleared in
		// onResponse's finally block or in onError.
		if (!sending) {
			sending = true;
			// Only the first file id and the first mp4 of the source chat are forwarded, while the
			// image and audio lists go as they are.
			ArrayList<ImageFile> imageList;
			ArrayList<AudioFile> audioList;

			VideoFile mp4File = null;

			String infoId = "";
			// These locals shadow the fields: a private chat sends only noteId with messageId 0,
			// and a teacher chat sends the reverse.
			int messageId = 0;
			int noteId = 0;
			String text = "";
			// 音频时长
			JSONObject audioTimes = new JSONObject();
			JSONArray arrAudioTime = new JSONArray();
			try {
				audioTimes.put("audioTime", arrAudioTime);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String fileId = "";
			// Branches on the field type, not on the dialog's argument: "chat" reads privateChat
			// with infoId "3", and any other value, such as "teacher_chat", reads teacherChat with
			// infoId "4".
			if (type.equals("chat")) {
				if (privateChat.noteAnnexList != null) {
					if (privateChat.noteAnnexList.noteFileUrl != null
							&& privateChat.noteAnnexList.noteFileUrl.size() > 0) {
						fileId = privateChat.noteAnnexList.noteFileUrl.get(0).fileId
								+ "";
					}
				}
				if (privateChat.noteAnnexList != null
						&& privateChat.noteAnnexList.mp4list != null
						&& privateChat.noteAnnexList.mp4list.size() > 0) {
					mp4File = privateChat.noteAnnexList.mp4list.get(0);
				}
				// A chat without an annex list sends null for both the image and the audio list.
				imageList = privateChat.noteAnnexList != null ? privateChat.noteAnnexList.msgImgUrl : null;
				audioList = privateChat.noteAnnexList != null ? privateChat.noteAnnexList.noteAudioUrl : null;
				infoId = "3";
				noteId = privateChat.noteId; // 备注表的Id
				text = privateChat.noteText; // 创建备注事内容
			} else {
				if (teacherChat.noteAnnexList != null) {
					if (teacherChat.noteAnnexList.noteFileUrl != null
							&& teacherChat.noteAnnexList.noteFileUrl.size() > 0) {
						fileId = teacherChat.noteAnnexList.noteFileUrl.get(0).fileId
								+ "";
					}
				}

				if (teacherChat.noteAnnexList != null
						&& teacherChat.noteAnnexList.mp4list != null
						&& teacherChat.noteAnnexList.mp4list.size() > 0) {
					mp4File = teacherChat.noteAnnexList.mp4list.get(0);
				}

				imageList = teacherChat.noteAnnexList != null ? teacherChat.noteAnnexList.msgImgUrl : null;
				audioList = teacherChat.noteAnnexList != null ? teacherChat.noteAnnexList.noteAudioUrl : null;
				infoId = "4";
				messageId = teacherChat.messageId; // 某条消息的Id
				text = teacherChat.messageText; // 老师消息文本内容
			}
			final String urltitle = "";
			final String urldescription = "";

			// The time argument is whole seconds, so 12 999 ms becomes 12. Any empty class,
			// student or teacher list arrives here as "0" from the confirm step.
			new ShareMessageApi(getApplicationContext()).putShareMessage(
					classIds, new AndroidUtils()
							.getVersionName(getApplicationContext()), 0,
					infoId, (int) (System.currentTimeMillis() / 1000),
					studentIds, imageList, audioList, mp4File, fileId, "0", 0,
					0, noteId, audioTimes.toString(), text, teacherIds,
					messageId, urltitle, urldescription, "",
					new ShareMessageApi.ShareMessageCallback() {

						@Override
						public void onStart() {
							// Blocks touches on the page while the wait dialog is up, and
							// dismissing that dialog hides the layer again.
							layerLayout.setVisibility(View.VISIBLE);

							// 等待转发的对话框
							showDialog(getString(R.string.forward_wait),
									new ToastPopup.DismissCallback() {

										@Override
										public void dismiss() {
											layerLayout
													.setVisibility(View.GONE);
										}
									});
						}

						@Override
						public void onResponse(String responseInfo) {
							// A responseStatus of 0 counts as success, and because optInt returns
							// 0 for a missing field, a reply without the field counts too. Any
							// parse error shows the generic failure text.
							try {
								JSONObject json = new JSONObject(responseInfo);
								int responseStatus = json
										.optInt("responseStatus");
								if (responseStatus == 0) {
									showDialogMessage(1,
											getString(R.string.forward_success));
									// Closing is delayed by one second so the success message
									// stays on screen first.
									BaseApplication.mainHandler.postDelayed(new Runnable() {

										@Override
										public void run() {
											finish();
										}
									}, 1000);
								} else {
									showDialogMessage(2,
											ResponseUtil.getErrorMessage(json));
								}
							} catch (Exception e) {
								showDialogMessage(2,
										getString(R.string.forward_failed));
							} finally {
								// Cleared in finally so that every reply, parsed or not, allows
								// another attempt.
								sending = false;
							}
						}

						@Override
						public void onError() {
							// Resets the flag and joins the two failure strings with a full-width
							// comma for the toast.
							sending = false;
							ShareNotifier.getInstance().showLongToast(
									getApplicationContext(),
									getResources().getString(
											R.string.send_failed)
											+ "，"
											+ getResources().getString(
													R.string.no_network));
						}
					});
		}
	}

	// 转发url消息
	private void forwardMessage(String classIds, final String studentIds,
			final String teacherIds) {
		// Uses the same guard as forwardChat; here the flag is cleared by onError's finally block
		// or by onComplete.
		if (!sending) {
			sending = true;

			// Sends the url message named by the messageId field, with the id strings built in the
			// confirm step and the time in whole seconds.
			new ShareMessageSender(this).sendShareMessage(classIds,
					new AndroidUtils().getVersionName(this), "1",
					(int) (System.currentTimeMillis() / 1000), studentIds,
					teacherIds, messageId, "0", "0",
					new ShareMessageSender.Callback() {

						@Override
						public void onSuccess() {
							// Shows the blocking layer and the wait dialog, as onStart does in
							// forwardChat.
							layerLayout.setVisibility(View.VISIBLE);

							// 等待转发的对话框
							showDialog(getString(R.string.forward_wait),
									new ToastPopup.DismissCallback() {

										@Override
										public void dismiss() {
											layerLayout
													.setVisibility(View.GONE);
										}
									});

						}

						@Override
						public void onError(String responseInfo) {
							// Receives the reply text. A responseStatus of 0 shows success and
							// closes the page a second later. Otherwise it shows the server's
							// error message, or the generic text when that message is null or
							// empty.
							try {
								JSONObject json = new JSONObject(responseInfo);
								int responseStatus = json
										.optInt("responseStatus");
								if (responseStatus == 0) {
									showDialogMessage(1,
											getString(R.string.forward_success));
									BaseApplication.mainHandler.postDelayed(new Runnable() {

										@Override
										public void run() {
											// Calls onAuditDismissed before finishing, as each
											// exit from a url forward in this page does.
											MessageQueue queue = MessageQueue
													.getInstance();
											queue.onAuditDismissed();
											finish();
										}
									}, 1000);
								} else {
									String message = ResponseUtil.getErrorMessage(json);
									if (message != null && !message.equals("")) {
										showDialogMessage(2, message);
									} else {
										showDialogMessage(2,
												getString(R.string.forward_failed));
									}
								}
							} catch (Exception e) {
								showDialogMessage(2,
										getString(R.string.forward_failed));
								// Parse failures are also reported to the analytics service.
								MobclickAgent.reportError(
										getApplicationContext(), e);
							} finally {
								sending = false;
							}
						}

						@Override
						public void onComplete() {
							// Resets the flag and shows the same network failure toast as
							// forwardChat.
							sending = false;
							ShareNotifier.getInstance().showLongToast(
									getApplicationContext(),
									getResources().getString(
											R.string.send_failed)
											+ "，"
											+ getResources().getString(
													R.string.no_network));
						}
					});
		}
	}

	// 转发确认窗口
	private void showConfirmDialog(final String classIds,
			final String studentIds, final String teacherIds, String info,
			final String type) {
		// Shows the recipient names in info. OK dismisses the dialog and runs forwardMessage for
		// "url" or forwardChat for "chat", and any other value does nothing. This type parameter
		// shadows the field, so "teacher_chat" arrives here as "chat".
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		View view = View.inflate(SendUrlActivity.this,
				R.layout.dialog_send_chat, null);
		TextView text = (TextView) view.findViewById(R.id.tv_dialog_content);
		text.setText(info);
		view.findViewById(R.id.tv_cancle).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
		view.findViewById(R.id.tv_ok).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						if (type.equals("url")) {
							forwardMessage(classIds, studentIds, teacherIds);
						} else if (type.equals("chat")) {
							forwardChat(classIds, studentIds, teacherIds);
						}
					}
				});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// The custom view replaces the window content only after show(), because showing the
		// dialog installs its default content first.
		dialog.getWindow().setContentView(view);
	}

	/**
	 * Starts the analytics page timer under the same name that onPauseHook passes to onPageEnd.
	 */
	@Override
	public void onResumeHook() {
		super.onResumeHook();
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
	}

	/**
	 * Ignored while a send is pending. For url forwards, onAuditDismissed is called before
	 * leaving, as the title back button also does.
	 */
	@Override
	public void onBackPressed() {
		if (sending) {
			return;
		}
		if ("url".equals(type)) {
			MessageQueue queue = MessageQueue.getInstance();
			queue.onAuditDismissed();
		}
		super.onBackPressed();
	}

	/**
	 * Handles the back button, the three select-all rows and the confirm button.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Follows the same rules as onBackPressed, but closes the page with finish.
		case R.id.rl_back:// 返回
			if (sending) {
				return;
			}
			if ("url".equals(type)) {
				MessageQueue queue = MessageQueue.getInstance();
				queue.onAuditDismissed();
			}
			finish();
			break;
		// Toggles every class according to the select-all box's current state. Selecting all also
		// clears each single-student selection, because a checked class hides its student list and
		// is sent as a whole.
		case R.id.rl_select_class:// 选择班级
			if (classAllCheckBox.isChecked()) {
				classAllCheckBox.setChecked(false);
				for (int i = 0; i < classes.size(); i++) {
					classes.get(i).checked = false;
					// 选中的组队列去除
					selectedItems.remove(classes.get(i).classId + "id&name"
							+ classes.get(i).className);
					for (int j = 0; j < classes.get(i).studentInfo.size(); j++) {
						classes.get(i).studentInfo.get(j).isSelected = false;
						// 选中的学生队列去除
						selectedItems.remove(classes.get(i).classId
								+ "id&id"
								+ classes.get(i).studentInfo.get(j).studentId
								+ "id&name"
								+ classes.get(i).studentInfo.get(j).studentName);
					}
				}
			} else {
				classAllCheckBox.setChecked(true);
				for (int i = 0; i < classes.size(); i++) {
					// Each class tag is removed and then added again, so a class that was already
					// selected is not duplicated, but its tag moves to the end of selectedItems.
					classes.get(i).checked = true;
					// 选中的组队列去除
					selectedItems.remove(classes.get(i).classId + "id&name"
							+ classes.get(i).className);
					// 选中的组队列添加
					selectedItems.add(classes.get(i).classId + "id&name"
							+ classes.get(i).className);
					for (int j = 0; j < classes.get(i).studentInfo.size(); j++) {
						classes.get(i).studentInfo.get(j).isSelected = false;
						// 选中的学生队列去除
						selectedItems.remove(classes.get(i).classId
								+ "id&id"
								+ classes.get(i).studentInfo.get(j).studentId
								+ "id&name"
								+ classes.get(i).studentInfo.get(j).studentName);
					}
				}
			}
			// Rebinding the class rows also hides or shows each class's student list from its
			// checked flag.
			classAdapter.notifyDataSetChanged();

			// The tag strip is rebuilt from the whole list after each change.
			FlowTagLayout.populateNameTagsScroll(this, nameScrollView,
					nameContainer, selectedItems);

			// The search icon shows only while nothing is selected.
			if (selectedItems.size() > 0) {
				searchIcon.setVisibility(View.GONE);
			} else {
				searchIcon.setVisibility(View.VISIBLE);
			}
			break;
		// The same toggle as for classes, with no students to clear.
		case R.id.rl_select_group:// 选择组队
			if (groupAllCheckBox.isChecked()) {
				groupAllCheckBox.setChecked(false);
				for (int i = 0; i < groups.size(); i++) {
					groups.get(i).checked = false;
					// 选中的组队列去除
					selectedItems.remove(groups.get(i).classId + "id&name"
							+ groups.get(i).className);
				}
			} else {
				groupAllCheckBox.setChecked(true);
				for (int i = 0; i < groups.size(); i++) {
					groups.get(i).checked = true;
					// 选中的组队列去除
					selectedItems.remove(groups.get(i).classId + "id&name"
							+ groups.get(i).className);
					// 选中的组队列添加
					selectedItems.add(groups.get(i).classId + "id&name"
							+ groups.get(i).className);
				}
			}
			groupAdapter.notifyDataSetChanged();

			FlowTagLayout.populateNameTagsScroll(this, nameScrollView,
					nameContainer, selectedItems);

			if (selectedItems.size() > 0) {
				searchIcon.setVisibility(View.GONE);
			} else {
				searchIcon.setVisibility(View.VISIBLE);
			}
			break;
		// The same toggle for teachers, matched by their "tIdt&id" tag strings.
		case R.id.rl_select_teacher:// 选择老师
			if (teacherAllCheckBox.isChecked()) {
				teacherAllCheckBox.setChecked(false);
				for (int i = 0; i < friends.size(); i++) {
					friends.get(i).isSelected = false;
					// 选中的老师队列去除
					selectedItems.remove("tIdt&id"
							+ friends.get(i).userId + "id&name"
							+ friends.get(i).userName);
				}
			} else {
				teacherAllCheckBox.setChecked(true);
				for (int i = 0; i < friends.size(); i++) {
					friends.get(i).isSelected = true;
					// 选中的老师队列去除
					selectedItems.remove("tIdt&id"
							+ friends.get(i).userId + "id&name"
							+ friends.get(i).userName);
					// 选中的老师队列添加
					selectedItems.add("tIdt&id" + friends.get(i).userId
							+ "id&name" + friends.get(i).userName);
				}
			}
			friendAdapter.notifyDataSetChanged();

			FlowTagLayout.populateNameTagsScroll(this, nameScrollView,
					nameContainer, selectedItems);

			if (selectedItems.size() > 0) {
				searchIcon.setVisibility(View.GONE);
			} else {
				searchIcon.setVisibility(View.VISIBLE);
			}
			break;
		// Turns the checked flags into the id strings the senders take. Example: class 12 checked,
		// class 15 unchecked with students 305 and 306 selected, group 20 checked and teacher 42
		// selected give classIds "12,20,", studentIds "15:305,306,-" and teacherIds "42,".
		case R.id.tv_title_right:// 确定
			if (selectedItems.size() < 1) {
				ShareNotifier.getInstance().showShortToast(
						getApplicationContext(),
						getResources().getString(
								R.string.please_select_other_side));
			} else {
				String classIds = "";
				String studentIds = "";
				String teacherIds = "";
				if (classes != null) {
					for (int i = 0; i < classes.size(); i++) {

						// A checked class is sent as a whole. Otherwise its selected students are
						// collected as classId:ids, and that class is added only when at least one
						// student was selected.
						if (classes.get(i).checked) {
							classIds += classes.get(i).classId + ",";
						} else {
							boolean isAddClass = false;
							String students = classes.get(i).classId + ":";
							for (int j = 0; j < classes.get(i).studentInfo
									.size(); j++) {
								if (classes.get(i).studentInfo.get(j).isSelected) {
									students += classes.get(i).studentInfo
											.get(j).studentId + ",";
									isAddClass = true;
								}
							}
							if (isAddClass) {
								studentIds += students + "-";
							}
						}

					}
				}

				if (groups != null) {
					for (int i = 0; i < groups.size(); i++) {
						if (groups.get(i).checked) {
							classIds += groups.get(i).classId + ",";
						}
					}
				}

				if (friends != null) {
					for (int i = 0; i < friends.size(); i++) {
						if (friends.get(i).isSelected) {
							teacherIds += friends.get(i).userId + ",";
						}
					}
				}

				// Each of the three id strings is sent as "0" when it is empty.
				if (classIds.equals("")) {
					classIds = "0";
				}

				if (studentIds.equals("")) {
					studentIds = "0";
				}

				if (teacherIds.equals("")) {
					teacherIds = "0";
				}

				// Joins the tag names with 、 and cuts the last character to drop the trailing
				// separator; "Class 3" and "Li" give "Class 3、Li". The list is not empty here, so
				// the cut stays in range.
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < selectedItems.size(); i++) {
					// Element 1 of the split is the displayed name after "id&name".
					String name = selectedItems.get(i).split("id&name")[1];
					sb.append(name).append("、");// 分隔符
				}
				final String info = sb.toString().substring(0,
						sb.toString().length() - 1);

				// "url" goes to forwardMessage, and "chat" and "teacher_chat" both go to
				// forwardChat, which tells them apart by the type field. note, information,
				// forward_vote, many_people and homework open a compose page with the selection,
				// and a null type shows a failure toast and closes the page.
				if (type != null) {
					if (type.equals("url")) {
						showConfirmDialog(classIds, studentIds, teacherIds,
								info, "url");
					} else {
						if (type.equals("chat")) {
							showConfirmDialog(classIds, studentIds, teacherIds,
									info, "chat");
						} else if (type.equals("teacher_chat")) {
							showConfirmDialog(classIds, studentIds, teacherIds,
									info, "chat");
						} else {
							// 转发班级信息
							Intent intent = null;
							if (type.equals("note")
									|| type.equals("information")
									|| type.equals("forward_vote")) {
								intent = new Intent(this,
										CreateRecoderActivity.class);
								intent.putExtra("record", record);
							} else if (type.equals("many_people")) {
								intent = new Intent(this,
										CreateManyPeopleRecoderActivity.class);
								intent.putExtra("record", record);
							} else if (type.equals("homework")) {
								intent = new Intent(this,
										CreateHomeworkActivity.class);
								intent.putExtra("record", record);
							}

							// The compose page gets the type, the joined names and the three id
							// strings in the same format that the share APIs take.
							intent.putExtra("what", type);// 页面类型
							intent.putExtra("name", info);// 选中的姓名组合
							intent.putExtra("classIds", classIds);// 选中的班级Id组合
							intent.putExtra("studentIds", studentIds);
							intent.putExtra("teacherIds", teacherIds);
							startActivity(intent);
							// This page closes once the compose page has been started.
							finish();
						}
					}
				} else {
					ShareNotifier.getInstance().showShortToast(
							getApplicationContext(),
							getResources().getString(R.string.forward_failed));
					finish();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onPauseHook() {
		super.onPauseHook();
		// Ends the analytics page that onResumeHook started.
		MobclickAgent.onPageEnd("SplashScreen"); // 统计页面
	}

	/**
	 * Sets the layout, finds and wires the views, and installs the search and backspace listeners,
	 * then reads the extras and loads the data. Those last two calls must stay at the end, because
	 * loadData changes views found here and branches on the type read just before it.
	 */
	@Override
	public void initViews() {
		super.initViews();
		setContentView(R.layout.activity_send_url);
		// Falls back to an empty string when no user id is stored; each DAO query below is keyed
		// by it.
		userId = PreferenceHelper.getString(getApplicationContext(),
				"userId", "");
		findViewById(R.id.rl_back).setOnClickListener(this);

		TextView titleCenterView = (TextView) findViewById(R.id.tv_title_center);
		titleCenterView.setText(getString(R.string.forward_to));

		rightTitleView = (TextView) findViewById(R.id.tv_title_right);
		rightTitleView.setVisibility(View.VISIBLE);
		rightTitleView.setText(getString(R.string.ok));
		rightTitleView.setOnClickListener(this);

		mainScrollView = (ScrollView) findViewById(R.id.sv_layout);// 主布局
		searchLayout = (LinearLayout) findViewById(R.id.ll_et);
		lineText = (TextView) findViewById(R.id.tv_lin);

		nameScrollView = (HorizontalScrollView) findViewById(R.id.hs_name_container);// 名字块
		nameContainer = (LinearLayout) findViewById(R.id.ll_name_container);

		searchIcon = (ImageView) findViewById(R.id.iv_search);// 搜索标志
		searchEdit = (EditText) findViewById(R.id.et_search);// 搜索框

		classSelectLayout = (RelativeLayout) findViewById(R.id.rl_select_class);// 班级布局:选择班级
		classSelectLayout.setOnClickListener(this);
		classAllCheckBox = (CheckBox) findViewById(R.id.cb_check_all_class);
		classListView = (ListView) findViewById(R.id.lv_class_members);

		groupSelectLayout = (RelativeLayout) findViewById(R.id.rl_select_group);// 群组布局:选择组队
		groupSelectLayout.setOnClickListener(this);
		groupAllCheckBox = (CheckBox) findViewById(R.id.cb_check_all_group);
		groupListView = (ListView) findViewById(R.id.lv_group_members);

		teacherSelectLayout = (RelativeLayout) findViewById(R.id.rl_select_teacher);// 老师布局:选择老师
		teacherSelectLayout.setOnClickListener(this);
		teacherAllCheckBox = (CheckBox) findViewById(R.id.cb_check_all_teacher);
		teacherListView = (ListView) findViewById(R.id.lv_teacher_members);

		searchScrollView = (ScrollView) findViewById(R.id.sv_layout_search);// 搜索结果
		classSearchListView = (ListView) findViewById(R.id.lv_class_members_search);

		layerLayout = (RelativeLayout) findViewById(R.id.rl_layer);// 透明层，阻止点击的
		emptyText = (TextView) findViewById(R.id.tv_nothinng);

		// 空的点击事件，用户屏蔽事件穿透
		layerLayout.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes each touch, so views under the layer get none while it
				// is visible.
				return true;
			}
		});

		// 输入框监听
		searchEdit.addTextChangedListener(new TextWatcherAdapter(
				new TextWatcherAdapter.TextChangeListener() {

					@Override
					public void onAfterChanged(Editable s) {
						searchKeyword = searchEdit.getText().toString();

						// Text that is blank after trimming brings back the main lists; otherwise
						// students are filtered against the untrimmed keyword.
						if (!searchKeyword.trim().equals("")) {
							// Builds one result class for each class that has a match. A student
							// matches when its name contains the keyword or its first name equals
							// it ignoring case, so "li" matches first name "Li" even if the full
							// name lacks "li". Groups and teachers are not searched.
							ArrayList<ClassBean> classList = new ArrayList<ClassBean>();
							for (int i = 0; i < classes.size(); i++) {
								ClassBean classBean = new ClassBean();
								classBean.classId = classes.get(i).classId;
								classBean.className = classes.get(i).className;
								classBean.studentInfo = new ArrayList<Student>();

								for (int j = 0; j < classes.get(i).studentInfo
										.size(); j++) {
									if (classes.get(i).studentInfo.get(j).studentName
											.contains(searchKeyword)
											|| classes.get(i).studentInfo
													.get(j).firstName
													.equalsIgnoreCase(searchKeyword)) {
										// The matching Student objects themselves are added, so
										// picking one in the results sets the same isSelected flag
										// that the main list and the confirm step read.
										classBean.studentInfo
												.add(classes.get(i).studentInfo
														.get(j));
									}
								}
								if (classBean.studentInfo.size() > 0) {
									classList.add(classBean);
								}
							}

							// 如果输入的字符串，有有符合条件的结果，则显示结果
							if (classList.size() > 0) {
								emptyText.setVisibility(View.GONE);
								mainScrollView.setVisibility(View.GONE);
								searchScrollView.setVisibility(View.VISIBLE);
								classSearchListView
										.setAdapter(new SearchClassAdapter(
												classList));
							} else {
								searchScrollView.setVisibility(View.GONE);
								mainScrollView.setVisibility(View.GONE);
								emptyText.setVisibility(View.VISIBLE);
							}
						} else {
							// Setting the adapters again rebuilds the rows from the current flags,
							// including selections made in the search results.
							classListView.setAdapter(classAdapter);
							groupListView.setAdapter(groupAdapter);
							teacherListView.setAdapter(friendAdapter);

							searchScrollView.setVisibility(View.GONE);
							emptyText.setVisibility(View.GONE);
							mainScrollView.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void onBeforeChanged(CharSequence s, int start,
							int count, int after) {

					}
				}));

		// 输入框删除键按下事件
		searchEdit.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only when the box is empty and a tag exists. It clears the flag behind the
				// last entry of selectedItems, removes that entry, redraws the tags and consumes
				// the key; in any other case the key passes on, so normal deletion still works.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
					final String keywordTemp = searchEdit.getText().toString();
					if (selectedItems.size() > 0 && keywordTemp.equals("")) {

						// 获取队列中最后一条数据
						String itemsString = selectedItems
								.get(selectedItems.size() - 1).split(
										"id&name")[0];

						if (itemsString.contains("id&id")) {
							// Example: "12id&id305" splits into class 12 and student 305.
							int classIdTemp = Integer.parseInt(itemsString
									.split("id&id")[0]);
							int studentIdTemp = Integer.parseInt(itemsString
									.split("id&id")[1]);

							for (int i = 0; i < classes.size(); i++) {
								if (classes.get(i).classId == classIdTemp) {
									for (int j = 0; j < classes.get(i).studentInfo
											.size(); j++) {
										if (classes.get(i).studentInfo.get(j).studentId == studentIdTemp) {
											classes.get(i).studentInfo.get(j).isSelected = false;
											classAdapter.notifyDataSetChanged();
											break;
										}
									}
									break;
								}
							}

						} else if (itemsString.contains("t&id")) {
							// Example: "tIdt&id42" splits on "t&id" into "tId" and "42". Contact
							// ids are strings, so each one is parsed before the compare.
							int teahcerIdTemp = Integer.parseInt(itemsString
									.split("t&id")[1]);

							for (int i = 0; i < friends.size(); i++) {
								if (Integer.parseInt(friends.get(i).userId) == teahcerIdTemp) {
									friends.get(i).isSelected = false;
									friendAdapter.notifyDataSetChanged();
									break;
								}
							}

						} else {
							// A plain id is looked for among classes first, and groups are scanned
							// only when the loop reaches the last class without a match. Math.max
							// makes the loop run once, reaching the group scan, when there are no
							// classes. Example: with classes 12 and 15 and id 20, both miss and 1
							// >= 1, so groups are searched.
							int classIdTemp = Integer.parseInt(itemsString);

							for (int i = 0; i < Math.max(classes.size(), 1); i++) {
								if (i < classes.size() && classes.get(i).classId == classIdTemp) {
									classes.get(i).checked = false;
									// Any deselection here also clears the matching select-all
									// box.
									if (classAllCheckBox.isChecked()) {
										classAllCheckBox.setChecked(false);
									}
									classAdapter.notifyDataSetChanged();
									break;
								} else {
									if (i >= classes.size() - 1) {
										for (int j = 0; j < groups.size(); j++) {
											if (groups.get(j).classId == classIdTemp) {
												groups.get(j).checked = false;
												if (groupAllCheckBox
														.isChecked()) {
													groupAllCheckBox
															.setChecked(false);
												}
												groupAdapter
														.notifyDataSetChanged();
												break;
											}
										}
									}
								}
							}
						}
						// The tag is removed even when no matching bean was found.
						selectedItems.remove(selectedItems.size() - 1);

						FlowTagLayout.populateNameTagsScroll(
								SendUrlActivity.this, nameScrollView,
								nameContainer, selectedItems);

						if (selectedItems.size() > 0) {
							searchIcon.setVisibility(View.GONE);
						} else {
							searchIcon.setVisibility(View.VISIBLE);
						}

						return true;
					}
				}
				return false;
			}
		});

		readIntentExtras();
		loadData();
	}

		// 班级数据
	public class ClassAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (classes != null) {
				return classes.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (classes.get(position) != null) {
				return classes.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a row and its holder when the list passes one back, then binds the name, the
		 * checkbox and the student list from the bean. A checked class hides its students because
		 * it is sent as a whole. Each call makes a new StudentAdapter from the class's current
		 * studentInfo.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ClassViewHolder holder;
			View view = null;

			if (convertView == null) {// 没有可复用的条目时新建
				view = View.inflate(getApplicationContext(),
						R.layout.item_group1, null);
				holder = new ClassViewHolder();

				holder.nameView = (TextView) view.findViewById(R.id.tv_name);
				holder.checkBox = (CheckBox) view.findViewById(R.id.cb_check);
				holder.memberListView = (ListView) view
						.findViewById(R.id.lv_students);// 班级下的学生队列
				view.setTag(holder);// 贴给这个条目一个holder
			} else {
				view = convertView;
				holder = (ClassViewHolder) view.getTag();
			}

			// 当前checkbox的状态
			holder.nameView.setText(classes.get(position).className);

			if (classes.get(position).checked) {
				holder.checkBox.setChecked(true);// 情况checkbox的状态
				holder.memberListView.setVisibility(View.GONE);
			} else {
				holder.checkBox.setChecked(false);// 情况checkbox的状态
				holder.memberListView.setVisibility(View.VISIBLE);
			}

			final StudentAdapter studentAdapter = new StudentAdapter(
					classes.get(position));
			holder.memberListView.setAdapter(studentAdapter);

			// The listener is replaced on each bind, so a reused row always acts on its current
			// position.
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unchecking shows the student list again with every student cleared, so the
					// class starts with nothing selected.
					if (classes.get(position).checked) {
						classes.get(position).checked = false;
						holder.checkBox.setChecked(false);// 情况checkbox的状态
						holder.memberListView.setVisibility(View.VISIBLE);// 打开班级的列表

						for (int i = 0; i < classes.get(position).studentInfo
								.size(); i++) {
							classes.get(position).studentInfo.get(i).isSelected = false;
							// 选中的学生队列去除
							selectedItems.remove(classes.get(position).classId
									+ "id&id"
									+ classes.get(position).studentInfo.get(i).studentId
									+ "id&name"
									+ classes.get(position).studentInfo.get(i).studentName);
						}

						// Refreshes the nested list so its checkboxes show as cleared.
						studentAdapter.notifyDataSetChanged();

						if (classAllCheckBox.isChecked()) {
							classAllCheckBox.setChecked(false);
						}

						// 选中的组队列去除
						selectedItems.remove(classes.get(position).classId
								+ "id&name" + classes.get(position).className);

						FlowTagLayout.populateNameTagsScroll(
								SendUrlActivity.this, nameScrollView,
								nameContainer, selectedItems);
					} else {// 点击每个班级
						// Checking a class drops the single-student tags of that class and adds
						// one class tag.
						classes.get(position).checked = true;
						holder.checkBox.setChecked(true);// 情况checkbox的状态

						for (int i = 0; i < classes.get(position).studentInfo
								.size(); i++) {
							classes.get(position).studentInfo.get(i).isSelected = false;
							// 选中的学生队列去除
							selectedItems.remove(classes.get(position).classId
									+ "id&id"
									+ classes.get(position).studentInfo.get(i).studentId
									+ "id&name"
									+ classes.get(position).studentInfo.get(i).studentName);
						}

						holder.memberListView.setVisibility(View.GONE);// 收起班级的列表

						// 选中的组队列添加
						selectedItems.add(classes.get(position).classId
								+ "id&name" + classes.get(position).className);

						FlowTagLayout.populateNameTagsScroll(
								SendUrlActivity.this, nameScrollView,
								nameContainer, selectedItems);

						// The select-all box is set only when the walk reaches the last class with
						// all classes checked, and the first unchecked class stops it. Example:
						// flags T, F, T stop at index 1 and leave the box as it was.
						for (int i = 0; i < classes.size(); i++) {
							if (classes.get(i).checked) {
								if (i == classes.size() - 1) {
									classAllCheckBox.setChecked(true);
								}
							} else {
								break;
							}
						}
					}

					if (selectedItems.size() > 0) {
						searchIcon.setVisibility(View.GONE);
					} else {
						searchIcon.setVisibility(View.VISIBLE);
					}
				}
			});

			return view;
		}

		/**
		 * Views found once for each inflated row and kept in its tag.
		 */
		public class ClassViewHolder {
			TextView nameView;
			CheckBox checkBox;
			ListView memberListView;
		}
	}

	// 群组数据
	public class GroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (groups != null) {
				return groups.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (groups.get(position) != null) {
				return groups.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Works like a class row without a nested student list, since a group is chosen only as a
		 * whole.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final GroupViewHolder holder;
			View view = null;

			if (convertView == null) {// 没有可复用的条目时新建
				view = View.inflate(getApplicationContext(),
						R.layout.item_group1, null);
				holder = new GroupViewHolder();

				holder.nameView = (TextView) view.findViewById(R.id.tv_name);
				holder.checkBox = (CheckBox) view.findViewById(R.id.cb_check);
				view.setTag(holder);// 贴给这个条目一个holder
			} else {
				view = convertView;
				holder = (GroupViewHolder) view.getTag();// 获得这个条目的holder
			}
			// 当前checkbox的状态
			holder.nameView.setText(groups.get(position).className);
			if (groups.get(position).checked) {
				holder.checkBox.setChecked(true);// 情况checkbox的状态
			} else {
				holder.checkBox.setChecked(false);// 情况checkbox的状态
			}

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (groups.get(position).checked) {
						groups.get(position).checked = false;
						holder.checkBox.setChecked(false);// 情况checkbox的状态

						if (groupAllCheckBox.isChecked()) {
							groupAllCheckBox.setChecked(false);
						}

						// 选中的组队列去除
						selectedItems.remove(groups.get(position).classId
								+ "id&name" + groups.get(position).className);

						FlowTagLayout.populateNameTagsScroll(
								SendUrlActivity.this, nameScrollView,
								nameContainer, selectedItems);
					} else {// 点击组队
						groups.get(position).checked = true;
						holder.checkBox.setChecked(true);// 情况checkbox的状态

						// 选中的组队列添加
						selectedItems.add(groups.get(position).classId
								+ "id&name" + groups.get(position).className);

						FlowTagLayout.populateNameTagsScroll(
								SendUrlActivity.this, nameScrollView,
								nameContainer, selectedItems);

						// The same last-index walk as for classes sets groupAllCheckBox.
						for (int i = 0; i < groups.size(); i++) {
							if (groups.get(i).checked) {
								if (i == groups.size() - 1) {
									groupAllCheckBox.setChecked(true);
								}
							} else {
								break;
							}
						}
					}

					if (selectedItems.size() > 0) {
						searchIcon.setVisibility(View.GONE);
					} else {
						searchIcon.setVisibility(View.VISIBLE);
					}
				}

			});

			return view;
		}

		public class GroupViewHolder {
			TextView nameView;
			CheckBox checkBox;
		}
	}

	//选择老师列表数据
	public class FriendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (friends != null) {
				return friends.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (friends.get(position) != null) {
				return friends.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds one contact per row with its isSelected flag. Toggling adds or removes its
		 * "tIdt&id" tag and keeps teacherAllCheckBox in step.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final FriendViewHolder holder;
			View view = null;

			if (convertView == null) {// 没有可复用的条目时新建
				view = View
						.inflate(getApplicationContext(), R.layout.item_group2,
								null);
				holder = new FriendViewHolder();

				holder.nameView = (TextView) view.findViewById(R.id.tv_name);
				holder.checkBox = (CheckBox) view.findViewById(R.id.cb_check);
				view.setTag(holder);// 贴给这个条目一个holder
			} else {
				view = convertView;
				holder = (FriendViewHolder) view.getTag();// 获得这个条目的holder
			}
			// 当前checkbox的状态
			holder.nameView.setText(friends.get(position).userName);
			if (friends.get(position).isSelected) {
				holder.checkBox.setChecked(true);// 情况checkbox的状态
			} else {
				holder.checkBox.setChecked(false);// 情况checkbox的状态
			}

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (friends.get(position).isSelected) {
						friends.get(position).isSelected = false;
						holder.checkBox.setChecked(false);

						if (teacherAllCheckBox.isChecked()) {
							teacherAllCheckBox.setChecked(false);
						}

						// 选中的好友队列去除
						selectedItems.remove("tIdt&id"
								+ friends.get(position).userId + "id&name"
								+ friends.get(position).userName);

						FlowTagLayout.populateNameTagsScroll(
								SendUrlActivity.this, nameScrollView,
								nameContainer, selectedItems);
					} else {
						friends.get(position).isSelected = true;
						holder.checkBox.setChecked(true);

						// 已选中的好友队列添加
						selectedItems.add("tIdt&id"
								+ friends.get(position).userId + "id&name"
								+ friends.get(position).userName);

						FlowTagLayout.populateNameTagsScroll(
								SendUrlActivity.this, nameScrollView,
								nameContainer, selectedItems);

						for (int i = 0; i < friends.size(); i++) {
							if (friends.get(i).isSelected) {
								if (i == friends.size() - 1) {
									teacherAllCheckBox.setChecked(true);
								}
							} else {
								break;
							}
						}
					}

					if (selectedItems.size() > 0) {
						searchIcon.setVisibility(View.GONE);
					} else {
						searchIcon.setVisibility(View.VISIBLE);
					}
				}
			});
			return view;
		}

		public class FriendViewHolder {
			TextView nameView;
			CheckBox checkBox;
		}
	}

	/**
	 * Shows one filtered class per row, from a list built by the search watcher.
	 */
	public class SearchClassAdapter extends BaseAdapter {
		ArrayList<ClassBean> classList;

		public SearchClassAdapter(ArrayList<ClassBean> classList) {
			this.classList = classList;
		}

		@Override
		public int getCount() {
			if (classList != null) {
				return classList.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (classList.get(position) != null) {
				return classList.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SearchClassViewHolder holder;
			View view = null;

			if (convertView == null) {// 没有可复用的条目时新建
				view = View.inflate(getApplicationContext(),
						R.layout.item_group1, null);
				holder = new SearchClassViewHolder();

				holder.nameView = (TextView) view.findViewById(R.id.tv_name);
				holder.checkBox = (CheckBox) view.findViewById(R.id.cb_check);
				holder.memberListView = (ListView) view
						.findViewById(R.id.lv_students);// 班级下的学生队列

				view.setTag(holder);// 贴给这个条目一个holder
			} else {
				view = convertView;
				holder = (SearchClassViewHolder) view.getTag();
			}

			// 当前checkbox的状态
			holder.nameView.setText(classList.get(position).className);
			// Hidden because a result row picks students only; whole classes are chosen from the
			// main list.
			holder.checkBox.setVisibility(View.GONE);
			final SearchStudentAdapter studentAdapter = new SearchStudentAdapter(
					classList.get(position));
			holder.memberListView.setAdapter(studentAdapter);

			return view;
		}

		public class SearchClassViewHolder {
			TextView nameView;
			CheckBox checkBox;
			ListView memberListView;
		}
	}

	/**
	 * Lists the matching students of one result class. They are the main list's Student objects,
	 * so toggling here changes the same flags.
	 */
	public class SearchStudentAdapter extends BaseAdapter {
		private ClassBean classBean;

		public SearchStudentAdapter(ClassBean classBean) {
			this.classBean = classBean;
		}

		@Override
		public int getCount() {
			if (classBean != null && classBean.studentInfo != null) {
				return classBean.studentInfo.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (classBean.studentInfo.get(position) != null) {
				return classBean.studentInfo.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final SearchStudentViewHolder holder;
			View view = null;

			if (convertView == null) {// 没有可复用的条目时新建
				view = View
						.inflate(getApplicationContext(), R.layout.item_group2,
								null);
				holder = new SearchStudentViewHolder();

				holder.nameView = (TextView) view.findViewById(R.id.tv_name);
				holder.checkBox = (CheckBox) view.findViewById(R.id.cb_check);
				view.setTag(holder);// 贴给这个条目一个holder
			} else {
				view = convertView;
				holder = (SearchStudentViewHolder) view.getTag();// 获得这个条目的holder
			}

			// 当前checkbox的状态
			holder.nameView.setText(classBean.studentInfo.get(position).studentName);
			if (classBean.studentInfo.get(position).isSelected) {
				holder.checkBox.setChecked(true);// 情况checkbox的状态
			} else {
				holder.checkBox.setChecked(false);// 情况checkbox的状态
			}

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The result class carries the real classId, so these tag strings are the same
					// ones that the main student rows add and remove.
					if (classBean.studentInfo.get(position).isSelected) {
						classBean.studentInfo.get(position).isSelected = false;
						holder.checkBox.setChecked(false);
						// 选中的学生队列去除
						selectedItems.remove(classBean.classId + "id&id"
								+ classBean.studentInfo.get(position).studentId
								+ "id&name"
								+ classBean.studentInfo.get(position).studentName);

						FlowTagLayout.populateNameTagsScroll(
								SendUrlActivity.this, nameScrollView,
								nameContainer, selectedItems);
					} else {
						classBean.studentInfo.get(position).isSelected = true;
						holder.checkBox.setChecked(true);
						// 已选中的学生队列添加
						selectedItems.add(classBean.classId
								+ "id&id"
								+ classBean.studentInfo.get(position).studentId
								+ "id&name"
								+ classBean.studentInfo.get(position).studentName);

						FlowTagLayout.populateNameTagsScroll(
								SendUrlActivity.this, nameScrollView,
								nameContainer, selectedItems);
					}

					if (selectedItems.size() > 0) {
						searchIcon.setVisibility(View.GONE);
					} else {
						searchIcon.setVisibility(View.VISIBLE);
					}

					// Clearing the box fires the watcher with empty text, which closes the results
					// and rebinds the main lists to show the change.
					searchEdit.setText("");
				}
			});

			return view;
		}

		public class SearchStudentViewHolder {
			TextView nameView;
			CheckBox checkBox;
		}
	}

	// 学生数据
	public class StudentAdapter extends BaseAdapter {
		/**
		 * The class whose studentInfo backs these rows; each tag joins its classId with a
		 * studentId.
		 */
		private ClassBean classBean;

		public StudentAdapter(ClassBean classBean) {
			this.classBean = classBean;
		}

		@Override
		public int getCount() {
			if (classBean != null && classBean.studentInfo != null) {
				return classBean.studentInfo.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (classBean.studentInfo.get(position) != null) {
				return classBean.studentInfo.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Selecting a student leaves the class's checked flag unchanged, and the confirm step then
		 * sends that student in studentIds.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final StudentViewHolder holder;
			View view = null;

			if (convertView == null) {// 没有可复用的条目时新建
				view = View
						.inflate(getApplicationContext(), R.layout.item_group2,
								null);
				holder = new StudentViewHolder();

				holder.nameView = (TextView) view.findViewById(R.id.tv_name);
				holder.checkBox = (CheckBox) view.findViewById(R.id.cb_check);
				view.setTag(holder);// 贴给这个条目一个holder
			} else {
				view = convertView;
				holder = (StudentViewHolder) view.getTag();// 获得这个条目的holder
			}

			// 当前checkbox的状态
			holder.nameView.setText(classBean.studentInfo.get(position).studentName);
			if (classBean.studentInfo.get(position).isSelected) {
				holder.checkBox.setChecked(true);// 情况checkbox的状态
			} else {
				holder.checkBox.setChecked(false);// 情况checkbox的状态
			}

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (classBean.studentInfo.get(position).isSelected) {
						classBean.studentInfo.get(position).isSelected = false;
						holder.checkBox.setChecked(false);
						// 选中的学生队列去除
						selectedItems.remove(classBean.classId + "id&id"
								+ classBean.studentInfo.get(position).studentId
								+ "id&name"
								+ classBean.studentInfo.get(position).studentName);

						FlowTagLayout.populateNameTagsScroll(
								SendUrlActivity.this, nameScrollView,
								nameContainer, selectedItems);
					} else {
						classBean.studentInfo.get(position).isSelected = true;
						holder.checkBox.setChecked(true);
						// 已选中的学生队列添加
						selectedItems.add(classBean.classId
								+ "id&id"
								+ classBean.studentInfo.get(position).studentId
								+ "id&name"
								+ classBean.studentInfo.get(position).studentName);

						FlowTagLayout.populateNameTagsScroll(
								SendUrlActivity.this, nameScrollView,
								nameContainer, selectedItems);
					}
					if (selectedItems.size() > 0) {
						searchIcon.setVisibility(View.GONE);
					} else {
						searchIcon.setVisibility(View.VISIBLE);
					}
				}
			});

			return view;
		}

		public class StudentViewHolder {
			TextView nameView;
			CheckBox checkBox;
		}
	}

	@Override
	public void reportPageView(Context context) {
		// Logs this page under a fixed name through PageLogApi.
		PageLogApi.logPage(context, "Forwarding message page");
	}

}
