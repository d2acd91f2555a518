/*
 * Shows a class's history of notes, homework, links, information-collection forms and votes in a
 * pull-to-refresh list, and lets the sender edit, forward, share, revoke or delete each one.
 * initViews builds the helpers and the adapter, reads the class from the intent and calls
 * loadRecords2. That method either fetches a page from the server through loadRecords or reads the
 * same page from the local database, and both paths merge rows into the shared records list and
 * end in refreshHeaderAt, which caps the list at 80 entries and redraws. RecordAdapter picks one
 * of five row layouts from each record's isTask value and wires row buttons to the popup built by
 * appendLabel, to the read and signature status dialogs, and to voice and image grids. Tapping a
 * grid image opens a full-screen pager that zooms in and out around the touched point, and edits
 * come back through onActivityResult with request code 7.
 */
package com.jalvitro.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvitro.R;
import com.jalvitro.bean.ClassBean;
import com.jalvitro.bean.Record;
import com.jalvitro.bean.Vote;
import com.jalvitro.getdata.HistoryRecordFetcher;
import com.jalvitro.util.EmojiList;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.ImageLoaderHelper;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.PullRefreshListView;
import com.jalvitro.utils.RecordNoteTimeComparator;
import com.jalvitro.utils.RecordTimeComparator;
import com.jalvitro.utils.TextTipHelper;
import com.jalvitro.utils.TimeUtils;
import com.jalvitro.utils.ShareNotifier;
import com.umeng.analytics.MobclickAgent;

import app.db.RecordDao;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import android.graphics.drawable.AnimationDrawable;
import android.view.View.OnClickListener;
import android.widget.PopupWindow.OnDismissListener;
import com.jalvitro.network.NetworkUtils;
import com.jalvitro.utils.SocialShareHelper;
import app.db.AudioRelationDao;
import app.db.PicRelationDao;
import app.db.VoteDao;
import app.notice.NoticeMessages;
import java.io.Serializable;
import java.util.Date;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.Student;
import com.jalvitro.getdata.UndoParentMessageSender;
import com.jalvitro.getdata.UndoParentSender;
import com.jalvitro.utils.PreferenceHelper;
import constants.StorageUtil;
import app.db.ReadStatusDao;
import app.db.StudentDao;
import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import com.jalvitro.getdata.NoteDeleter;
import com.jalvitro.utils.BubbleTipUtil;
import com.jalvitro.utils.ZoomImageView;
import java.util.List;
import android.widget.TableLayout;
import com.jalvitro.bean.RecoderReadStatus;
import com.jalvitro.util.ScaleTouchListener;
import com.jalvitro.utils.MyGridView;
import com.jalvitro.utils.PhoneFormatter;
import com.jalvitro.utils.RecordReadDialogHelper;
import com.jalvitro.utils.TableFiller;
import android.media.MediaPlayer;
import android.view.Display;
import android.util.TypedValue;
import androidx.viewpager.widget.PagerAdapter;
import com.jalvitro.utils.VoiceManager;

/**
 * Receives onRefresh and onLoadMore from the PullRefreshListView and the back button's clicks
 * through onClick. A pull-down refresh and a pull-up load never run together: each one disables
 * the other gesture before it fetches, and refreshHeaderAt turns the gesture back on when the
 * fetch ends.
 */
public class RecoderAllActivity extends BaseActivity implements View.OnClickListener, PullRefreshListView.PullRefreshListener{

	private RelativeLayout backLayout;
	/**
	 * Warning text inside contentLayout; the revoke action passes both views to showTip when there
	 * is no network connection.
	 */
	private TextView titleText;
	/**
	 * Empty-list placeholder image. refreshHeaderAt and removeRecordById show it when records is
	 * empty and hide it as soon as at least one record is present.
	 */
	private ImageView backImage;

	/**
	 * Its header and footer loading states are closed by refreshHeaderAt after every load, whether
	 * the rows came from the server or from the local database.
	 */
	private PullRefreshListView listView;
	/**
	 * The spinner and the tip below are only hidden here, by refreshHeaderAt, once any load has
	 * finished.
	 */
	private ProgressBar loadingBar;
	/**
	 * Used only as the anchor view for the no-network tip shown when a revoke is attempted
	 * offline.
	 */
	private RelativeLayout contentLayout;
	private TextView hintView;
	/**
	 * Full-screen overlay shown by showLoadingState with state 1 while a delete or revoke runs.
	 * initViews gives it a touch listener that consumes every event, so the list underneath cannot
	 * be used until state 2 hides it again.
	 */
	private RelativeLayout contentLayout2;

	/**
	 * Filled from the "cla" intent extra by readClassExtra. loadRecords and several row handlers
	 * read classId and className from it without a null check, so the extra must be present before
	 * the first online load.
	 */
	private ClassBean classBean;

	/**
	 * Created in initViews before the first load starts, because refreshHeaderAt calls
	 * notifyDataSetChanged on it at the end of every load path.
	 */
	private RecordAdapter adapter;
	
	private ImageLoaderHelper dataHelper;
	/**
	 * Built with the field; the other helpers below are only created in initViews, so they are
	 * null until initViews has run.
	 */
	private TextTipHelper mediaHelper = new TextTipHelper();
	private TimeUtils dateHelper;
	private PopupWindowHelper dialogHelper;
	private FileDownloader fileHelper;
	private AndroidUtils androidUtils;
	/**
	 * Read from the "userId" preference in initViews, defaulting to an empty string. Every DAO
	 * query and insert in this class is scoped by it.
	 */
	private String currentUser;
	/**
	 * Backing list of RecordAdapter; every adapter position and every popup position indexes
	 * straight into it. Refreshes insert at the front and load-more appends at the back, and
	 * refreshHeaderAt trims it back to at most 80 entries.
	 */
	private LinkedList<Record> records = new LinkedList<Record>();

	/**
	 * Gate for onLoadMore. It becomes false when a load-more returns an empty page, so further
	 * pull-ups just close the footer without a request, and becomes true again when a refresh
	 * trims older rows off the end.
	 */
	private boolean firstLoad = true;
	
	/**
	 * Holds the x coordinate of the last ACTION_DOWN seen by dispatchTouchEvent, and pageWidth
	 * below holds its y coordinate; the copy bubble is placed at that point.
	 */
	int currentPage;
	int pageWidth;
	int cursorOffset;
	/**
	 * Indicator buttons of the full-screen picture pager, one per image. showBigPicture fills it
	 * and the end of the hide animation empties it, so it never keeps buttons from an earlier
	 * picture set.
	 */
	private RadioGroup filterGroup;
	/**
	 * The copy-to-clipboard bubble shown on a long press. At most one exists: a new long press
	 * removes the old one, and touch-scrolling the list removes it too.
	 */
	ImageView bubbleView;
	/**
	 * Raw screen x of the last touch on a grid image, and lastTab below holds the raw y. Both are
	 * used as the pivot of the zoom-in and zoom-out animations and to build replacement pager
	 * pages.
	 */
	private int currentPage2;

	private int lastTab;

	/**
	 * Emoji lookup passed to PhoneFormatter.buildEmojiText whenever a row's note text is bound.
	 */
	Map<String, Integer> faceMap = new EmojiList().getEmojiMap();
	
	/**
	 * Full-size URL of the picture currently shown in the pager. The save popup downloads from it
	 * when the bitmap cannot be written to the gallery.
	 */
	private String currentBigUrl = "";
	/**
	 * True from showBigPicture until hideBigPicture starts. The back button and the single-tap
	 * handler on a picture check it so a second tap does not start another zoom-out.
	 */
	private boolean bigPicShowing = false;
	private ViewPager bigPicPager;
	private ImagePagerAdapter pagerAdapter;
	private View bigPicLayout;
	/**
	 * Root view inflated in initViews; the copy bubble is added to and removed from it directly.
	 */
	private ViewGroup container;

	//编辑作业/记录
	private void editRecord(final int position) {
		// Chooses the editor from isTask first, then from objType. isTask 1 opens the homework
		// editor with "update", isTask 5 the record editor with "modify_gather_information",
		// isTask 4 the record editor with "modify_vote", and any other value opens the many-people
		// editor when objType is 3 or the record editor otherwise, both with "update". So a record
		// with isTask 4 and objType 3 gets the vote editor, because isTask is tested first.
		Intent intent = null;
		if (records.get(position).isTask == 1) {
			intent = new Intent(RecoderAllActivity.this, CreateHomeworkActivity.class);
			intent.putExtra("what", "update");
		} else if (records.get(position).isTask == 5) {
			intent = new Intent(RecoderAllActivity.this, CreateRecoderActivity.class);
			intent.putExtra("what", "modify_gather_information");
		} else if (records.get(position).isTask == 4) {
			intent = new Intent(RecoderAllActivity.this, CreateRecoderActivity.class);
			intent.putExtra("what", "modify_vote");
		} else {
			if(records.get(position).objType == 3) {
				intent = new Intent(RecoderAllActivity.this, CreateManyPeopleRecoderActivity.class);
			} else {
				intent = new Intent(RecoderAllActivity.this, CreateRecoderActivity.class);
			}
			intent.putExtra("what", "update");
		}
		// The editor receives the whole serialized Record. Request code 7 is the one
		// onActivityResult matches, and there the result code is read as the local record id.
		intent.putExtra("record", records.get(position));
		startActivityForResult(intent, 7);
	}
	
	//读取班级信息
	private void readClassExtra() {
		// getSerializableExtra returns null when the extra is absent; any exception during the
		// read is swallowed too, so in both cases classBean stays null rather than the activity
		// failing here.
		try {
			classBean = (ClassBean) getIntent().getSerializableExtra("cla");
		} catch (Exception e) {

		}
	}

	// direction: 0 取较新的记录并插到前面，1 取较早的记录并追加到后面
	private void loadRecords(int boundary, final int direction) {
		// Current time in whole seconds, the same unit as noteAddTime. It is sent along with the
		// boundary, which is the noteAddTime of the first or last listed record, or 0 on the first
		// load.
		int now = (int) (System.currentTimeMillis() / 1000L);
		// The server response text arrives in onError and all parsing is done there; onSuccess is
		// empty and onFinish handles the no-network case.
		new HistoryRecordFetcher(getApplicationContext()).fetch(classBean.classId, now, boundary, direction,
				androidUtils.getVersionName(getApplicationContext()), new HistoryRecordFetcher.HistoryRecordCallback() {
			@Override
			public void onSuccess() {

			}

			// A responseStatus of 0 marks success. Any other status, an empty page or a parse
			// failure leaves records untouched and sets result, which decides the toast in the
			// finally block.
			@Override
			public void onError(String jsonString) {
				String result = "";
				try {
					JSONObject dataObject = new JSONObject(jsonString);
					// The status is compared as text, so a missing responseStatus, which optInt
					// reads as 0, also counts as success.
					String status = dataObject.optInt("responseStatus") + "";
					if (status.equals("0")) { //成功
						JSONArray array = dataObject.optJSONArray("responseData");
						// Gson turns the responseData array into Record objects. A missing array
						// makes toString throw, which ends in the exception branch below.
						ArrayList<Record> data = new Gson().fromJson(
								array.toString(), new TypeToken<ArrayList<Record>>() {
								}.getType());
						if (data != null && data.size() > 0) {
							// Direction 0 sorts with RecordTimeComparator and direction 1 with
							// RecordNoteTimeComparator. Because direction 0 adds each item with
							// addFirst, the sorted batch ends up reversed at the head of the list:
							// a sorted batch A, B, C gives C, B, A followed by the existing rows,
							// while direction 1 appends A, B, C at the tail.
							if (direction == 0)
								Collections.sort(data, new RecordTimeComparator());
							else if (direction == 1)
								Collections.sort(data, new RecordNoteTimeComparator());
							for (int x = 0; x < data.size(); x++) {
								Record recoder = data.get(x);
								// 判断类型
								if(recoder.objType == 3) {
									// Many-people records (objType 3) get objId 0 and a recipient
									// name made by joining studentInfo names with commas, so
									// students X and Y give "X,Y". Class records (objType 1) take
									// the class id and name. These values must be set before the
									// lookup below, because objId is part of the key used to find
									// the local row.
									recoder.objId = 0;
									// 拼接名字
									StringBuilder studentNames = new StringBuilder();
									if(recoder.studentInfo != null) {
										for (int y = 0; y < recoder.studentInfo.size(); y++) {
											studentNames.append(recoder.studentInfo.get(y).studentName);
											if (y < recoder.studentInfo.size() - 1) {
												studentNames.append(",");
											}
										}
									}
									recoder.objName = studentNames.toString();
								} else if(recoder.objType == 1) {
									// Class-wide records use the class id as their target id and
									// the class name from the intent extra as their display name.
									recoder.objId = recoder.classId;
									recoder.objName = classBean.className;
								}
								// 判断记录是否存在
								if (new RecordDao(getApplicationContext())
										.hasRecord(currentUser, recoder.objId,
												recoder.noteID, recoder.objType)) { // 存在
									// For a record already stored locally, its local id is copied
									// onto the server object so later lookups by id, such as
									// onActivityResult, find it. Only the read count, read flag
									// and signature count are then rewritten in the local table;
									// the rest of the stored row is left as it was.
									recoder.id = new RecordDao(getApplicationContext()).queryLocalId(recoder.noteID, recoder.objId,
											recoder.objType);
									// 更新本地表
									ContentValues cv = new ContentValues();
									cv.put("read_num", data.get(x).readNum);
									cv.put("read", data.get(x).read);
									cv.put("sign_num", data.get(x).signatureNum);
									new RecordDao(getApplicationContext())
											.updateRecordByNote(data.get(x).noteID,
													recoder.objId, data.get(x).objType, cv);
									// The refreshed object, not the stored one, goes into the
									// list; its image, audio and vote lists are the ones parsed
									// from the server response.
									if (direction == 0) {
										records.addFirst(recoder);
									} else if (direction == 1) {
										records.add(recoder);
									}
								} else { //不存在
									// A new record is written with its images, audio and votes by
									// saveRecord, and the returned Record, which carries the new
									// local id, is what goes into the list.
									Record record = saveRecord(recoder);
									if (direction == 0)
										records.addFirst(record);
									else if (direction == 1)
										records.add(record);
								}
							}
						} else {
							// An empty page: for load-more this stops further pull-up requests by
							// clearing firstLoad. The return still runs the finally block, so the
							// header or footer is closed and the "no more" or "this is new" toast
							// can appear.
							if (direction == 1)
								firstLoad = false;
							result = "未获取到记录";

							return;
						}
					} else {
						// A non-zero status keeps the server's error text only to make result
						// non-empty; the toast shown below is one of the two fixed messages, not
						// that text.
						result = ResponseUtil.getErrorMessage(dataObject);
					}
				} catch (Exception e) {
					// Parse failures are logged and reported, and like other failures they only
					// show a toast when the list already has rows.
					result = "json解析异常";
					String error = e.getMessage();
					LogUtils.logInfo(RecoderAllActivity.class, "获取学生记录-异常：" + error);
					MobclickAgent.reportError(getApplicationContext(), e);
				} finally {
					// A toast appears only when something failed or came back empty and the list
					// is not empty. For load-more it says there is no more and for refresh that
					// the list is current; an empty first load shows no toast, and the placeholder
					// image appears instead.
					if (!result.equals("")) {
						if (records != null && records.size() > 0) {
							if(direction == 1)
								ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.no_more_msg));
							else {
								ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.this_is_new));
							}
						}
					}
					// Runs on every outcome of the response so the pull header or load footer is
					// always closed and the 80-row cap is applied.
					refreshHeaderAt(direction);
				}
			}

			@Override
			public void onFinish() {
				// No response reached the app: the header or footer is closed with records
				// unchanged and a no-network toast is shown.
				refreshHeaderAt(direction);

				ShareNotifier.getInstance().showLongToast(RecoderAllActivity.this,
						getResources().getString(R.string.no_network));
			}
		});
	}

	// 按票数比例画出每个投票选项，点击进入投票详情
	private void showVoteResults(Activity activity, final int noteId, ArrayList<Vote> votes, LinearLayout layout, int totalVotes) {
		// Nothing is drawn when votes is null or the total is 0; the 0 check keeps the bar width
		// below from dividing by zero. When skipped, the container keeps whatever bars a recycled
		// row left in it.
		if (votes != null && totalVotes != 0) {
			// The container belongs to a recycled list row, so old bars are removed before new
			// ones are added; without this the bars of earlier records would pile up.
			layout.removeAllViews();
			for (int i = 0; i < votes.size(); i++) {
				// Each option is a 49dp tall row with a 7dp gap below it.
				ViewGroup.MarginLayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, androidUtils.dpToPx(activity, 49.0F));
				itemParams.setMargins(0, 0, 0, androidUtils.dpToPx(activity, 7.0F));
				RelativeLayout itemLayout = new RelativeLayout(activity);
				itemLayout.setLayoutParams(itemParams);
				itemLayout.setBackgroundColor(Color.parseColor("#fbfbfb"));
				View barView = new TextView(activity);
				// Bar width is voteNum times screen width divided by totalVotes, in integer pixels
				// with the multiplication done first. With 3 votes, a total of 12 and a 1080 px
				// screen the bar is 3 * 1080 / 12 = 270 px. The adapter passes the record's
				// readNum as totalVotes, so bars are scaled against that count rather than against
				// the sum of votes.
				barView.setLayoutParams(new LinearLayout.LayoutParams(votes.get(i).voteNum * androidUtils.getScreenWidth(activity) / totalVotes, ViewGroup.LayoutParams.MATCH_PARENT));
				barView.setBackgroundColor(Color.parseColor("#e3fbee"));
				ViewGroup.MarginLayoutParams infoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// 30dp on the left and 85dp on the right leave room for the vote count and arrow
				// pinned to the right edge.
				infoParams.setMargins(androidUtils.dpToPx(activity, 30.0F), 0, androidUtils.dpToPx(activity, 85.0F), 0);
				TextView infoView = new TextView(activity);
				infoView.setLayoutParams(infoParams);
				infoView.setGravity(Gravity.CENTER_VERTICAL);
				infoView.setSingleLine();
				infoView.setEllipsize(TextUtils.TruncateAt.END);
				infoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17.0F);
				infoView.setTextColor(Color.parseColor("#838383"));
				infoView.setText(votes.get(i).voteInfo);
				RelativeLayout.LayoutParams countParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				countParams.setMargins(0, 0, androidUtils.dpToPx(activity, 18.0F), 0);
				countParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				TextView countView = new TextView(activity);
				countView.setLayoutParams(countParams);
				countView.setGravity(Gravity.CENTER_VERTICAL);
				countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
				countView.setTextColor(Color.parseColor("#838383"));
				countView.setText(votes.get(i).voteNum + getResources().getString(R.string.ticket));
				Drawable arrow = getResources().getDrawable(R.drawable.class_home_into_the_arrow);
				arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
				countView.setCompoundDrawables(null, null, arrow, null);
				countView.setCompoundDrawablePadding(androidUtils.dpToPx(activity, 15.0F));
				itemLayout.addView(barView);
				itemLayout.addView(infoView);
				itemLayout.addView(countView);
				// Copied into final locals so each row's click listener keeps its own option id
				// and name.
				final int voteId = votes.get(i).voteId;
				final String voteName = votes.get(i).voteInfo;
				itemLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the voters of one option, identified by vote id and note id, with
						// the option text as its title.
						Intent intent = new Intent(RecoderAllActivity.this, VoteDetailActivity.class);
						intent.putExtra("voteid", voteId);
						intent.putExtra("noteid", noteId);
						intent.putExtra("votename", voteName);
						RecoderAllActivity.this.startActivity(intent);
					}
				});
				layout.addView(itemLayout);
			}
		}
	}
	
	/**
	 * 显示记录的操作弹出框
	 */
	private void appendLabel(final int position,final String type) {
		// Builds a fresh popup of actions for the record at position in records. The position is
		// captured when the popup opens and read again when a button is tapped. The type string
		// only decides what the forward button puts into its intent.
		View view = View.inflate(getApplicationContext(),
				R.layout.item_popupwindows1, null);
		TextView share=(TextView) view.findViewById(R.id.item_share);
		TextView froward=(TextView) view.findViewById(R.id.item_forward);
		TextView revoke=(TextView) view.findViewById(R.id.item_revoke);
		TextView reply=(TextView) view.findViewById(R.id.item_update);
		// A timed record that has not been sent yet (isTime 1 and timingType 0) can never be
		// revoked. Collection forms (isTask 5) and votes (isTask 4) also get a share button; edit
		// and forward stay available.
		if(records.get(position).isTime==1&&records.get(position).timingType==0){
			revoke.setVisibility(View.GONE);
			if(records.get(position).isTask==5){
			share.setVisibility(View.VISIBLE);
			share.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getDialogHelper(RecoderAllActivity.this).dismiss();
					SocialShareHelper socialShareHelper = new SocialShareHelper(RecoderAllActivity.this);
					// Share titles are built from the note text; the share itself is keyed by the
					// current user, the class id and the note id.
					String shareTitle = NoticeMessages.collectionResultTitle(RecoderAllActivity.this, getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteText);
					socialShareHelper.shareStudentInformation(getCurrentUser(RecoderAllActivity.this), classBean.classId, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, shareTitle);
				}
			});
			}else if(records.get(position).isTask==4){
				share.setVisibility(View.VISIBLE);
				share.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						getDialogHelper(RecoderAllActivity.this).dismiss();
						SocialShareHelper socialShareHelper = new SocialShareHelper(RecoderAllActivity.this);
						String shareTitle = NoticeMessages.voteResultTitle(RecoderAllActivity.this, getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteText);
						socialShareHelper.shareVoteResult(getCurrentUser(RecoderAllActivity.this), classBean.classId, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, shareTitle);
					}
				});
			}
		// Edit goes straight to the editor unless someone has already signed (signatureNum above
		// 0). In that case a warning is shown through showDeleteDialog, and confirming that dialog
		// deletes the record rather than opening the editor.
		reply.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String titleString=getResources().getString(R.string.reply);
				Boolean is_true=true;
				if(((Record) getRecords(RecoderAllActivity.this).get(position)).signatureNum>0){
					is_true=false;
					titleString=getResources().getString(R.string.sign);
				}else{
					is_true=true;
				}
				if(is_true){
				accessEditRecord(RecoderAllActivity.this, position);
				}else{
					accessShowDeleteDialog(RecoderAllActivity.this, (Record) getRecords(RecoderAllActivity.this).get(position), NoticeMessages.parentAlreadyJoinedWarning(getApplicationContext(),titleString));
				}
				// 取消弹出框
				getDialogHelper(RecoderAllActivity.this).dismiss();
			}
		});
		// Link items ("url") forward only their urlId under "id". The five other known types
		// forward the whole Record under "record", and any other type string sends only "type".
		froward.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// 取消弹出框
				getDialogHelper(RecoderAllActivity.this).dismiss();
				// 跳转至发送通知控件
				Intent intent = new Intent(getApplicationContext(),
						SendUrlActivity.class);
				intent.putExtra("type", type);
				if (type.equals("url")) {
					intent.putExtra("id", ((Record) getRecords(RecoderAllActivity.this).get(position)).urlId);
				} else if (type.equals("note")) {
					intent.putExtra("record", (Serializable) getRecords(RecoderAllActivity.this).get(position));
				} else if (type.equals("many_people")) {
					intent.putExtra("record", (Serializable) getRecords(RecoderAllActivity.this).get(position));
				} else if (type.equals("homework")) {
					intent.putExtra("record", (Serializable) getRecords(RecoderAllActivity.this).get(position));
				} else if (type.equals("information")) {
					intent.putExtra("record", (Serializable) getRecords(RecoderAllActivity.this).get(position));
				} else if (type.equals("forward_vote")) {
					intent.putExtra("record", (Serializable) getRecords(RecoderAllActivity.this).get(position));
				}
				startActivity(intent);
			}
		});
		}else{//非定时
			// A revoked record (hasSendParent 0) cannot be forwarded or revoked again. Link items
			// (isTask 2) also lose the edit button; every other type can still be edited, with the
			// same signed-record warning as above.
			if(records.get(position).hasSendParent==0){
				froward.setVisibility(View.GONE);
				revoke.setVisibility(View.GONE);
				if(records.get(position).isTask==2){
					reply.setVisibility(View.GONE);
				}else{
					reply.setVisibility(View.VISIBLE);
					reply.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String titleString=getResources().getString(R.string.reply);
							Boolean is_true=true;
							if(((Record) getRecords(RecoderAllActivity.this).get(position)).signatureNum>0){
								is_true=false;
								titleString=getResources().getString(R.string.sign);
							}
							if(is_true){
								accessEditRecord(RecoderAllActivity.this, position);
							}else{
								accessShowDeleteDialog(RecoderAllActivity.this, (Record) getRecords(RecoderAllActivity.this).get(position), NoticeMessages.parentAlreadyJoinedWarning(getApplicationContext(),titleString));
							}
							// 取消弹出框
							getDialogHelper(RecoderAllActivity.this).dismiss();
						}
					});
				}
			}else{
				// A sent record can be forwarded and revoked but not edited; collection forms and
				// votes also get a share button.
				froward.setVisibility(View.VISIBLE);
				revoke.setVisibility(View.VISIBLE);
				reply.setVisibility(View.GONE);
				if(records.get(position).isTask==5){
				share.setVisibility(View.VISIBLE);
				share.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						getDialogHelper(RecoderAllActivity.this).dismiss();
						SocialShareHelper socialShareHelper = new SocialShareHelper(RecoderAllActivity.this);
						String shareTitle = NoticeMessages.collectionResultTitle(RecoderAllActivity.this, getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteText);
						socialShareHelper.shareStudentInformation(getCurrentUser(RecoderAllActivity.this), classBean.classId, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, shareTitle);
					}
				});
				}else if(records.get(position).isTask==4){
					share.setVisibility(View.VISIBLE);
					share.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							getDialogHelper(RecoderAllActivity.this).dismiss();
							SocialShareHelper socialShareHelper = new SocialShareHelper(RecoderAllActivity.this);
							String shareTitle = NoticeMessages.voteResultTitle(RecoderAllActivity.this, getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteText);
							socialShareHelper.shareVoteResult(getCurrentUser(RecoderAllActivity.this), classBean.classId, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, shareTitle);
						}
					});
				}
				froward.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 取消弹出框
						getDialogHelper(RecoderAllActivity.this).dismiss();
						// 跳转至发送通知控件
						Intent intent = new Intent(getApplicationContext(),
								SendUrlActivity.class);
						intent.putExtra("type", type);
						if (type.equals("url")) {
							intent.putExtra("id", ((Record) getRecords(RecoderAllActivity.this).get(position)).urlId);
						} else if (type.equals("note")) {
							intent.putExtra("record", (Serializable) getRecords(RecoderAllActivity.this).get(position));
						} else if (type.equals("many_people")) {
							intent.putExtra("record", (Serializable) getRecords(RecoderAllActivity.this).get(position));
						} else if (type.equals("homework")) {
							intent.putExtra("record", (Serializable) getRecords(RecoderAllActivity.this).get(position));
						} else if (type.equals("information")) {
							intent.putExtra("record", (Serializable) getRecords(RecoderAllActivity.this).get(position));
						} else if (type.equals("forward_vote")) {
							intent.putExtra("record", (Serializable) getRecords(RecoderAllActivity.this).get(position));
						}
						startActivity(intent);
					}
				});
				// 点击事件处理
				revoke.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 处理撤回
						Boolean isNetwork = NetworkUtils
								.isNetworkConnected(getApplicationContext());
						// The connection is checked before any request. Offline, only a tip over
						// the warning layout is shown and the popup is still dismissed. Online,
						// many-people records (objType 3) go through revokeRecord and all others
						// through revokeNote.
						if (!isNetwork) {
							getMediaHelper(RecoderAllActivity.this).showTip(getContentLayout(RecoderAllActivity.this), titleText,
									getResources().getString(R.string.no_network));
						} else if (((Record) getRecords(RecoderAllActivity.this).get(position)).objType == 3) {
							accessRevokeRecord(RecoderAllActivity.this, (Record) getRecords(RecoderAllActivity.this).get(position));
						} else {
							accessRevokeNote(RecoderAllActivity.this, (Record) getRecords(RecoderAllActivity.this).get(position));
						}
						// 取消弹出框
						getDialogHelper(RecoderAllActivity.this).dismiss();
					}
				});
			}
		
		}
		// 删除点击事件处理
		view.findViewById(R.id.item_delete).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 显示确认框

						if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTime == 1&&((Record) getRecords(RecoderAllActivity.this).get(position)).timingType == 0) {
							// Pending timed records and ordinary ones get different confirmation
							// texts, but both confirm into the same network delete.
							accessShowDeleteDialog(RecoderAllActivity.this, (Record) getRecords(RecoderAllActivity.this).get(position),
									getResources().getString(
											R.string.delete_timing_message));

						} else {
							accessShowDeleteDialog(RecoderAllActivity.this, (Record) getRecords(RecoderAllActivity.this).get(position),
									getResources().getString(
											R.string.ensure_delete_notify));
						}
						// 取消弹出框
						getDialogHelper(RecoderAllActivity.this).dismiss();
					}
				});
		// 取消点击事件
		view.findViewById(R.id.item_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 取消弹出框
						getDialogHelper(RecoderAllActivity.this).dismiss();
					}
				});
		// reset is called before showAtLocation each time the popup opens, since the same helper
		// also shows the save-picture popup.
		dialogHelper.reset();
		// 显示弹出框
		dialogHelper.showAtLocation(view, view, new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Brings the window alpha back to 1 when the popup closes, for any dismissal,
				// whether by a button or otherwise.
				getWindowHelper(RecoderAllActivity.this).setWindowAlpha(RecoderAllActivity.this, 1f);
			}
		});
	}

	
	/**
	 * 播放语音动画
	 */
	private void loadImageInto(ImageView imageView) {
		// Four voice frames at 300 ms each, looping, so one cycle lasts 1.2 s. The animation is
		// set as the view's background and keeps running until the view is hidden by the playback
		// callbacks.
		AnimationDrawable anim = new AnimationDrawable();
		anim.addFrame(getResources().getDrawable(R.drawable.audio1), 300);
		anim.addFrame(getResources().getDrawable(R.drawable.audio2), 300);
		anim.addFrame(getResources().getDrawable(R.drawable.audio3), 300);
		anim.addFrame(getResources().getDrawable(R.drawable.audio4), 300);
		anim.setOneShot(false);
		imageView.setBackgroundDrawable(anim);
		anim.start();
	}
	/**
	 * 设置加载状态
	 * 
	 * @param loadingState
	 *            设置加载的状态，为1时显示布局
	 */
	private void showLoadingState(int loadingState, String text) {
		// State 1 shows the touch-blocking overlay and any other value hides it; the same state
		// and text are also passed to ShareNotifier. Callers use 1 when an operation starts and 2
		// when it ends.
		if (loadingState == 1) {
			contentLayout2.setVisibility(View.VISIBLE);
		} else {
			contentLayout2.setVisibility(View.GONE);
		}
		ShareNotifier
				.getInstance().setLoadingState(this, loadingState, text);
	}
	/**
	 * 刷新页面
	 * 
	 * @param from
	 *            ：0：下拉刷新，1：上拉加载
	 */
	private void refreshHeaderAt(int from) {
		// Called after every load, online or offline and successful or not, so it must not assume
		// new rows arrived. It also applies the 80-row cap before redrawing.
		loadingBar.setVisibility(View.GONE);
		hintView.setVisibility(View.GONE);
		if (records == null || records.size() == 0) {
			backImage.setVisibility(View.VISIBLE);
		} else {
			backImage.setVisibility(View.GONE);
		}
		// Computed before trimming. After a refresh that grew the list to 95 rows it is 15: the 15
		// new rows sit at indexes 0 to 14 and the row that was first before now sits at index 15.
		final int anchor = records.size() - 80;
		// Refresh trims from the tail. In the 95-row example 15 rows are dropped from the end and
		// the list is scrolled to index 15, so the row that was on top stays on top.
		if (from == 0) {
			// 列表最多保留80条
			if (records.size() > 80) {
				for (int n = records.size(); n > 80; n--) {
					records.remove(records.size() - 1);
				}
				// Older rows were just dropped, so load-more is allowed to fetch them again even
				// if it had earlier reached the end.
				firstLoad = true;
				// The selection is posted 20 ms later so it runs after the notifyDataSetChanged at
				// the end of this method has given the list the trimmed data.
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						getListView(RecoderAllActivity.this).setSelection(anchor);
					}
				}, 20);
			}
			// finishRefresh stamps the header with the current time. Load-more was turned off by
			// onRefresh and is turned back on only when the list has rows.
			listView.finishRefresh(new Date());// 设置更新显示时间
			if (records.size() > 0) {
				listView.setCanLoadMore(true);// 让listView可以上拉加载
			}
		} else if (from == 1) {
			// Load-more trims from the head instead. With 95 rows, 15 are removed from the front,
			// so every remaining row moves up by 15, and the first visible position is moved by
			// the same amount: first visible 70 gives a selection of 70 - 15 + 1 = 56.
			if (records.size() > 80) {
				for (int n = records.size(); n > 80; n--) {
					records.remove(0);
				}
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						getListView(RecoderAllActivity.this).setSelection(getListView(RecoderAllActivity.this).getFirstVisiblePosition()
								- anchor + 1);
					}
				}, 20);
			}
			// Refresh was turned off by onLoadMore before fetching and is turned back on here.
			listView.finishLoadMore();// 加载更多完成，隐藏底部显示视图
			listView.setCanRefresh(true);// 让listView可以下拉刷新
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * This and the other static accessors below let listeners and inner classes reach the
	 * activity's private members.
	 */
	static RecordAdapter adapterOf(RecoderAllActivity activity) {
		return activity.adapter;
	}

	private void loadRecords2(final int loadmore, final int noteID) {//loadmore为0表示下拉刷新，1表示上拉加载；无网络时从数据库读取
		// Online, the boundary becomes loadRecords' boundary and loadmore its direction. Offline,
		// the same page is read from the local database, and each row's images and audio are
		// attached by local id, with votes by note id for vote records (isTask 4).
		Boolean isNetWork = NetworkUtils.isNetworkConnected(getApplicationContext());
		if (isNetWork) {
			loadRecords(noteID,loadmore);
		} else {
			ArrayList<Record> recoders2 = new ArrayList<Record>();
			RecordDao dao = new RecordDao(getApplicationContext());
			recoders2 = dao.queryHistoryRecords(currentUser, noteID, loadmore);
			if (recoders2 != null && recoders2.size() > 0) {
				for (int i = 0; i < recoders2.size(); i++) {
						recoders2.get(i).noteFileUrl.msgImgUrl =new PicRelationDao(getApplicationContext())
						.queryImageRelations("note_id", recoders2.get(i).id);
				recoders2.get(i).noteFileUrl.noteAudioUrl =new AudioRelationDao(getApplicationContext())
											.getAudiosByNote(recoders2.get(i).id);
					if (recoders2.get(i).isTask == 4) {
						recoders2.get(i).voteInformationArray=new VoteDao(getApplicationContext())
						.queryVotes(
								currentUser, recoders2.get(i).noteID);
					}
				}			
				// Offline placement: a refresh with a non-zero boundary puts each row at the front
				// one by one, which reverses the query order, while load-more and the first load
				// (boundary 0) append in query order. Example: the first load calls this with 0
				// and 0, so rows are appended.
				if (loadmore==0&&noteID!=0) {
					for (int i = 0; i < recoders2.size(); i++) {
						records.addFirst(recoders2.get(i));
					}
				} else if (loadmore==1||noteID == 0) {
					records.addAll(recoders2);
				}
			} else {
				// An empty offline page only shows the no-network toast, and the list is left
				// unchanged.
				ShareNotifier.getInstance().showLongToast(this,
						getResources().getString(R.string.no_network));
			}
			// Closes the header or footer and applies the 80-row cap for the offline path, just as
			// the online callbacks do.
			refreshHeaderAt(loadmore);
		}
	}

	static ClassBean classBeanOf(RecoderAllActivity activity) {
		return activity.classBean;
	}
	private TextView noRecodeTV;
	private boolean loadingFlag = false;

	private  void revokeRecord(Record record) {
		// Used for many-people records. The request carries the user id, the "loginName"
		// preference, the app version, the current time in seconds and the note id. onStart shows
		// the blocking overlay with the revoking text, and onResponse closes it.
		new UndoParentMessageSender(RecoderAllActivity.this).undoSendParentsTeacher(currentUser, PreferenceHelper.getString(RecoderAllActivity.this, "loginName", ""),
				androidUtils.getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000), record.noteID, new UndoParentMessageSender.UndoParentCallback() {
					@Override
					public void onStart() {
						showToastWithType(RecoderAllActivity.this,1, getResources().getString(R.string.revoking));
						return;
					}
					@Override
					public void onResponse(String arg0) {
						try {
							JSONObject tempObj = new JSONObject(arg0);
							// On success the local row gets has_send 0 and read 0, and the
							// in-memory Record is changed the same way so the row shows its
							// revoked tag without a reload.
							if (tempObj.optInt("responseStatus") == 0) {
								ContentValues content = new ContentValues();
								content.put("has_send", 0);
								content.put("read", 0);
								new RecordDao(getApplicationContext()).updateRecord("note_id", record.noteID + "",
										content);
								// Mirrors the database change on the object the adapter is
								// showing; without it the row would keep showing as sent until the
								// next load.
								record.hasSendParent = 0;
								record.read = 0;
								showToastWithType(RecoderAllActivity.this, 2, getResources().getString(R.string.revoke_success));
								adapterOf(RecoderAllActivity.this).notifyDataSetChanged();
							}else {
								showToastWithType(RecoderAllActivity.this, 2, ResponseUtil.getErrorMessage(tempObj));
							}
						} catch (Exception e) {
							// A response that cannot be parsed counts as a failed revoke and is
							// reported.
							showToastWithType(RecoderAllActivity.this,2, getResources().getString(R.string.revoke_failed));
							MobclickAgent.reportError(getApplicationContext(), e);
						}

					}

					@Override
					public void onFinish() {
						// onFinish only shows a no-network toast; it does not call
						// showToastWithType.
						ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.no_network));
					}
				});

	}

	static String getCurrentBigUrl(RecoderAllActivity activity) {
		return activity.currentBigUrl;
	}

	private void revokeNote(Record record) {
		// For class notes the target is the comma-separated list of the class's student ids
		String teacherIds = record.objId + "";
		// For a class of students 11, 12 and 13 the list is "11,12,13," with a trailing comma.
		// Students are looked up by the current user and objId, which for class records is the
		// class id set at load time. Many-people records send "0", and any other objType sends its
		// objId as text.
		if (record.objType == 1) {
			StringBuffer ids = new StringBuffer();
			StudentDao studentDao = new StudentDao(getApplicationContext());
			ArrayList<Student> students = studentDao.getStudentsByClass(currentUser, record.objId);
			for (int i = 0; i < students.size(); i++) {
				Student student = students.get(i);
				ids.append(student.studentId);
				ids.append(",");
			}
			teacherIds = ids.toString();
		} else if (record.objType == 3) {
			teacherIds = "0";
		}
		// onSuccess is called when the request starts and shows the blocking overlay, and the
		// server's answer is handled in onError.
		new UndoParentSender(RecoderAllActivity.this).undoSendParent(currentUser, record.noteID, teacherIds,
				new UndoParentSender.UndoParentCallback() {
					@Override
					public void onSuccess() {
						showToastWithType(RecoderAllActivity.this, 1,getResources().getString(R.string.revoking));
					}

					@Override
					public void onFinish() {
						ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.no_network));
					}

					@Override
					public void onError(String arg0) {
						try {
							JSONObject tempObj = new JSONObject(arg0);
							// Success needs both responseStatus 0 and an undoStatus of 0 inside
							// responseData; a missing responseData counts as a failed revoke. On
							// success the local read-status rows for the note are also deleted,
							// which revokeRecord does not do.
							if (tempObj.optInt("responseStatus") == 0) {
								JSONObject undoStatus = tempObj.optJSONObject("responseData");
								if(undoStatus==null||undoStatus.equals("")){
									showToastWithType(RecoderAllActivity.this, 2, getResources().getString(R.string.revoke_failed));
									return;
								}
								if (undoStatus.optInt("undoStatus") == 0) {
									ContentValues content = new ContentValues();
									content.put("has_send", 0);
									content.put("read", 0);
									new RecordDao(getApplicationContext()).updateRecord("note_id", record.noteID + "",
											content);
									new ReadStatusDao(getApplicationContext())
											.deleteReadStatus(getCurrentUser(RecoderAllActivity.this), record.noteID);
									record.hasSendParent = 0;
									record.read = 0;
									showToastWithType(RecoderAllActivity.this,2, getResources().getString(R.string.revoke_success));
									adapterOf(RecoderAllActivity.this).notifyDataSetChanged();
								} else {
									showToastWithType(RecoderAllActivity.this, 2, getResources().getString(R.string.revoke_failed));
								}

							} else {
								// A failure status shows the server's error text, or the generic
								// failure text when that text is null or empty.
								String errorMsg = ResponseUtil.getErrorMessage(tempObj);
								if (errorMsg == null || errorMsg.equals("")) {
									showToastWithType(RecoderAllActivity.this, 2, getResources().getString(R.string.revoke_failed));
									return;
								}
								showToastWithType(RecoderAllActivity.this, 2, errorMsg);
								return;
							}
						} catch (Exception e) {
							showToastWithType(RecoderAllActivity.this, 2, getResources().getString(R.string.revoke_failed));
						}

					}
				});

	}

	static TimeUtils getDateHelper(RecoderAllActivity activity) {
		return activity.dateHelper;
	}

	private void showSavePicPopup(final String urlPath, final Bitmap bitmap) {
		// The save item first tries to write the bitmap to the gallery. If that returns false, the
		// picture is downloaded from urlPath into the app's picture directory instead, and the
		// popup closes in both cases.
		View view = View.inflate(getApplicationContext(), R.layout.item_popup_savepic, null);
		View view1 = view.findViewById(R.id.item_popupwindows_camera);
		view1.setOnClickListener(
			new OnClickListener() {
				@Override
				public void onClick(View v) {
					ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.saving_pic));
					if (androidUtils.saveImageToGallery(getApplicationContext(), bitmap)) {
						ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.save_pic_success));
					} else {
						fileHelper.saveFile(getApplicationContext(), urlPath,
								StorageUtil.getDirectory(getApplicationContext(), StorageUtil.PIC_DIR), "");
					}
					dialogHelper.dismiss();
				}
			});

		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogHelper.dismiss();
					}
				});

		// reset is called before showing because the same popup helper is also used by
		// appendLabel.
		dialogHelper.reset();
		dialogHelper.showAtLocation(view, view, new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Restores full window alpha when the popup goes away, however it was closed.
				new AndroidUtils().setWindowAlpha(RecoderAllActivity.this, 1.0f);
			}
		});

	}

	static boolean getLoadingFlag(RecoderAllActivity activity) {
		return activity.loadingFlag;
	}

	private void showDeleteDialog(final Record record, String content) {
		// The dialog uses the confirm layout with the content text passed in and fixed Cancel and
		// Delete labels; confirming always deletes the record through deleteRecord.
		final AlertDialog alertDialog = new AlertDialog.Builder(RecoderAllActivity.this).create();
		View resetView = View.inflate(getApplicationContext(), R.layout.dialog_confirm_back, null);
		TextView tvContent = (TextView) resetView.findViewById(R.id.tv_dialog_content);
		tvContent.setText(content);
		TextView tvCancle = (TextView) resetView.findViewById(R.id.tv_cancle);
		tvCancle.setText(getResources().getString(R.string.cancel));
		tvCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}

			}
		});
		TextView tvOk = (TextView) resetView.findViewById(R.id.tv_ok);
		tvOk.setText(getResources().getString(R.string.delete));
		tvOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				// The dialog is dismissed before the delete starts, so the blocking overlay shown
				// by deleteRecord is the only thing on screen while it runs.
				deleteRecord(record);

			}
		});
		// Tapping outside cancels, just like the Cancel button.
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
		// The custom view is set after show(), once the dialog window exists; setting it earlier
		// would be replaced by the dialog's own content when show() builds it.
		alertDialog.getWindow().setContentView(resetView);
	}

	static FileDownloader getFileHelper(RecoderAllActivity activity) {
		return activity.fileHelper;
	}

	static PopupWindowHelper getDialogHelper(RecoderAllActivity activity) {
		return activity.dialogHelper;
	}

	private void updateRecord(int position, Record record) {
		// The position argument is used as a local record id, the result code coming back from the
		// editor, not as a list index. The first row with that id gets fresh image and audio lists
		// from the database, and vote records (isTask 4) also get votes by note id. The row is
		// then replaced at the same index, so list order is kept. If no row matches, for example
		// because it was trimmed off, nothing changes.
		for (int i = 0; i < records.size(); i++) {
			Record temp = records.get(i);
			if (temp.id == position) {
				PicRelationDao picRelationDao = new PicRelationDao(getApplicationContext());
				ArrayList<ImageFile> bfs = picRelationDao.queryImageRelations("note_id", position);
				record.noteFileUrl.msgImgUrl = bfs;
				AudioRelationDao audioRelationDao = new AudioRelationDao(getApplicationContext());
				ArrayList<AudioFile> afs = audioRelationDao.getAudiosByNote(position);
				record.noteFileUrl.noteAudioUrl = afs;
				if (record.isTask == 4) {
					VoteDao voteDao = new VoteDao(getApplicationContext());
					ArrayList<Vote> votes = voteDao.queryVotes(currentUser, record.noteID);
					record.voteInformationArray = votes;
				}
				records.remove(i);
				records.add(i, record);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	// Static accessors used by the inner classes and listeners
	static RadioGroup getFilterGroup(RecoderAllActivity activity) {
		return activity.filterGroup;
	}

	static LinkedList getRecords(RecoderAllActivity activity) {
		return activity.records;
	}

	static PullRefreshListView getListView(RecoderAllActivity activity) {
		return activity.listView;
	}

	static ViewGroup getContainer(RecoderAllActivity activity) {
		return activity.container;
	}

	static RelativeLayout getContentLayout(RecoderAllActivity activity) {
		return activity.contentLayout;
	}

	static TextView getNoRecodeTV(RecoderAllActivity activity) {
		return activity.noRecodeTV;
	}

	static String getCurrentUser(RecoderAllActivity activity) {
		return activity.currentUser;
	}

	static ImageLoaderHelper getDataHelper(RecoderAllActivity activity) {
		return activity.dataHelper;
	}

	static AndroidUtils getWindowHelper(RecoderAllActivity activity) {
		return activity.androidUtils;
	}

	static View getBigPicLayout(RecoderAllActivity activity) {
		return activity.bigPicLayout;
	}

	static TextTipHelper getMediaHelper(RecoderAllActivity activity) {
		return activity.mediaHelper;
	}

	static int getLastTab(RecoderAllActivity activity) {
		return activity.lastTab;
	}

	static int getCurrentPage2(RecoderAllActivity activity) {
		return activity.currentPage2;
	}

	static void setFirstLoad(RecoderAllActivity activity, boolean firstLoad) {
		activity.firstLoad = firstLoad;
	}

	static void setCurrentBigUrl(RecoderAllActivity activity, String currentBigUrl) {
		activity.currentBigUrl = currentBigUrl;
	}

	static void setLastTab(RecoderAllActivity activity, int lastTab) {
		activity.lastTab = lastTab;
	}

	static void setCurrentPage2(RecoderAllActivity activity, int currentPage2) {
		activity.currentPage2 = currentPage2;
	}

	static Record accessSaveRecord(RecoderAllActivity activity, Record record) {
		return activity.saveRecord(record);
	}

	static FrameLayout accessBuildFrameLayout(RecoderAllActivity activity, int width, int height) {
		return activity.buildFrameLayout(width, height);
	}

	static void accessDeleteRecord(RecoderAllActivity activity, Record record) {
		activity.deleteRecord(record);
	}

	static void accessHideBigPicture(RecoderAllActivity activity, int first, int second) {
		activity.hideBigPicture(first, second);
	}

	static void accessEditRecord(RecoderAllActivity activity, int position) {
		activity.editRecord(position);
	}

	static void accessAddVoteBars(RecoderAllActivity activity, Activity context, int noteId, ArrayList votes, LinearLayout layout, int index) {
		activity.showVoteResults(context, noteId, votes, layout, index);
	}

	static void accessAppendLabel(RecoderAllActivity activity, int position, String label) {
		activity.appendLabel(position, label);
	}

	static void accessLoadImageInto(RecoderAllActivity activity, ImageView imageView) {
		activity.loadImageInto(imageView);
	}

	static void showToastWithType(RecoderAllActivity activity, int state, String message) {
		activity.showLoadingState(state, message);
	}

	static void accessRefreshHeaderAt(RecoderAllActivity activity, int position) {
		activity.refreshHeaderAt(position);
	}

	static void accessRevokeRecord(RecoderAllActivity activity, Record record) {
		activity.revokeRecord(record);
	}

	static void accessRevokeNote(RecoderAllActivity activity, Record record) {
		activity.revokeNote(record);
	}

	static void accessShowSavePicPopup(RecoderAllActivity activity, String urlPath, Bitmap bitmap) {
		activity.showSavePicPopup(urlPath, bitmap);
	}

	static void accessShowDeleteDialog(RecoderAllActivity activity, Record record, String content) {
		activity.showDeleteDialog(record, content);
	}

	// Stores the record together with its images, audio files and votes
	private Record saveRecord(Record record) {
		// insertRecord returns the stored Record with its local id. That id is the key used for
		// the image and audio relation rows below, while votes are stored by note id.
		Record saved = new RecordDao(getApplicationContext()).insertRecord(currentUser, record);
		// Image and audio lists are only written when non-empty; the lists the DAOs return replace
		// the ones on the saved Record.
		ArrayList<ImageFile> msgImgUrl = record.noteFileUrl.msgImgUrl;
		if (msgImgUrl != null && msgImgUrl.size() > 0) {
			saved.noteFileUrl.msgImgUrl = new PicRelationDao(getApplicationContext())
					.addImageRelations(record.noteFileUrl.msgImgUrl, saved.id, 0);
		}
		ArrayList<AudioFile> noteAudioUrl = record.noteFileUrl.noteAudioUrl;
		if (noteAudioUrl != null && noteAudioUrl.size() > 0) {
			saved.noteFileUrl.noteAudioUrl = new AudioRelationDao(getApplicationContext())
					.addAudios(record.noteFileUrl.noteAudioUrl, saved.id);
		}
		ArrayList<Vote> voteInformationArray = record.voteInformationArray;
		if (voteInformationArray != null && voteInformationArray.size() > 0) {
			// The vote list from the server object is reused as is on the saved Record.
			saved.voteInformationArray = record.voteInformationArray;
			new VoteDao(getApplicationContext()).saveVotes(currentUser, record.noteID, record.voteInformationArray);
		}
		return saved;
	}
    /**
     * Intentionally empty override; page timing is reported from the pause and resume hooks
     * instead.
     */
    @Override
    public void reportPageView(Context context) {
    }


    /**
     * 动态创建图片选择索引按钮
     */
    private RadioButton createIndicatorButton() {
        // A 10 x 10 pixel dot, not dp, with a 10 pixel left margin. The radio circle is removed so
        // only the bg_radiobutton background marks the selected page; showBigPicture creates one
        // per image.
        ViewGroup.MarginLayoutParams params1 = new RadioGroup.LayoutParams(10, 10);
        params1.setMargins(10, 0, 0, 0);
        RadioButton tempButton = new RadioButton(this.getApplicationContext());
        tempButton.setLayoutParams(params1);
        tempButton.setBackgroundResource(R.drawable.bg_radiobutton);
        tempButton.setButtonDrawable(null);
        return tempButton;
    }

    private void removeRecordById(int id) {
        // Removes only the first row whose local id matches, then updates the empty-list
        // placeholder even if no row matched.
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).id == id) {
                records.remove(i);
                adapter.notifyDataSetChanged();
                break;
            }
        }

        if (records == null || records.size() == 0) {
            backImage.setVisibility(View.VISIBLE);
        } else {
            backImage.setVisibility(View.GONE);
        }

    }

    /**
     * 从网络删除课记事
     */
    private void deleteRecord(final Record record) {
        // The note is deleted on the server by note id. Only after a status of 0 are the local
        // record, its image and audio relation rows and the list entry removed.
        NoteDeleter deleter = new NoteDeleter(getApplicationContext());
        deleter.deleteNote(currentUser, "" + record.noteID, new NoteDeleter.NoteDeleteCallback() {
            @Override
            public void onStart() {
                String message = getResources().getString(R.string.deleting);
                showLoadingState(1, message);
            }

            @SuppressLint("HandlerLeak")
            @Override
            public void onResponse(String content) {
                // The message starts as the failure text and becomes the success text only on
                // status 0; the finally block always closes the overlay with whichever text is
                // left.
                String message = getResources().getString(R.string.delete_failure);
                try {
                    JSONObject json = new JSONObject(content);
                    int returnCode = json.optInt("responseStatus");
                    if (returnCode == 0) {
                        message = getResources().getString(R.string.delete_success);

                        LogUtils.logInfo(RecoderAllActivity.class, "删除记录：成功");

                        // 将对应项从数据库删除
                        RecordDao dao = new RecordDao(getApplicationContext());
                        // The record row is deleted by note id, while the image and audio
                        // relations below are deleted by the local id they were saved under.
                        dao.deleteRecord(currentUser, record.noteID);

                        // 将对应的图片、语音也删除

                        PicRelationDao imageDao = new PicRelationDao(getApplicationContext());
                        imageDao.deleteImageRelations("note_id", record.id);

                        AudioRelationDao audioDao = new AudioRelationDao(getApplicationContext());
                        audioDao.deleteByNote(record.id);

                        // 刷新列表
                        records.remove(record);
                        adapter.notifyDataSetChanged();
                    } else {
                        String errorMessage = ResponseUtil.getErrorMessage(json);
                        // Only keeps the log line from containing "null"; the user still sees the
                        // generic failure text.
                        if (errorMessage == null) {
                            errorMessage = "";
                        }
                        LogUtils.logInfo(RecoderAllActivity.class, "删除记录：失败（" + errorMessage + "）");
                    }
                } catch (Exception e) {
                    String msg = e.getMessage();
                    LogUtils.logInfo(RecoderAllActivity.class, "删除记录：异常：" + msg);
                    MobclickAgent.reportError(getApplicationContext(), e);
                } finally {
                    showLoadingState(2, message);
                }
            }

            @Override
            public void onFinish() {
                Resources res = getResources();
                String message = res.getString(R.string.no_network);
                ShareNotifier.getInstance().showLongToast(getApplicationContext(), message);
            }
        });

    }

    /**
     * 内部适配器类
     */
    class RecordAdapter extends BaseAdapter {

        /**
         * Reads the activity's records list directly, so any change to that list must be followed
         * by notifyDataSetChanged.
         */
        @Override
        public int getCount() {
            if (records != null) {
                return records.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int arg0) {
            if (records != null && records.get(arg0) != null) {
                return records.get(arg0);
            }
            return null;
        }

        /**
         * Maps isTask to a layout: 2 is a link (type 0), 5 is a collection form (type 3), 1 is
         * homework (type 2), 4 is a vote (type 4), and any other value is a plain note (type 1).
         * Every result must stay below getViewTypeCount, which is 5.
         */
        @Override
        public int getItemViewType(int position) {
            // 按记事类型返回条目视图类型
            if (records.get(position).isTask == 2) {
                return 0;
            } else if (records.get(position).isTask == 5) {
                return 3;
            } else if (records.get(position).isTask == 1) {
                return 2;
            } else if (records.get(position).isTask == 4) {
                return 4;
            } else {
                return 1;
            }
        }

		/**
		 * The holder for a row is created together with its inflated view and stored as the view's
		 * tag. Because the list only hands back recycled views of the same type, the casts in the
		 * reuse branch match the layout.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final int itemViewType = getItemViewType(position);

			// Only the holder for this row's type is filled; the other four stay null.
			TextItemHolder holder = null;// 链接holder
			DayImagesFooterHolder holder2 = null;// 当天内容（图片、音频）带脚视图 可以作业
			DayImagesHolder holder3 = null;// 当天内容（图片、音频）相当于每天公告
			GatherViewHolder holder4 = null;// 信息采集holder
			MixedItemHolder holder5 = null;// 投票holder

			if (convertView == null) {

				switch (itemViewType) {

					// Link layout with a time, a revoked tag, an edit area, a title, a picture and
					// a clickable container.
					case 0:

						holder = new TextItemHolder();
						convertView = View.inflate(RecoderAllActivity.this.getApplicationContext(), R.layout.item_recoder_all_url, null);
						// 时间
						holder.dateView = (TextView) convertView.findViewById(R.id.tv_hours);
						// 已撤回标签
						holder.revokeTag = (TextView) convertView.findViewById(R.id.tv_revoke_tag);
						holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_edit);
						holder.contentText = (TextView) convertView.findViewById(R.id.tv_contentText);
						// 图片
						holder.image = (ImageView) convertView.findViewById(R.id.iv_img);
						// 标题
						holder.nameView = (TextView) convertView.findViewById(R.id.tv_shortTitle);

						holder.container = (LinearLayout) convertView.findViewById(R.id.ll_con);

						convertView.setTag(holder);
						break;
					// Plain note layout, with its signature row and read row holding status counts
					// that open status dialogs.
					case 1:
						// 收件人、时间、编辑、公告内容、语音、图片
						holder3 = new DayImagesHolder();
						convertView = View.inflate(RecoderAllActivity.this.getApplicationContext(), R.layout.item_recoder_all, null);

						holder3.dayTitleView = (TextView) convertView.findViewById(R.id.tv_receiver);
						holder3.dayDateView = (TextView) convertView.findViewById(R.id.tv_hours);
						holder3.dayCountView = (TextView) convertView.findViewById(R.id.tv_revoke_tag);
						holder3.editLayout = (RelativeLayout) convertView.findViewById(R.id.rl_edit);
						holder3.contentText = (TextView) convertView.findViewById(R.id.tv_contentText);
						holder3.audioGrid = (MyGridView) convertView.findViewById(R.id.gv_audio);
						holder3.pictureGrid = (MyGridView) convertView.findViewById(R.id.gv_pictures);

						holder3.firstRowLayout = (RelativeLayout) convertView.findViewById(R.id.rl_sign);
						holder3.firstRowTitleView = (TextView) convertView.findViewById(R.id.tv_sign);
						holder3.firstRowCountView = (TextView) convertView.findViewById(R.id.tv_sing_num_);

						holder3.readLayout = (RelativeLayout) convertView.findViewById(R.id.rl_read_tag);
						holder3.readTagText = (TextView) convertView.findViewById(R.id.tv_read_tag);
						holder3.readNumText = (TextView) convertView.findViewById(R.id.tv_read_num_);
						convertView.setTag(holder3);
						break;
					// Homework layout; it adds a homework-mode row, a detail link and a completion
					// row above the read footer.
					case 2:
						holder2 = new DayImagesFooterHolder();
						convertView = View.inflate(RecoderAllActivity.this.getApplicationContext(), R.layout.item_recoder_all_homework, null);
						holder2.dayTitleView = (TextView) convertView.findViewById(R.id.tv_teacher_name);
						holder2.dayDateView = (TextView) convertView.findViewById(R.id.tv_time);
						holder2.dayCountView = (TextView) convertView.findViewById(R.id.tv_revoke_tag);
						holder2.editLayout = (RelativeLayout) convertView.findViewById(R.id.rl_edit);
						holder2.contentText = (TextView) convertView.findViewById(R.id.tv_contentText);
						holder2.audioGrid = (MyGridView) convertView.findViewById(R.id.gv_audio);
						holder2.pictureGrid = (MyGridView) convertView.findViewById(R.id.gv_pictures);

						holder2.firstRowLayout = (RelativeLayout) convertView.findViewById(R.id.rl_homework_type);
						holder2.firstRowTitleView = (TextView) convertView.findViewById(R.id.tv_homework_type);

						holder2.detailText = (TextView) convertView.findViewById(R.id.tv_homework_detail);
						holder2.homeworkLayout = (RelativeLayout) convertView.findViewById(R.id.rl_homework);
						holder2.homeworkText = (TextView) convertView.findViewById(R.id.tv_homework);
						holder2.homeworkNumText = (TextView) convertView.findViewById(R.id.tv_homework_num);

						holder2.footerLayout = (RelativeLayout) convertView.findViewById(R.id.rl_read_tag);
						holder2.footerTitleView = (TextView) convertView.findViewById(R.id.tv_read_tag);
						holder2.footerCountView = (TextView) convertView.findViewById(R.id.tv_read_num_);
						convertView.setTag(holder2);
						break;
					// Collection form layout; it has no picture grid and shows the form in a table
					// instead.
					case 3:
						// 采集信息
						holder4 = new GatherViewHolder();
						convertView = View.inflate(RecoderAllActivity.this.getApplicationContext(), R.layout.item_recoder_all_gatherinformation, null);
						holder4.dayTitleView = (TextView) convertView.findViewById(R.id.tv_recoder_all_gather_information_receiver);
						holder4.dayDateView = (TextView) convertView.findViewById(R.id.tv_recoder_all_gather_information_time);
						holder4.dayCountView = (TextView) convertView.findViewById(R.id.tv_recoder_all_gather_information_revoke_tag);
						holder4.editLayout = (RelativeLayout) convertView.findViewById(R.id.rl_recoder_all_gather_information_edit);
						holder4.contentText = (TextView) convertView.findViewById(R.id.tv_recoder_all_gather_information_content);
						holder4.audioGrid = (MyGridView) convertView.findViewById(R.id.gv_recoder_all_gather_information_audio);

						holder4.formTable = (TableLayout) convertView.findViewById(R.id.tl_recoder_all_gather_information_form);

						holder4.detailText = (TextView) convertView.findViewById(R.id.tv_recoder_all_gather_information_detail);
						holder4.completionLayout = (RelativeLayout) convertView.findViewById(R.id.rl_recoder_all_gather_information_completion);
						holder4.completionText = (TextView) convertView.findViewById(R.id.tv_recoder_all_gather_information_completion);
						holder4.completionNumText = (TextView) convertView.findViewById(R.id.tv_recoder_all_gather_information_completion_num);
						holder4.footerLayout = (RelativeLayout) convertView.findViewById(R.id.rl_recoder_all_gather_information_read_tag);
						holder4.footerTitleView = (TextView) convertView.findViewById(R.id.tv_recoder_all_gather_information_read_tag);
						holder4.footerCountView = (TextView) convertView.findViewById(R.id.tv_recoder_all_gather_information_read_num);
						convertView.setTag(holder4);
						break;
					// In the vote holder, dayTitleView holds the time, dayDateView the revoked
					// tag, and firstRowLayout is the container that showVoteResults fills with
					// option bars.
					case 4:
						// 投票视图
						holder5 = new MixedItemHolder();
						convertView = View.inflate(RecoderAllActivity.this.getApplicationContext(), R.layout.item_recoder_all_vote, null);
						holder5.dayTitleView = (TextView) convertView.findViewById(R.id.tv_recoder_all_vote_time);//顶部时间
						holder5.dayDateView = (TextView) convertView.findViewById(R.id.tv_recoder_all_vote_revoke_tag);//已撤回标签
						holder5.editLayout = (RelativeLayout) convertView.findViewById(R.id.rl_recoder_all_vote_edit);//编辑按钮
						holder5.contentText = (TextView) convertView.findViewById(R.id.tv_recoder_all_vote_content);//常规（文字）
						holder5.audioGrid = (MyGridView) convertView.findViewById(R.id.gv_recoder_all_vote_audio);//常规（语音）
						holder5.pictureGrid = (MyGridView) convertView.findViewById(R.id.gv_recoder_all_vote_pictures);//常规（图片）
						holder5.firstRowTitleView = (TextView) convertView.findViewById(R.id.tv_recoder_all_vote_type);//头部布局（投票类型）
						holder5.firstRowCountView = (TextView) convertView.findViewById(R.id.tv_recoder_all_vote_num);//头部布局（投票数）
						holder5.firstRowLayout = (LinearLayout) convertView.findViewById(R.id.ll_recoder_all_vote_detail);//下方投票选项容器
						holder5.completionLayout = (RelativeLayout) convertView.findViewById(R.id.rl_recoder_all_vote_completion);
						holder5.completionText = (TextView) convertView.findViewById(R.id.tv_recoder_all_vote_completion);//完成状态（淡显）
						holder5.completionNumText = (TextView) convertView.findViewById(R.id.tv_recoder_all_vote_completion_num);//完成状态（淡显）
						holder5.footerLayout = (RelativeLayout) convertView.findViewById(R.id.rl_recoder_all_vote_read_tag);//阅读学生数布局
						holder5.footerTitleView = (TextView) convertView.findViewById(R.id.tv_recoder_all_vote_read_tag);//阅读学生数
						holder5.footerCountView = (TextView) convertView.findViewById(R.id.tv_recoder_all_vote_read_num);//阅读学生数
						convertView.setTag(holder5);
						break;
				}
			} else {

				switch (itemViewType) {

					case 0:
						holder = (TextItemHolder) convertView.getTag();
						break;
					case 1:
						holder3 = (DayImagesHolder) convertView.getTag();
						break;
					case 2:
						holder2 = (DayImagesFooterHolder) convertView.getTag();
						break;
					case 3:
						holder4 = (GatherViewHolder) convertView.getTag();
						break;
					case 4:
						holder5 = (MixedItemHolder) convertView.getTag();
						break;
				}
			}

			// Every listener, visibility and text is set again on each bind, because recycled
			// views still carry the last record's state.
			switch (itemViewType) {

				case 0:
					// 发布时间

					holder.dateView.setText(getDateHelper(RecoderAllActivity.this).formatDate(((Record) getRecords(RecoderAllActivity.this).get(position)).noteAddTime * 1000L));
					// A revoked link (hasSendParent 0) shows the revoked tag.
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).hasSendParent == 0) {
						// 设置已撤回标签
						holder.revokeTag.setVisibility(View.VISIBLE);
					} else {
						holder.revokeTag.setVisibility(View.GONE);
					}
					// The edit area opens the action popup with type "url", so forwarding sends
					// only the link id.
					holder.contentLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							accessAppendLabel(RecoderAllActivity.this, position, "url");
						}

					});
					// 文字
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).title != null && !((Record) getRecords(RecoderAllActivity.this).get(position)).title.trim().equals("")) {

						holder.contentText.setVisibility(View.VISIBLE);

						holder.contentText.setText(((Record) getRecords(RecoderAllActivity.this).get(position)).title);
					} else {

						holder.contentText.setVisibility(View.GONE);
					}

					// 图片
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).img != null && !((Record) getRecords(RecoderAllActivity.this).get(position)).img.equals("")) {
						// A link without an image shows default_bg, so a recycled view does not
						// keep the previous row's picture.
						getDataHelper(RecoderAllActivity.this).displayBigImage(((Record) getRecords(RecoderAllActivity.this).get(position)).img, holder.image, null);
					} else {
						holder.image.setImageResource(R.drawable.default_bg);
					}
					// 标题
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).shortTitle != null && !((Record) getRecords(RecoderAllActivity.this).get(position)).shortTitle.trim().equals("")) {

						// The caption prefers shortTitle, falls back to title and otherwise is
						// empty; text that is only whitespace counts as missing.
						holder.nameView.setText(((Record) getRecords(RecoderAllActivity.this).get(position)).shortTitle);
					} else if (((Record) getRecords(RecoderAllActivity.this).get(position)).title != null && !((Record) getRecords(RecoderAllActivity.this).get(position)).title.trim().equals("")) {
						holder.nameView.setText(((Record) getRecords(RecoderAllActivity.this).get(position)).title);

					} else {
						holder.nameView.setText("");
					}

					holder.container.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Tapping the card opens the link with its title in UrlActivity.
							Intent intent = new Intent(RecoderAllActivity.this, UrlActivity.class);
							intent.putExtra("title", ((Record) getRecords(RecoderAllActivity.this).get(position)).title);
							intent.putExtra("url", ((Record) getRecords(RecoderAllActivity.this).get(position)).url);
							startActivity(intent);

						}
					});

					break;
				case 1:

					// 设置收件人
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).objType == 1) {
						// Class-wide notes (objType 1) show the fixed all-class label, and other
						// records show objName, which for many-people notes is the comma-joined
						// student list built at load time.
						holder3.dayTitleView.setText(getResources().getString(R.string.class_all));
					} else {
						holder3.dayTitleView.setText(((Record) getRecords(RecoderAllActivity.this).get(position)).objName);
					}

					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTime == 1) {
						// 是定时的
						if (((Record) getRecords(RecoderAllActivity.this).get(position)).timingType == 0) {
							// Timestamps are in seconds and are turned into milliseconds before
							// formatting, so 60 becomes 60000. A pending timed record (isTime 1,
							// timingType 0) shows its scheduled time, a "send" suffix and green
							// text; other timed records show the timing in grey, and untimed ones
							// show noteAddTime in grey.
							holder3.dayDateView.setText(getDateHelper(RecoderAllActivity.this).formatDate((long) ((Record) getRecords(RecoderAllActivity.this).get(position)).timing * 1000) + "  " + getResources().getString(R.string.send));
							holder3.dayDateView.setTextColor(Color.parseColor("#1E9D59"));

						} else {
							holder3.dayDateView.setText(getDateHelper(RecoderAllActivity.this).formatDate((long) ((Record) getRecords(RecoderAllActivity.this).get(position)).timing * 1000));
							holder3.dayDateView.setTextColor(Color.parseColor("#B4B2B2"));
						}

					} else {
						holder3.dayDateView.setText(getDateHelper(RecoderAllActivity.this).formatDate((long) ((Record) getRecords(RecoderAllActivity.this).get(position)).noteAddTime * 1000));
						holder3.dayDateView.setTextColor(Color.parseColor("#B4B2B2"));
					}

					// A pending timed record hides the revoked tag, and a revoked one shows it. In
					// both cases the read and signature areas are disabled; a disabled view does
					// not fire its click listener, which is what stops the listener left from an
					// earlier record on this recycled view.
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTime == 1 && ((Record) getRecords(RecoderAllActivity.this).get(position)).timingType == 0) {
						holder3.dayCountView.setVisibility(View.GONE);
						holder3.readLayout.setEnabled(false);
						holder3.firstRowLayout.setEnabled(false);

					} else {
						if (((Record) getRecords(RecoderAllActivity.this).get(position)).hasSendParent == 0) {
							holder3.dayCountView.setVisibility(View.VISIBLE);
							holder3.readLayout.setEnabled(false);
							holder3.firstRowLayout.setEnabled(false);

						} else {
							holder3.dayCountView.setVisibility(View.GONE);
							// Only a sent record gets working status areas. The params value is
							// "1" for class-wide records and "2" for others, and it is passed to
							// the server status loaders below.
							holder3.readLayout.setEnabled(true);

							// 全班为"1"，其余为"2"
							final String params = ((Record) getRecords(RecoderAllActivity.this).get(position)).objType == 1 ? "1" : "2";

							// The read dialog uses local data only when the number of stored
							// read-status rows equals readNum. If some students have not read it,
							// the local lists are shown and then the unread students are sent to
							// loadReadPage, and the count it returns is written into record.read
							// and redrawn. When the counts differ, loadReadStatus fetches the
							// statuses from the server.
							holder3.readLayout.setOnClickListener(new OnClickListener() {// 阅读

								@Override
								public void onClick(View v) {
									ReadStatusDao dao = new ReadStatusDao(getApplicationContext());

									int numbers = dao.getReadCount(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);

									if (numbers == ((Record) getRecords(RecoderAllActivity.this).get(position)).readNum) {
										// 现在是从数据库数据展示
										ArrayList<RecoderReadStatus> readStudents = dao.queryReadStudents(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);
										ArrayList<RecoderReadStatus> unReadStudents = dao.queryUnreadStudents(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);

										if (unReadStudents != null && unReadStudents.size() > 0) {
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).showStatusDialog(true, true, 1, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, readStudents, unReadStudents, classBeanOf(RecoderAllActivity.this).classId, "1");

											StringBuffer buffer = new StringBuffer();
											for (int i = 0; i < unReadStudents.size(); i++) {

												buffer.append(",").append(unReadStudents.get(i).studentId);
											}
											// Ids are joined with a leading comma that
											// replaceFirst then drops, so students 5 and 8 give
											// ",5,8" and then "5,8".
											String studentIds = buffer.toString().replaceFirst(",", "");
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).loadReadPage(studentIds, (Record) getRecords(RecoderAllActivity.this).get(position), getWindowHelper(RecoderAllActivity.this).getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000),
													new RecordReadDialogHelper.ReadStatusCallback() {

														@Override
														public void onLoaded() {
														}

														@Override
														public void onCountLoaded(int number) {
															((Record) getRecords(RecoderAllActivity.this).get(position)).read = number;
															adapterOf(RecoderAllActivity.this).notifyDataSetChanged();
														}
													});

										} else {
											// 现在没有数据 可以刷新
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).showStatusDialog(false, true, 1, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, readStudents, unReadStudents, classBeanOf(RecoderAllActivity.this).classId, "1");

										}
									} else {
										// 现在还是从服务器中数据展示，不管有没有数据，都刷新

										RecordReadDialogHelper.getInstance(RecoderAllActivity.this).loadReadStatus(true, (Record) getRecords(RecoderAllActivity.this).get(position), params, new RecordReadDialogHelper.ReadStatusCallback() {

											@Override
											public void onLoaded() {
												adapterOf(RecoderAllActivity.this).notifyDataSetChanged();
											}

											@Override
											public void onCountLoaded(int number) {
											}

										});

									}

								}
							});

							holder3.firstRowLayout.setEnabled(true);
							// Same flow as the read area, but for signatures: when the counts
							// match, the signed and unsigned lists come from the local table, and
							// loadSignPage updates signatureNum.
							holder3.firstRowLayout.setOnClickListener(new OnClickListener() {// 签名

								@Override
								public void onClick(View v) {
									ReadStatusDao dao = new ReadStatusDao(getApplicationContext());

									int numbers = dao.getReadCount(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);

									if (numbers == ((Record) getRecords(RecoderAllActivity.this).get(position)).readNum) {
										// 现在是从数据库数据展示
										ArrayList<RecoderReadStatus> signedList = dao.querySignedStudents(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);
										ArrayList<RecoderReadStatus> unsignedList = dao.queryUnsignedStudents(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);

										// Dialog type 3 is for homework, vote and collection
										// records (isTask 1, 4 or 5). Rows of this view type never
										// have those isTask values, so the type stays 2 here.
										int type = 2;

										if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTask == 1 || ((Record) getRecords(RecoderAllActivity.this).get(position)).isTask == 4 || ((Record) getRecords(RecoderAllActivity.this).get(position)).isTask == 5) {
											type = 3;// 签名
										}

										if (unsignedList != null && unsignedList.size() > 0) {
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).showStatusDialog(true, true, type, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, signedList, unsignedList,
													classBeanOf(RecoderAllActivity.this).classId, params);

											StringBuffer buffer = new StringBuffer();
											for (int i = 0; i < unsignedList.size(); i++) {

												buffer.append(",").append(unsignedList.get(i).studentId);
											}
											String studentIds = buffer.toString().replaceFirst(",", "");
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).loadSignPage(studentIds, (Record) getRecords(RecoderAllActivity.this).get(position), getWindowHelper(RecoderAllActivity.this).getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000),
													new RecordReadDialogHelper.ReadStatusCallback() {

														@Override
														public void onLoaded() {
														}

														@Override
														public void onCountLoaded(int number) {
															((Record) getRecords(RecoderAllActivity.this).get(position)).signatureNum = number;
															adapterOf(RecoderAllActivity.this).notifyDataSetChanged();
														}
													});

										} else {
											// 现在没有数据 可以刷新
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).showStatusDialog(false, true, type, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, signedList, unsignedList,
													classBeanOf(RecoderAllActivity.this).classId, params);

										}
									} else {
										// 现在还是从服务器中数据展示，不管有没有数据，都刷新

										RecordReadDialogHelper.getInstance(RecoderAllActivity.this).loadSignStatus(true, (Record) getRecords(RecoderAllActivity.this).get(position), params, new RecordReadDialogHelper.ReadStatusCallback() {

											@Override
											public void onLoaded() {
												adapterOf(RecoderAllActivity.this).notifyDataSetChanged();
											}

											@Override
											public void onCountLoaded(int number) {
											}

										});

									}

								}
							});
						}
					}

					// 设置编辑
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).objType == 3) {
						holder3.editLayout.setVisibility(View.GONE);
					} else {
						holder3.editLayout.setVisibility(View.VISIBLE);
					}
					holder3.editLayout.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (((Record) getRecords(RecoderAllActivity.this).get(position)).objType == 1) {
								accessAppendLabel(RecoderAllActivity.this, position, "note");
								return;
							}
							accessAppendLabel(RecoderAllActivity.this, position, "many_people");
						}
					});

					// 公告
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).noteText != null && !((Record) getRecords(RecoderAllActivity.this).get(position)).noteText.trim().equals("")) {

						// Emoji codes in the note text are rendered through faceMap; text that is
						// only whitespace hides the view.
						holder3.contentText.setVisibility(View.VISIBLE);

						holder3.contentText.setText(PhoneFormatter.buildEmojiText(RecoderAllActivity.this, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteText, faceMap, holder3.contentText));
					} else {
						holder3.contentText.setVisibility(View.GONE);
					}
					// 语音
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.noteAudioUrl != null && ((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.noteAudioUrl.size() > 0) {
						// A new audio adapter is created on every bind, with the record's own
						// AudioFile list, so selection flags live on those list items.
						holder3.audioGrid.setVisibility(View.VISIBLE);
						holder3.audioGrid.setAdapter(new AudioListAdapter(RecoderAllActivity.this.getApplicationContext(), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.noteAudioUrl));
					} else {
						holder3.audioGrid.setVisibility(View.GONE);
					}
					// 图片
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.msgImgUrl != null && ((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.msgImgUrl.size() > 0) {

						holder3.pictureGrid.setVisibility(View.VISIBLE);
						holder3.pictureGrid.setAdapter(new ImageGridAdapter(RecoderAllActivity.this.getApplicationContext(), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.msgImgUrl));
					} else {
						holder3.pictureGrid.setVisibility(View.GONE);
					}

					// This block runs after the listener setup above, so its setEnabled calls
					// decide whether the signature area finally responds. Pending timed records
					// show "- / -", and records without signatures (isSignature 0) and revoked
					// records show grey with no count. Sent records show signed over readNum, for
					// example 12 of 30 as "12/30", and stay disabled when objType is 0.
					Drawable sign_drawable;

					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTime == 1 && ((Record) getRecords(RecoderAllActivity.this).get(position)).timingType == 0) {
						sign_drawable = getResources().getDrawable(R.drawable.icon_exam_sing);
						holder3.firstRowTitleView.setTextColor(getResources().getColor(R.color.color_838383));
						holder3.firstRowTitleView.setText(getResources().getString(R.string.signature));
						holder3.firstRowCountView.setText("- / -");
						holder3.firstRowLayout.setEnabled(false);

					} else if (((Record) getRecords(RecoderAllActivity.this).get(position)).isSignature == 0) {
						// 不需要签名
						sign_drawable = getResources().getDrawable(R.drawable.icon_exam_unsing);
						holder3.firstRowTitleView.setTextColor(getResources().getColor(R.color.color_d1d1d1));
						holder3.firstRowTitleView.setText(getResources().getString(R.string.signature));
						holder3.firstRowCountView.setText("");
						holder3.firstRowLayout.setEnabled(false);
					} else {
						if (((Record) getRecords(RecoderAllActivity.this).get(position)).hasSendParent == 0) {
							// 未签名
							sign_drawable = getResources().getDrawable(R.drawable.icon_exam_unsing);
							holder3.firstRowTitleView.setTextColor(getResources().getColor(R.color.color_d1d1d1));
							holder3.firstRowTitleView.setText(getResources().getString(R.string.signature));
							holder3.firstRowCountView.setText("");
							holder3.firstRowLayout.setEnabled(false);
						} else {
							// 签名
							sign_drawable = getResources().getDrawable(R.drawable.icon_exam_sing);
							holder3.firstRowTitleView.setTextColor(getResources().getColor(R.color.color_838383));
							holder3.firstRowTitleView.setText(getResources().getString(R.string.signature));
							if (((Record) getRecords(RecoderAllActivity.this).get(position)).objType == 0) {
								holder3.firstRowLayout.setEnabled(false);
							} else {
								holder3.firstRowLayout.setEnabled(true);
							}
							holder3.firstRowCountView.setText(((Record) getRecords(RecoderAllActivity.this).get(position)).signatureNum + "/" + ((Record) getRecords(RecoderAllActivity.this).get(position)).readNum);
						}
					}

					// 设置已阅签名
					sign_drawable.setBounds(0, 0, sign_drawable.getMinimumWidth(), sign_drawable.getMinimumHeight());
					holder3.firstRowTitleView.setCompoundDrawables(sign_drawable, null, null, null);

					// The read row follows the same rules: pending shows "- / -", revoked is grey
					// with no count, and sent shows read over readNum, for example "25/30".
					Drawable read_drawable;
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTime == 1 && ((Record) getRecords(RecoderAllActivity.this).get(position)).timingType == 0) {
						read_drawable = getResources().getDrawable(R.drawable.icon_exam_read);
						holder3.readTagText.setTextColor(getResources().getColor(R.color.color_838383));
						holder3.readNumText.setText("- / -");

					} else {
						if (((Record) getRecords(RecoderAllActivity.this).get(position)).hasSendParent == 0) {
							// 未阅读
							read_drawable = getResources().getDrawable(R.drawable.icon_exam_unread);
							holder3.readTagText.setTextColor(getResources().getColor(R.color.color_d1d1d1));
							holder3.readNumText.setText("");

						} else {
							// 已阅读
							read_drawable = getResources().getDrawable(R.drawable.icon_exam_read);
							holder3.readTagText.setTextColor(getResources().getColor(R.color.color_838383));
							holder3.readNumText.setText(((Record) getRecords(RecoderAllActivity.this).get(position)).read + "/" + ((Record) getRecords(RecoderAllActivity.this).get(position)).readNum);
						}
					}

					read_drawable.setBounds(0, 0, read_drawable.getMinimumWidth(), read_drawable.getMinimumHeight());
					holder3.readTagText.setCompoundDrawables(read_drawable, null, null, null);

					break;
				case 2:
					// 设置顶部

					String teacherName2 = NoticeMessages.localizeSelfName(RecoderAllActivity.this.getApplicationContext(), ((Record) getRecords(RecoderAllActivity.this).get(position)).teacherName);
					// The teacher name goes through localizeSelfName before display, and homework
					// rows show it in place of a recipient.
					holder2.dayTitleView.setText(teacherName2);

					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTime == 1) {
						// 是定时的
						if (((Record) getRecords(RecoderAllActivity.this).get(position)).timingType == 0) {
							holder2.dayDateView.setText(getDateHelper(RecoderAllActivity.this).formatDate((long) ((Record) getRecords(RecoderAllActivity.this).get(position)).timing * 1000) + "  " + getResources().getString(R.string.send));
							holder2.dayDateView.setTextColor(Color.parseColor("#1E9D59"));

						} else {
							holder2.dayDateView.setText(getDateHelper(RecoderAllActivity.this).formatDate((long) ((Record) getRecords(RecoderAllActivity.this).get(position)).timing * 1000));
							holder2.dayDateView.setTextColor(Color.parseColor("#B4B2B2"));
						}

					} else {
						holder2.dayDateView.setText(getDateHelper(RecoderAllActivity.this).formatDate((long) ((Record) getRecords(RecoderAllActivity.this).get(position)).noteAddTime * 1000));
						holder2.dayDateView.setTextColor(Color.parseColor("#B4B2B2"));
					}
					// Only records with isMe 0 get the edit area, which opens the popup with
					// "homework"; for other records it is hidden.
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isMe == 0) {
						// 是自己的可以编辑
						holder2.editLayout.setVisibility(View.VISIBLE);
						holder2.editLayout.setOnClickListener(new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {

								accessAppendLabel(RecoderAllActivity.this, position, "homework");
							}
						});
					} else {
						holder2.editLayout.setVisibility(View.GONE);
					}

					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTime == 1 && ((Record) getRecords(RecoderAllActivity.this).get(position)).timingType == 0) {
						holder2.dayCountView.setVisibility(View.GONE);
						holder2.footerLayout.setEnabled(false);
					} else {
						if (((Record) getRecords(RecoderAllActivity.this).get(position)).hasSendParent == 0) {
							holder2.dayCountView.setVisibility(View.VISIBLE);
							holder2.footerLayout.setEnabled(false);
						} else {
							// 正常 没有已撤回标签 底下布局可以接收事件
							holder2.dayCountView.setVisibility(View.GONE);
							holder2.footerLayout.setEnabled(true);
							// isOwn is captured when the row binds and passed to the server status
							// loader below.
							final boolean isOwn = ((Record) getRecords(RecoderAllActivity.this).get(position)).isMe == 0;// 是否是当前用户作为发布者

							holder2.footerLayout.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									ReadStatusDao dao = new ReadStatusDao(getApplicationContext());
									int numbers = dao.getReadCount(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);

									if (numbers == ((Record) getRecords(RecoderAllActivity.this).get(position)).readNum) {
										// 现在是从数据库数据展示
										ArrayList<RecoderReadStatus> readStudents = dao.queryReadStudents(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);
										ArrayList<RecoderReadStatus> unReadStudents = dao.queryUnreadStudents(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);

										if (unReadStudents != null && unReadStudents.size() > 0) {
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).showStatusDialog(true, true, 1, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, readStudents, unReadStudents, classBeanOf(RecoderAllActivity.this).classId, "1");

											StringBuffer buffer = new StringBuffer();
											for (int i = 0; i < unReadStudents.size(); i++) {

												buffer.append(",").append(unReadStudents.get(i).studentId);
											}
											String studentIds = buffer.toString().replaceFirst(",", "");

											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).loadReadPage(studentIds, (Record) getRecords(RecoderAllActivity.this).get(position), getWindowHelper(RecoderAllActivity.this).getVersionName(getApplicationContext()), (int) (System.currentTimeMillis() / 1000),
													new RecordReadDialogHelper.ReadStatusCallback() {

														@Override
														public void onLoaded() {
														}

														@Override
														public void onCountLoaded(int number) {
															((Record) getRecords(RecoderAllActivity.this).get(position)).read = number;
															adapterOf(RecoderAllActivity.this).notifyDataSetChanged();
														}
													});

										} else {
											// 现在没有数据 可以刷新
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).showStatusDialog(false, true, 1, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, readStudents, unReadStudents, classBeanOf(RecoderAllActivity.this).classId, "1");
										}
									} else {
										// 现在还是从服务器中数据展示，不管有没有数据，都刷新

										RecordReadDialogHelper.getInstance(RecoderAllActivity.this).loadReadStatus(isOwn, (Record) getRecords(RecoderAllActivity.this).get(position), "1", new RecordReadDialogHelper.ReadStatusCallback() {

											@Override
											public void onLoaded() {
												adapterOf(RecoderAllActivity.this).notifyDataSetChanged();
											}

											@Override
											public void onCountLoaded(int number) {
											}

										});

									}

								}
							});
						}
					}

					// 公告
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).noteText != null && !((Record) getRecords(RecoderAllActivity.this).get(position)).noteText.trim().equals("")) {

						holder2.contentText.setVisibility(View.VISIBLE);

						holder2.contentText.setText(PhoneFormatter.buildEmojiText(RecoderAllActivity.this, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteText, faceMap, holder2.contentText));
					} else {
						holder2.contentText.setVisibility(View.GONE);
					}
					// 语音
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.noteAudioUrl != null && ((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.noteAudioUrl.size() > 0) {
						holder2.audioGrid.setVisibility(View.VISIBLE);

						holder2.audioGrid.setAdapter(new AudioListAdapter(RecoderAllActivity.this.getApplicationContext(), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.noteAudioUrl));
					} else {
						holder2.audioGrid.setVisibility(View.GONE);
					}
					// 图片
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.msgImgUrl != null && ((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.msgImgUrl.size() > 0) {
						holder2.pictureGrid.setVisibility(View.VISIBLE);

						holder2.pictureGrid.setAdapter(new ImageGridAdapter(RecoderAllActivity.this.getApplicationContext(), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.msgImgUrl));
					} else {
						holder2.pictureGrid.setVisibility(View.GONE);
					}
					// 设置底部布局

					Drawable drawable;
					// The completion row shows taskNum over readNum for sent homework that needs
					// submission. Records with isSignature 0 show the no-submission label, revoked
					// records show grey, and pending timed ones show "- / -"; only the sent case
					// is enabled.
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTime == 1 && ((Record) getRecords(RecoderAllActivity.this).get(position)).timingType == 0) {
						drawable = getResources().getDrawable(R.drawable.icon_exam_sing);
						holder2.homeworkText.setTextColor(RecoderAllActivity.this.getResources().getColor(R.color.color_838383));
						holder2.homeworkText.setText(RecoderAllActivity.this.getResources().getString(R.string.completion));
						holder2.homeworkNumText.setText("- / -");
						holder2.homeworkLayout.setEnabled(false);

					} else {
						if (((Record) getRecords(RecoderAllActivity.this).get(position)).isSignature == 0) {
							drawable = getResources().getDrawable(R.drawable.icon_exam_unsing);
							holder2.homeworkText.setTextColor(RecoderAllActivity.this.getResources().getColor(R.color.color_d1d1d1));
							holder2.homeworkText.setText(RecoderAllActivity.this.getResources().getString(R.string.no_submit_required));
							holder2.homeworkNumText.setText("");
							holder2.homeworkLayout.setEnabled(false);
						} else {
							if (((Record) getRecords(RecoderAllActivity.this).get(position)).hasSendParent == 0) {
								drawable = getResources().getDrawable(R.drawable.icon_exam_unsing);

								holder2.homeworkText.setTextColor(RecoderAllActivity.this.getResources().getColor(R.color.color_d1d1d1));
								holder2.homeworkText.setText(RecoderAllActivity.this.getResources().getString(R.string.completion));
								holder2.homeworkNumText.setText("");
								holder2.homeworkLayout.setEnabled(false);
							} else {
								// 需要提交的
								drawable = getResources().getDrawable(R.drawable.icon_exam_sing);
								holder2.homeworkText.setTextColor(RecoderAllActivity.this.getResources().getColor(R.color.color_838383));
								holder2.homeworkText.setText(RecoderAllActivity.this.getResources().getString(R.string.completion));
								holder2.homeworkNumText.setText(((Record) getRecords(RecoderAllActivity.this).get(position)).taskNum + "/" + ((Record) getRecords(RecoderAllActivity.this).get(position)).readNum);
								holder2.homeworkLayout.setEnabled(true);

								final boolean isOwn = ((Record) getRecords(RecoderAllActivity.this).get(position)).isMe == 0;// 是否是当前用户作为发布者

								holder2.homeworkLayout.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										ReadStatusDao dao = new ReadStatusDao(getApplicationContext());
										int numbers = dao.getReadCount(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);

										// Completion data comes from the signed and unsigned local
										// lists, and loadSignPage writes the count it returns into
										// signatureNum.
										if (numbers == ((Record) getRecords(RecoderAllActivity.this).get(position)).readNum) {
											// 现在是从数据库数据展示
											ArrayList<RecoderReadStatus> readStudents = dao.querySignedStudents(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);
											ArrayList<RecoderReadStatus> unReadStudents = dao.queryUnsignedStudents(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);

											int type = 2;

											if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTask == 1 || ((Record) getRecords(RecoderAllActivity.this).get(position)).isTask == 4 || ((Record) getRecords(RecoderAllActivity.this).get(position)).isTask == 5) {
												type = 3;// 签名
											}

											if (unReadStudents != null && unReadStudents.size() > 0) {
												RecordReadDialogHelper.getInstance(RecoderAllActivity.this).showStatusDialog(true, isOwn, type, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, readStudents, unReadStudents, classBeanOf(RecoderAllActivity.this).classId, "1");

												StringBuffer buffer = new StringBuffer();
												for (int i = 0; i < unReadStudents.size(); i++) {

													buffer.append(",").append(unReadStudents.get(i).studentId);
												}
												String studentIds = buffer.toString().replaceFirst(",", "");

												RecordReadDialogHelper.getInstance(RecoderAllActivity.this).loadSignPage(studentIds, (Record) getRecords(RecoderAllActivity.this).get(position), getWindowHelper(RecoderAllActivity.this).getVersionName(getApplicationContext()),
														(int) (System.currentTimeMillis() / 1000), new RecordReadDialogHelper.ReadStatusCallback() {

															@Override
															public void onLoaded() {
															}

															@Override
															public void onCountLoaded(int number) {
																((Record) getRecords(RecoderAllActivity.this).get(position)).signatureNum = number;
																adapterOf(RecoderAllActivity.this).notifyDataSetChanged();
															}
														});

											} else {
												// 现在没有数据 可以刷新
												RecordReadDialogHelper.getInstance(RecoderAllActivity.this).showStatusDialog(false, isOwn, type, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, readStudents, unReadStudents, classBeanOf(RecoderAllActivity.this).classId, "1");
											}
										} else {
											// 现在还是从服务器中数据展示，不管有没有数据，都刷新

											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).loadSignStatus(isOwn, (Record) getRecords(RecoderAllActivity.this).get(position), "1", new RecordReadDialogHelper.ReadStatusCallback() {

												@Override
												public void onLoaded() {
													adapterOf(RecoderAllActivity.this).notifyDataSetChanged();
												}

												@Override
												public void onCountLoaded(int number) {
												}

											});

										}

									}
								});
							}
						}
					}

					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					holder2.homeworkText.setCompoundDrawables(drawable, null, null, null);

					Drawable read_drawable2;

					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTime == 1 && ((Record) getRecords(RecoderAllActivity.this).get(position)).timingType == 0) {
						read_drawable2 = getResources().getDrawable(R.drawable.icon_exam_read);
						holder2.footerTitleView.setTextColor(getResources().getColor(R.color.color_838383));
						holder2.footerCountView.setText("- / -");

					} else {
						if (((Record) getRecords(RecoderAllActivity.this).get(position)).hasSendParent == 0) {
							// 未阅读
							read_drawable2 = getResources().getDrawable(R.drawable.icon_exam_unread);
							holder2.footerTitleView.setTextColor(getResources().getColor(R.color.color_d1d1d1));
							holder2.footerCountView.setText("");

						} else {
							// 已阅读
							read_drawable2 = getResources().getDrawable(R.drawable.icon_exam_read);
							holder2.footerTitleView.setTextColor(getResources().getColor(R.color.color_838383));
							holder2.footerCountView.setText(((Record) getRecords(RecoderAllActivity.this).get(position)).read + "/" + ((Record) getRecords(RecoderAllActivity.this).get(position)).readNum);
						}
					}
					read_drawable2.setBounds(0, 0, read_drawable2.getMinimumWidth(), read_drawable2.getMinimumHeight());
					holder2.footerTitleView.setCompoundDrawables(read_drawable2, null, null, null);

					// 设置中间作业类型
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).taskMode == 1) {
						// taskMode 1 shows the original-mode label and hides the detail link; 2
						// shows picture submission, and any other value shows audio submission.
						// Both of those keep the detail link visible.
						holder2.firstRowTitleView.setText(getResources().getString(R.string.original_mode));
						holder2.detailText.setVisibility(View.GONE);
					} else if (((Record) getRecords(RecoderAllActivity.this).get(position)).taskMode == 2) {
						holder2.firstRowTitleView.setText(getResources().getString(R.string.commit_picture));
						holder2.detailText.setVisibility(View.VISIBLE);
					} else {
						holder2.firstRowTitleView.setText(getResources().getString(R.string.commit_audio));
						holder2.detailText.setVisibility(View.VISIBLE);
					}

					// 设置查看

					holder2.detailText.setOnTouchListener(new ScaleTouchListener());
					holder2.detailText.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(RecoderAllActivity.this, ListOfStudentsSubmittedHomeworkActivity.class);
							intent.putExtra("cId", classBeanOf(RecoderAllActivity.this).classId);
							intent.putExtra("cName", classBeanOf(RecoderAllActivity.this).className);
							intent.putExtra("recordId", ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);
							startActivity(intent);
						}
					});

					break;

				case 3:

					// 设置收件人
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).objType == 1) {
						// Collection form rows label their recipients the same way as plain notes.
						holder4.dayTitleView.setText(getResources().getString(R.string.class_all));
					} else {
						holder4.dayTitleView.setText(((Record) getRecords(RecoderAllActivity.this).get(position)).objName);

					}

					// 设置顶部

					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTime == 1) {
						// 是定时的
						if (((Record) getRecords(RecoderAllActivity.this).get(position)).timingType == 0) {
							holder4.dayDateView.setText(getDateHelper(RecoderAllActivity.this).formatDate((long) ((Record) getRecords(RecoderAllActivity.this).get(position)).timing * 1000) + "  " + getResources().getString(R.string.send));
							holder4.dayDateView.setTextColor(Color.parseColor("#1E9D59"));

						} else {
							holder4.dayDateView.setText(getDateHelper(RecoderAllActivity.this).formatDate((long) ((Record) getRecords(RecoderAllActivity.this).get(position)).timing * 1000));
							holder4.dayDateView.setTextColor(Color.parseColor("#B4B2B2"));
						}

					} else {
						holder4.dayDateView.setText(getDateHelper(RecoderAllActivity.this).formatDate((long) ((Record) getRecords(RecoderAllActivity.this).get(position)).noteAddTime * 1000));
						holder4.dayDateView.setTextColor(Color.parseColor("#B4B2B2"));
					}
					// Unlike the other layouts, the revoked tag here is the only thing these two
					// checks set; the status areas are enabled or disabled further down.
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTime == 1 && ((Record) getRecords(RecoderAllActivity.this).get(position)).timingType == 0) {
						holder4.dayCountView.setVisibility(View.GONE);

					} else {
						if (((Record) getRecords(RecoderAllActivity.this).get(position)).hasSendParent == 0) {
							holder4.dayCountView.setVisibility(View.VISIBLE);

						} else {
							holder4.dayCountView.setVisibility(View.GONE);

						}

					}

					// 设置编辑
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isMe == 0) {
						// 是自己的可以编辑
						holder4.editLayout.setVisibility(View.VISIBLE);
						// Only records with isMe 0 can be edited; the popup gets "information".
						holder4.editLayout.setOnClickListener(new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {

								accessAppendLabel(RecoderAllActivity.this, position, "information");

							}
						});
					} else {
						holder4.editLayout.setVisibility(View.GONE);
					}
					// 公告
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).noteText != null && !((Record) getRecords(RecoderAllActivity.this).get(position)).noteText.trim().equals("")) {

						holder4.contentText.setVisibility(View.VISIBLE);

						holder4.contentText.setText(PhoneFormatter.buildEmojiText(RecoderAllActivity.this, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteText, faceMap, holder4.contentText));
					} else {
						holder4.contentText.setVisibility(View.GONE);
					}
					// 语音
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.noteAudioUrl != null && ((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.noteAudioUrl.size() > 0) {
						holder4.audioGrid.setVisibility(View.VISIBLE);
						holder4.audioGrid.setAdapter(new AudioListAdapter(RecoderAllActivity.this.getApplicationContext(), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.noteAudioUrl));
					} else {
						holder4.audioGrid.setVisibility(View.GONE);
					}
					// 设置表格
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).informationJsonAry != null && ((Record) getRecords(RecoderAllActivity.this).get(position)).informationJsonAry.size() > 0) {
						// The form table is refilled by TableFiller on every bind from
						// informationJsonAry; an empty or missing array hides the table.
						holder4.formTable.setVisibility(View.VISIBLE);
						TableFiller tableFiller = new TableFiller(RecoderAllActivity.this);
						tableFiller.fillTable(holder4.formTable, ((Record) getRecords(RecoderAllActivity.this).get(position)).informationJsonAry);

					} else {
						holder4.formTable.setVisibility(View.GONE);
					}

					// 设置下面的查看
					holder4.detailText.setOnClickListener(new OnClickListener() {
						// The detail link uses the record's own classId, not the class from the
						// intent.
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(RecoderAllActivity.this, GatherInformationListActivity.class);
							intent.putExtra("cId", ((Record) getRecords(RecoderAllActivity.this).get(position)).classId);
							intent.putExtra("nId", ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);
							startActivity(intent);
						}
					});

					// Completion shows signatureNum over readNum and is enabled only for sent
					// records; pending ones show "- / -" and revoked ones stay grey with no count.
					Drawable sign_drawable3;
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTime == 1 && ((Record) getRecords(RecoderAllActivity.this).get(position)).timingType == 0) {
						sign_drawable3 = getResources().getDrawable(R.drawable.icon_exam_sing);
						holder4.completionText.setTextColor(getResources().getColor(R.color.color_838383));
						holder4.completionNumText.setText("- / -");
						holder4.completionLayout.setEnabled(false);

					} else {

						if (((Record) getRecords(RecoderAllActivity.this).get(position)).hasSendParent == 0) {
							// 未签名
							sign_drawable3 = getResources().getDrawable(R.drawable.icon_exam_unsing);
							holder4.completionText.setTextColor(getResources().getColor(R.color.color_d1d1d1));
							holder4.completionNumText.setText("");
							holder4.completionLayout.setEnabled(false);

						} else {
							// 签名
							sign_drawable3 = getResources().getDrawable(R.drawable.icon_exam_sing);
							holder4.completionText.setTextColor(getResources().getColor(R.color.color_838383));
							holder4.completionNumText.setText(((Record) getRecords(RecoderAllActivity.this).get(position)).signatureNum + "/" + ((Record) getRecords(RecoderAllActivity.this).get(position)).readNum);
							holder4.completionLayout.setEnabled(true);

							final boolean isOwn = ((Record) getRecords(RecoderAllActivity.this).get(position)).isMe == 0;// 是否是当前用户作为发布者

							holder4.completionLayout.setOnClickListener(new OnClickListener() {// 签名

								@Override
								public void onClick(View v) {
									ReadStatusDao dao = new ReadStatusDao(getApplicationContext());

									int numbers = dao.getReadCount(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);

									if (numbers == ((Record) getRecords(RecoderAllActivity.this).get(position)).readNum) {
										// 现在是从数据库数据展示
										ArrayList<RecoderReadStatus> signedList = dao.querySignedStudents(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);
										ArrayList<RecoderReadStatus> unsignedList = dao.queryUnsignedStudents(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);

										int type = 2;

										if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTask == 1 || ((Record) getRecords(RecoderAllActivity.this).get(position)).isTask == 4 || ((Record) getRecords(RecoderAllActivity.this).get(position)).isTask == 5) {
											type = 3;// 签名
										}

										if (unsignedList != null && unsignedList.size() > 0) {
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).showStatusDialog(true, isOwn, type, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, signedList, unsignedList, classBeanOf(RecoderAllActivity.this).classId, "1");

											StringBuffer buffer = new StringBuffer();
											for (int i = 0; i < unsignedList.size(); i++) {

												buffer.append(",").append(unsignedList.get(i).studentId);
											}
											String studentIds = buffer.toString().replaceFirst(",", "");
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).loadSignPage(studentIds, (Record) getRecords(RecoderAllActivity.this).get(position), getWindowHelper(RecoderAllActivity.this).getVersionName(getApplicationContext()),
													(int) (System.currentTimeMillis() / 1000), new RecordReadDialogHelper.ReadStatusCallback() {

														@Override
														public void onLoaded() {
														}

														@Override
														public void onCountLoaded(int number) {
															((Record) getRecords(RecoderAllActivity.this).get(position)).signatureNum = number;
															adapterOf(RecoderAllActivity.this).notifyDataSetChanged();
														}
													});

										} else {
											// 现在没有数据 可以刷新
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).showStatusDialog(false, isOwn, type, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, signedList, unsignedList, classBeanOf(RecoderAllActivity.this).classId, "1");

										}
									} else {
										// 现在还是从服务器中数据展示，不管有没有数据，都刷新

										RecordReadDialogHelper.getInstance(RecoderAllActivity.this).loadSignStatus(isOwn, (Record) getRecords(RecoderAllActivity.this).get(position), "1", new RecordReadDialogHelper.ReadStatusCallback() {

											@Override
											public void onLoaded() {
												adapterOf(RecoderAllActivity.this).notifyDataSetChanged();
											}

											@Override
											public void onCountLoaded(int number) {
											}

										});

									}

								}
							});
						}
					}

					sign_drawable3.setBounds(0, 0, sign_drawable3.getMinimumWidth(), sign_drawable3.getMinimumHeight());
					holder4.completionText.setCompoundDrawables(sign_drawable3, null, null, null);

					// 设置阅读状态
					Drawable read_drawable3;
					// The read footer is enabled only for sent records. Its dialog flow matches
					// the plain note's read area, apart from passing the row's isOwn to the server
					// loader.
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTime == 1 && ((Record) getRecords(RecoderAllActivity.this).get(position)).timingType == 0) {
						read_drawable3 = getResources().getDrawable(R.drawable.icon_exam_read);
						holder4.footerTitleView.setTextColor(getResources().getColor(R.color.color_838383));
						holder4.footerCountView.setText("- / -");
						holder4.footerLayout.setEnabled(false);

					} else {

						if (((Record) getRecords(RecoderAllActivity.this).get(position)).hasSendParent == 0) {
							// 未阅读
							read_drawable3 = getResources().getDrawable(R.drawable.icon_exam_unread);
							holder4.footerTitleView.setTextColor(getResources().getColor(R.color.color_d1d1d1));
							holder4.footerCountView.setText("");
							holder4.footerLayout.setEnabled(false);

						} else {
							// 已阅读
							read_drawable3 = getResources().getDrawable(R.drawable.icon_exam_read);
							holder4.footerTitleView.setTextColor(getResources().getColor(R.color.color_838383));
							holder4.footerCountView.setText(((Record) getRecords(RecoderAllActivity.this).get(position)).read + "/" + ((Record) getRecords(RecoderAllActivity.this).get(position)).readNum);
							holder4.footerLayout.setEnabled(true);

							final boolean isOwn = ((Record) getRecords(RecoderAllActivity.this).get(position)).isMe == 0;// 是否是当前用户作为发布者

							holder4.footerLayout.setOnClickListener(new OnClickListener() {// 阅读

								@Override
								public void onClick(View v) {
									ReadStatusDao dao = new ReadStatusDao(getApplicationContext());

									int numbers = dao.getReadCount(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);

									if (numbers == ((Record) getRecords(RecoderAllActivity.this).get(position)).readNum) {
										// 现在是从数据库数据展示
										ArrayList<RecoderReadStatus> readStudents = dao.queryReadStudents(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);
										ArrayList<RecoderReadStatus> unReadStudents = dao.queryUnreadStudents(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);

										if (unReadStudents != null && unReadStudents.size() > 0) {
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).showStatusDialog(true, true, 1, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, readStudents, unReadStudents, classBeanOf(RecoderAllActivity.this).classId, "1");
											StringBuffer buffer = new StringBuffer();
											for (int i = 0; i < unReadStudents.size(); i++) {

												buffer.append(",").append(unReadStudents.get(i).studentId);
											}
											String studentIds = buffer.toString().replaceFirst(",", "");
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).loadReadPage(studentIds, (Record) getRecords(RecoderAllActivity.this).get(position), getWindowHelper(RecoderAllActivity.this).getVersionName(getApplicationContext()),
													(int) (System.currentTimeMillis() / 1000), new RecordReadDialogHelper.ReadStatusCallback() {

														@Override
														public void onLoaded() {
														}

														@Override
														public void onCountLoaded(int number) {
															((Record) getRecords(RecoderAllActivity.this).get(position)).read = number;
															adapterOf(RecoderAllActivity.this).notifyDataSetChanged();
														}
													});

										} else {
											// 现在没有数据 可以刷新
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).showStatusDialog(false, true, 1, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, readStudents, unReadStudents, classBeanOf(RecoderAllActivity.this).classId, "1");

										}
									} else {
										// 现在还是从服务器中数据展示，不管有没有数据，都刷新

										RecordReadDialogHelper.getInstance(RecoderAllActivity.this).loadReadStatus(isOwn, (Record) getRecords(RecoderAllActivity.this).get(position), "1", new RecordReadDialogHelper.ReadStatusCallback() {

											@Override
											public void onLoaded() {
												adapterOf(RecoderAllActivity.this).notifyDataSetChanged();
											}

											@Override
											public void onCountLoaded(int number) {
											}

										});

									}

								}
							});
						}
					}

					read_drawable3.setBounds(0, 0, read_drawable3.getMinimumWidth(), read_drawable3.getMinimumHeight());
					holder4.footerTitleView.setCompoundDrawables(read_drawable3, null, null, null);

					break;
				case 4:

					// 设置顶部时间布局
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTime == 1) {
						// 是定时的
						if (((Record) getRecords(RecoderAllActivity.this).get(position)).timingType == 0) {
							// The vote layout has no recipient line, so the time goes into
							// dayTitleView, with the same timing rules as the other layouts.
							holder5.dayTitleView.setText(getDateHelper(RecoderAllActivity.this).formatDate((long) ((Record) getRecords(RecoderAllActivity.this).get(position)).timing * 1000) + "  " + getResources().getString(R.string.send));
							holder5.dayTitleView.setTextColor(Color.parseColor("#1E9D59"));

						} else {
							holder5.dayTitleView.setText(getDateHelper(RecoderAllActivity.this).formatDate((long) ((Record) getRecords(RecoderAllActivity.this).get(position)).timing * 1000));
							holder5.dayTitleView.setTextColor(Color.parseColor("#B4B2B2"));
						}

					} else {
						holder5.dayTitleView.setText(getDateHelper(RecoderAllActivity.this).formatDate((long) ((Record) getRecords(RecoderAllActivity.this).get(position)).noteAddTime * 1000));
						holder5.dayTitleView.setTextColor(Color.parseColor("#B4B2B2"));
					}
					// 已撤回
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTime == 1 && ((Record) getRecords(RecoderAllActivity.this).get(position)).timingType == 0) {
						holder5.dayDateView.setVisibility(View.GONE);

					} else {
						if (((Record) getRecords(RecoderAllActivity.this).get(position)).hasSendParent == 0) {
							holder5.dayDateView.setVisibility(View.VISIBLE);
						} else {
							holder5.dayDateView.setVisibility(View.GONE);
						}

					}

					// Only records with isMe 0 can be edited; the popup type "forward_vote" makes
					// forwarding send the whole Record.
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isMe == 0) {

						// 是自己的可以编辑
						holder5.editLayout.setVisibility(View.VISIBLE);
						holder5.editLayout.setOnClickListener(new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								accessAppendLabel(RecoderAllActivity.this, position, "forward_vote");
							}
						});
					} else {
						holder5.editLayout.setVisibility(View.GONE);
					}

					// 常规
					// 公告
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).noteText != null && !((Record) getRecords(RecoderAllActivity.this).get(position)).noteText.trim().equals("")) {

						holder5.contentText.setVisibility(View.VISIBLE);
						holder5.contentText.setText(PhoneFormatter.buildEmojiText(RecoderAllActivity.this, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteText, faceMap, holder5.contentText));
					} else {
						holder5.contentText.setVisibility(View.GONE);
					}
					// 语音
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.noteAudioUrl != null && ((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.noteAudioUrl.size() > 0) {
						holder5.audioGrid.setVisibility(View.VISIBLE);
						holder5.audioGrid.setAdapter(new AudioListAdapter(RecoderAllActivity.this.getApplicationContext(), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.noteAudioUrl));
					} else {
						holder5.audioGrid.setVisibility(View.GONE);
					}
					// 图片
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.msgImgUrl != null && ((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.msgImgUrl.size() > 0) {
						holder5.pictureGrid.setVisibility(View.VISIBLE);

						holder5.pictureGrid.setAdapter(new ImageGridAdapter(RecoderAllActivity.this.getApplicationContext(), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteFileUrl.msgImgUrl));
					} else {
						holder5.pictureGrid.setVisibility(View.GONE);
					}
					// 投票
					// 设置投票头部布局

					// 投票选项
					int voteNum = ((Record) getRecords(RecoderAllActivity.this).get(position)).votingOptions;

					// 当前选项
					if (voteNum == 2) {
						// votingOptions 2 and 3 select the double and multi labels; any other
						// value shows the single-choice label.
						holder5.firstRowTitleView.setText(getResources().getString(R.string.vote_mode_double));
					} else if (voteNum == 3) {
						holder5.firstRowTitleView.setText(getResources().getString(R.string.vote_mode_multi));
					} else {
						holder5.firstRowTitleView.setText(getResources().getString(R.string.vote_mode_signle));
					}

					// 投票总数
					int totalNum = 0;
					// Sums voteNum over all options, so options of 3, 5 and 4 votes show a total
					// of 12. voteInformationArray is read without a null check, so vote records
					// must always carry a list, even an empty one.
					for (int i = 0; i < ((Record) getRecords(RecoderAllActivity.this).get(position)).voteInformationArray.size(); i++) {
						totalNum = totalNum + ((Record) getRecords(RecoderAllActivity.this).get(position)).voteInformationArray.get(i).voteNum;
					}

					holder5.firstRowCountView.setText(NoticeMessages.voteCountText(getApplicationContext(), totalNum));

					// The record's readNum is passed as the scale for the option bars; when it is
					// 0 the bars are not redrawn.
					accessAddVoteBars(RecoderAllActivity.this, RecoderAllActivity.this, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, ((Record) getRecords(RecoderAllActivity.this).get(position)).voteInformationArray, holder5.firstRowLayout, ((Record) getRecords(RecoderAllActivity.this).get(position)).readNum);

					Drawable signDrawable;

					// The completion area shows signatureNum over readNum only for sent votes;
					// pending votes show "- / -" and revoked ones stay grey.
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTime == 1 && ((Record) getRecords(RecoderAllActivity.this).get(position)).timingType == 0) {
						signDrawable = RecoderAllActivity.this.getResources().getDrawable(R.drawable.icon_exam_sing);
						holder5.completionText.setTextColor(RecoderAllActivity.this.getResources().getColor(R.color.color_838383));
						holder5.completionNumText.setText("- / -");
						holder5.completionLayout.setEnabled(false);
					} else {

						if (((Record) getRecords(RecoderAllActivity.this).get(position)).hasSendParent == 0) {
							signDrawable = getResources().getDrawable(R.drawable.icon_exam_unsing);
							holder5.completionText.setTextColor(getResources().getColor(R.color.color_d1d1d1));
							holder5.completionNumText.setText("");
							holder5.completionLayout.setEnabled(false);
						} else {
							// 签名
							signDrawable = getResources().getDrawable(R.drawable.icon_exam_sing);
							holder5.completionText.setTextColor(getResources().getColor(R.color.color_838383));
							holder5.completionNumText.setText(((Record) getRecords(RecoderAllActivity.this).get(position)).signatureNum + "/" + ((Record) getRecords(RecoderAllActivity.this).get(position)).readNum);
							holder5.completionLayout.setEnabled(true);

							final boolean isOwn = ((Record) getRecords(RecoderAllActivity.this).get(position)).isMe == 0;// 是否是当前用户作为发布者

							holder5.completionLayout.setOnClickListener(new OnClickListener() {// 签名

								@Override
								public void onClick(View v) {
									ReadStatusDao dao = new ReadStatusDao(getApplicationContext());

									int numbers = dao.getReadCount(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);

									if (numbers == ((Record) getRecords(RecoderAllActivity.this).get(position)).readNum) {
										// 现在是从数据库数据展示
										ArrayList<RecoderReadStatus> signedList = dao.querySignedStudents(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);
										ArrayList<RecoderReadStatus> unsignedList = dao.queryUnsignedStudents(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);

										int type = 2;

										if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTask == 1 || ((Record) getRecords(RecoderAllActivity.this).get(position)).isTask == 4 || ((Record) getRecords(RecoderAllActivity.this).get(position)).isTask == 5) {
											type = 3;// 签名
										}
										if (unsignedList != null && unsignedList.size() > 0) {
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).showStatusDialog(true, isOwn, type, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, signedList, unsignedList, classBeanOf(RecoderAllActivity.this).classId, "1");
											StringBuffer buffer = new StringBuffer();
											for (int i = 0; i < unsignedList.size(); i++) {

												buffer.append(",").append(unsignedList.get(i).studentId);
											}
											String studentIds = buffer.toString().replaceFirst(",", "");
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).loadSignPage(studentIds, (Record) getRecords(RecoderAllActivity.this).get(position), getWindowHelper(RecoderAllActivity.this).getVersionName(getApplicationContext()),
													(int) (System.currentTimeMillis() / 1000), new RecordReadDialogHelper.ReadStatusCallback() {

														@Override
														public void onLoaded() {
														}

														@Override
														public void onCountLoaded(int number) {
															((Record) getRecords(RecoderAllActivity.this).get(position)).signatureNum = number;
															adapterOf(RecoderAllActivity.this).notifyDataSetChanged();
														}
													});

										} else {
											// 现在没有数据 可以刷新
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).showStatusDialog(false, isOwn, type, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, signedList, unsignedList, classBeanOf(RecoderAllActivity.this).classId, "1");

										}
									} else {
										// 现在还是从服务器中数据展示，不管有没有数据，都刷新

										RecordReadDialogHelper.getInstance(RecoderAllActivity.this).loadSignStatus(isOwn, (Record) getRecords(RecoderAllActivity.this).get(position), "1", new RecordReadDialogHelper.ReadStatusCallback() {

											@Override
											public void onLoaded() {
												adapterOf(RecoderAllActivity.this).notifyDataSetChanged();
											}

											@Override
											public void onCountLoaded(int number) {
											}

										});

									}

								}
							});
						}
					}

					signDrawable.setBounds(0, 0, signDrawable.getMinimumWidth(), signDrawable.getMinimumHeight());
					holder5.completionText.setCompoundDrawables(signDrawable, null, null, null);

					// 阅读状态

					Drawable readDrawable;
					// The read footer for votes follows the same enabled and text rules as the
					// other layouts.
					if (((Record) getRecords(RecoderAllActivity.this).get(position)).isTime == 1 && ((Record) getRecords(RecoderAllActivity.this).get(position)).timingType == 0) {
						readDrawable = getResources().getDrawable(R.drawable.icon_exam_read);
						holder5.footerTitleView.setTextColor(getResources().getColor(R.color.color_838383));
						holder5.footerCountView.setText("- / -");
						holder5.footerLayout.setEnabled(false);

					} else {
						if (((Record) getRecords(RecoderAllActivity.this).get(position)).hasSendParent == 0) {
							// 未阅读
							readDrawable = getResources().getDrawable(R.drawable.icon_exam_unread);
							holder5.footerTitleView.setTextColor(getResources().getColor(R.color.color_d1d1d1));
							holder5.footerCountView.setText("");
							holder5.footerLayout.setEnabled(false);

						} else {
							// 已阅读
							readDrawable = getResources().getDrawable(R.drawable.icon_exam_read);
							holder5.footerTitleView.setTextColor(getResources().getColor(R.color.color_838383));
							holder5.footerCountView.setText(((Record) getRecords(RecoderAllActivity.this).get(position)).read + "/" + ((Record) getRecords(RecoderAllActivity.this).get(position)).readNum);
							holder5.footerLayout.setEnabled(true);

							final boolean isOwn = ((Record) getRecords(RecoderAllActivity.this).get(position)).isMe == 0;// 是否是当前用户作为发布者

							holder5.footerLayout.setOnClickListener(new OnClickListener() {// 阅读

								@Override
								public void onClick(View v) {
									ReadStatusDao dao = new ReadStatusDao(getApplicationContext());

									int numbers = dao.getReadCount(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);
									if (numbers == ((Record) getRecords(RecoderAllActivity.this).get(position)).readNum) {
										// 现在是从数据库数据展示
										ArrayList<RecoderReadStatus> readStudents = dao.queryReadStudents(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);
										ArrayList<RecoderReadStatus> unReadStudents = dao.queryUnreadStudents(getCurrentUser(RecoderAllActivity.this), ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID);

										if (unReadStudents != null && unReadStudents.size() > 0) {
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).showStatusDialog(true, true, 1, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, readStudents, unReadStudents, classBeanOf(RecoderAllActivity.this).classId, "1");
											StringBuffer buffer = new StringBuffer();
											for (int i = 0; i < unReadStudents.size(); i++) {

												buffer.append(",").append(unReadStudents.get(i).studentId);
											}
											String studentIds = buffer.toString().replaceFirst(",", "");
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).loadReadPage(studentIds, (Record) getRecords(RecoderAllActivity.this).get(position), getWindowHelper(RecoderAllActivity.this).getVersionName(getApplicationContext()),
													(int) (System.currentTimeMillis() / 1000), new RecordReadDialogHelper.ReadStatusCallback() {

														@Override
														public void onLoaded() {
														}

														@Override
														public void onCountLoaded(int number) {
															((Record) getRecords(RecoderAllActivity.this).get(position)).read = number;
															adapterOf(RecoderAllActivity.this).notifyDataSetChanged();
														}
													});

										} else {
											// 现在没有数据 可以刷新
											RecordReadDialogHelper.getInstance(RecoderAllActivity.this).showStatusDialog(false, true, 1, ((Record) getRecords(RecoderAllActivity.this).get(position)).noteID, readStudents, unReadStudents, classBeanOf(RecoderAllActivity.this).classId, "1");
										}
									} else {
										// 现在还是从服务器中数据展示，不管有没有数据，都刷新

										RecordReadDialogHelper.getInstance(RecoderAllActivity.this).loadReadStatus(isOwn, (Record) getRecords(RecoderAllActivity.this).get(position), "1", new RecordReadDialogHelper.ReadStatusCallback() {

											@Override
											public void onLoaded() {
												adapterOf(RecoderAllActivity.this).notifyDataSetChanged();
											}

											@Override
											public void onCountLoaded(int number) {
											}

										});

									}
								}
							});
						}
					}

					readDrawable.setBounds(0, 0, readDrawable.getMinimumWidth(), readDrawable.getMinimumHeight());
					holder5.footerTitleView.setCompoundDrawables(readDrawable, null, null, null);

					break;

			}
			return convertView;
		}

		/**
		 * Holder for the plain note layout (type 1): recipient, time, revoked tag, edit area,
		 * text, grids, and the signature and read rows.
		 */
		public class DayImagesHolder {

			public TextView dayTitleView;// 收件人
			public TextView dayDateView;// 时间

			public TextView dayCountView;// 已撤回标签

			public RelativeLayout editLayout;

			public TextView contentText;// 内容

			public MyGridView audioGrid, pictureGrid;

			// 签名布局
			public RelativeLayout firstRowLayout;
			public TextView firstRowTitleView;
			public TextView firstRowCountView;

			// 阅读布局
			public RelativeLayout readLayout;
			public TextView readTagText;
			public TextView readNumText;
		}

		/**
		 * Holder for the vote layout; the field names are shared with the other holders, but here
		 * the title holds the time and the date field holds the revoked tag.
		 */
		public class MixedItemHolder {

			public TextView dayTitleView;// 时间
			public TextView dayDateView;// 已撤回标签

			public RelativeLayout editLayout;

			public TextView contentText;// 内容

			public MyGridView audioGrid, pictureGrid;

			// 投票头部布局
			public TextView firstRowTitleView;
			public TextView firstRowCountView;
			public LinearLayout firstRowLayout;// 投票布局容器

			public RelativeLayout completionLayout;
			public TextView completionText;
			public TextView completionNumText;

			public RelativeLayout footerLayout;// 阅读布局
			public TextView footerTitleView;
			public TextView footerCountView;
		}

		/**
		 * Holder for the collection form layout, with the form table in place of a picture grid.
		 */
		public class GatherViewHolder {

			public TextView dayTitleView;// 收件人
			public TextView dayDateView;// 时间

			public TextView dayCountView;// 已撤回标签

			public RelativeLayout editLayout;

			public TextView contentText;// 内容

			public MyGridView audioGrid;
			public TableLayout formTable;

			// 底部布局
			public TextView detailText;

			public RelativeLayout completionLayout;
			public TextView completionText;
			public TextView completionNumText;

			public RelativeLayout footerLayout;
			public TextView footerTitleView;
			public TextView footerCountView;
		}

		/**
		 * Holder for the homework layout, with the mode row, detail link, completion row and read
		 * footer.
		 */
		public class DayImagesFooterHolder {

			public TextView dayTitleView;// 教师名字
			public TextView dayDateView;// 时间

			public TextView dayCountView;// 已撤回标签

			public RelativeLayout editLayout;

			public MyGridView audioGrid;
			public TextView contentText;
			public MyGridView pictureGrid;

			// 顶部布局 作业模式
			public RelativeLayout firstRowLayout;
			public TextView firstRowTitleView;

			// 中间布局 查看详情
			public TextView detailText;

			// 中间下方布局 完成人数
			public RelativeLayout homeworkLayout;
			public TextView homeworkText;

			public TextView homeworkNumText;

			// 底部布局
			public RelativeLayout footerLayout;
			public TextView footerTitleView;
			public TextView footerCountView;
		}

		/**
		 * Holder for the link layout.
		 */
		public class TextItemHolder {

			public TextView dateView;
			public TextView revokeTag;
			public RelativeLayout contentLayout;
			public TextView contentText;
			public ImageView image;
			public TextView nameView;
			public LinearLayout container;
		}
        @Override
        public int getViewTypeCount() {
            // Must match the number of values getItemViewType can return, 0 to 4, or the list
            // cannot keep recycled views apart.
            return 5;
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it does not follow a record when rows are inserted
            // at the front.
            return position;
        }

        /**
         * Three-column thumbnail grid. Each cell is a square whose side is the screen width minus
         * 46dp, divided by 3. On a 1080 px wide screen where 46dp is 138 px, each side is (1080 -
         * 138) / 3 = 314 px.
         */
        public class ImageGridAdapter extends BaseAdapter {
            private Context context;
            private ArrayList<ImageFile> imageList;
            private int itemWidth;

            public ImageGridAdapter(Context context,
                                    ArrayList<ImageFile> imageList) {
                super();
                this.context = context;
                this.imageList = imageList;
                Display display = getWindowManager().getDefaultDisplay();
                int width = display.getWidth();
                itemWidth = (width - getWindowHelper(RecoderAllActivity.this)
                        .dpToPx(context, 46.0F)) / 3; // 列数为3，dp转换为px
            }

            @Override
            public int getCount() {
                // A null or empty list gives 0 cells.
                if (imageList != null && imageList.size() > 0) {
                    return imageList.size();
                }
                return 0;
            }

            @Override
            public Object getItem(int position) {
                if (imageList != null && imageList.get(position) != null)
                    return imageList.get(position);
                else
                    return null;
            }

            @Override
            public long getItemId(int arg0) {
                return arg0;
            }

            @Override
            public View getView(final int position, View arg1, ViewGroup arg2) {
                ImageItemHolder holder = null;
                if (arg1 == null) {
                    holder = new ImageItemHolder();
                    arg1 = View.inflate(context, R.layout.noteimgitem, null);
                    holder.imageView = arg1
                            .findViewById(R.id.iv_memo_pic);
                    arg1.setTag(holder);
                } else {
                    holder = (ImageItemHolder) arg1.getTag();
                }
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth,
                        itemWidth);
                holder.imageView.setLayoutParams(params);
                // originalUrl is shown through displayThumbnail when it is set; otherwise the
                // small image is loaded from smallUrlHttp.
                if (null != imageList.get(position)) {
                    if (imageList.get(position).originalUrl != null
                            && !imageList.get(position).originalUrl
                            .equals("")) {
                        getDataHelper(RecoderAllActivity.this)
                                .displayThumbnail(
                                        imageList.get(position).originalUrl,
                                        holder.imageView, null);// 按原图地址显示
                    } else {
                        getDataHelper(RecoderAllActivity.this).displayImage(
                                imageList.get(position).smallUrlHttp,
                                holder.imageView);// 从url加载小图显示
                    }
                }
                // Saves the raw screen coordinates of the press into currentPage2 and lastTab and
                // returns false, so the click below still fires and zooms the pager out of the
                // exact point that was touched.
                holder.imageView.setOnTouchListener(new View.OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // 记录按下时的屏幕坐标
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            setCurrentPage2(RecoderAllActivity.this, (int) event.getRawX());
                            setLastTab(RecoderAllActivity.this, (int) event.getRawY());
                        }
                        return false;
                    }
                });
                // 点击图片显示原图
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the pager on every image of this record, starting at the tapped
                        // one.
                        showBigPicture(getCurrentPage2(RecoderAllActivity.this),
                                getLastTab(RecoderAllActivity.this), imageList,
                                position);
                    }
                });
                return arg1;
            }

            public class ImageItemHolder {
                ImageView imageView;
            }
        }

        public class AudioListAdapter extends BaseAdapter {
            private ArrayList<AudioFile> audioList;
            private int itemWidth;
            private int itemHeight;

            /**
             * Cells are a third of the screen width minus 73dp wide and 27dp tall; the context is
             * only used for the dp conversion.
             */
            public AudioListAdapter(Context context, ArrayList<AudioFile> audioList) {
                super();

                this.audioList = audioList;
                Display display = getWindowManager().getDefaultDisplay();
                int width = display.getWidth();
                itemWidth = (width - getWindowHelper(RecoderAllActivity.this).dpToPx(context, 73.0F)) / 3;
                itemHeight = getWindowHelper(RecoderAllActivity.this).dpToPx(context, 27.0F);
            }

            @Override
            public int getCount() {
                if (audioList != null && audioList.size() > 0) {
                    return audioList.size();
                }
                return 0;
            }

            @Override
            public Object getItem(int arg0) {
                if (audioList != null && audioList.get(arg0) != null) {
                    return audioList.get(arg0);
                }
                return null;
            }

            @Override
            public long getItemId(int arg0) {
                return arg0;
            }

            @Override
            public View getView(final int position, View view, ViewGroup arg2) {
                final AudioItemHolder holder;
                if (view == null) {
                    holder = new AudioItemHolder();
                    view = View.inflate(getApplicationContext(),
                            R.layout.item_audio, null);
                    holder.container = view.findViewById(R.id.rl_audio);
                    holder.thumbIcon = view.findViewById(R.id.iv_audio);
                    holder.playingIcon = view.findViewById(R.id.iv_audio_);
                    holder.durationText = view.findViewById(R.id.tv_audio_time);
                    view.setTag(holder);
                } else {
                    holder = (AudioItemHolder) view.getTag();
                }
                android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(itemWidth, itemHeight);
                holder.container.setLayoutParams(params);
                if (audioList != null && audioList.get(position) != null) {
                    // Shows the clip length followed by a double-quote mark, so a 12-second clip
                    // shows 12".
                    holder.durationText.setText(audioList.get(position).audioTime + "\"");
                }
                // A row bound with isSelected set starts playing it. Completion uses this to chain
                // clips: it clears every flag, selects the next clip and redraws, so the next row
                // plays when it is bound. After the last clip nothing is selected and playback
                // stops.
                if (audioList.get(position).isSelected) {
                    VoiceManager.getInstance(getApplicationContext()).play(getApplicationContext(), audioList.get(position).urlHttp, new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer arg0) {
                            holder.thumbIcon.setVisibility(View.GONE);
                            holder.playingIcon.setVisibility(View.VISIBLE);
                            accessLoadImageInto(RecoderAllActivity.this, holder.playingIcon);
                        }
                    }, new MediaPlayer.OnErrorListener() {

                        @Override
                        public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
                            holder.thumbIcon.setVisibility(View.VISIBLE);
                            holder.playingIcon.setVisibility(View.GONE);
                            return true;
                        }
                    }, new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer arg0) {
                            holder.thumbIcon.setVisibility(View.VISIBLE);
                            holder.playingIcon.setVisibility(View.GONE);
                            for (int i = 0; i < audioList.size(); i++) {
                                audioList.get(i).isSelected = false;
                            }
                            if (position < audioList.size() - 1) {
                                audioList.get(position + 1).isSelected = true;
                                notifyDataSetChanged();
                            }
                        }
                    }, new VoiceManager.StopCallback() {

                        @Override
                        public void onStop() {
                            holder.thumbIcon.setVisibility(View.VISIBLE);
                            holder.playingIcon.setVisibility(View.GONE);
                        }
                    });
                    // Cleared right after play, just as in the click listener, so the chained clip
                    // starts once and is not restarted by later redraws.
                    audioList.get(position).isSelected = false;
                }
                holder.container.setOnClickListener(new RecorderAudioClickListener(this, position, holder));
                return view;
            }

            /**
             * Bound to one row's position and holder; it plays or stops that clip and keeps the
             * isSelected flags of the list in step.
             */
            class RecorderAudioClickListener implements View.OnClickListener {
                private int position;
                private AudioItemHolder holder;

                public RecorderAudioClickListener(AudioListAdapter audioListAdapter,
                                                  int position, AudioItemHolder holder) {
                    this.position = position;
                    this.holder = holder;
                }

                @Override
                public void onClick(View v) {
                    // The flag is read before the loop below sets it, so a tap on an
                    // already-selected row stops playback instead of restarting it.
                    boolean wasSelected = audioList.get(position).isSelected;
                    for (int i = 0; i < audioList.size(); i++) {
                        if (i != position) {
                            audioList.get(i).isSelected = false;
                        } else {
                            audioList.get(i).isSelected = true;
                        }
                    }
                    if (wasSelected) {

                        VoiceManager.getInstance(getApplicationContext()).stopPlaying();
                        audioList.get(position).isSelected = false;
                    } else {
                        VoiceManager.getInstance(getApplicationContext()).play(getApplicationContext(), audioList.get(position).urlHttp, new MediaPlayer.OnPreparedListener() {

                            @Override
                            public void onPrepared(MediaPlayer arg0) {
                                holder.thumbIcon.setVisibility(View.GONE);
                                holder.playingIcon.setVisibility(View.VISIBLE);
                                accessLoadImageInto(RecoderAllActivity.this, holder.playingIcon);
                            }
                        }, new MediaPlayer.OnErrorListener() {

                            @Override
                            public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
                                holder.thumbIcon.setVisibility(View.VISIBLE);
                                holder.playingIcon.setVisibility(View.GONE);
                                return true;
                            }
                        }, new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer arg0) {
                                holder.thumbIcon.setVisibility(View.VISIBLE);
                                holder.playingIcon.setVisibility(View.GONE);
                                for (int i = 0; i < audioList.size(); i++) {
                                    audioList.get(i).isSelected = false;
                                }
                                if (position < audioList.size() - 1) {
                                    audioList.get(position + 1).isSelected = true;
                                    notifyDataSetChanged();
                                }
                            }
                        }, new VoiceManager.StopCallback() {

                            @Override
                            public void onStop() {
                                holder.thumbIcon.setVisibility(View.VISIBLE);
                                holder.playingIcon.setVisibility(View.GONE);
                            }
                        });
                        // The flag is cleared once play is called: every bind of a selected row
                        // (each layout pass) starts it again, which stops the clip just started.
                        audioList.get(position).isSelected = false;
                    }
                    // Redraws the grid so every row reflects the new flags.
                    notifyDataSetChanged();
                }

            }

            /**
             * Views of one audio cell: the static icon, the animated playing icon and the duration
             * text.
             */
            public class AudioItemHolder {
                RelativeLayout container;
                ImageView thumbIcon;
                ImageView playingIcon;
                TextView durationText;
            }
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back container is the only view registered for clicks here, and it closes the
            // activity.
            case R.id.rl_back:
                finish();
                break;
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        // The inflated root is kept in container so the copy bubble can be added to it later.
        View g = View.inflate(getApplicationContext(), R.layout.activity_record_all, null);
        container = (ViewGroup) g;
        setContentView(g);
        // 初始化当前用户ID
        currentUser = PreferenceHelper.getString(this, "userId", "");

        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(this);

        // 初始化列表相关视图
        contentLayout = (RelativeLayout) findViewById(R.id.rl_warning);
        titleText = (TextView) findViewById(R.id.tv_warning);

        loadingBar = (ProgressBar) findViewById(R.id.pb_loading_message);
        hintView = (TextView) findViewById(R.id.tv_loading_tip);
        backImage = (ImageView) findViewById(R.id.iv_no_record_class);

        // The helpers and the adapter are created before the first load, because the load paths
        // and refreshHeaderAt use them right away.
        dialogHelper = new PopupWindowHelper(this);
        //初始化数据及时间的工具类
        dataHelper = new ImageLoaderHelper(getApplicationContext());
        dataHelper.init();
        androidUtils = new AndroidUtils();
        dateHelper = new TimeUtils();
        fileHelper = new FileDownloader();

        adapter = new RecordAdapter();
        listView = (PullRefreshListView) findViewById(R.id.lv_recoder_class);
        listView.setAdapter(adapter);
        listView.setPullRefreshListener(this);
        listView.setCanRefresh(true);
        // Load-more stays off until a refresh finishes with at least one row.
        listView.setCanLoadMore(false);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of records indexes: position 0 is ignored and
                // position n reads record n - 1. Only rows with non-null note text get the copy
                // bubble.
                if (position > 0) {
                    final String noteText = records.get(position - 1).noteText;
                    if (noteText != null) {
                        if (bubbleView != null) {
                            container.removeView(bubbleView);
                            bubbleView = null;
                        }
                        // The bubble is placed at the coordinates saved by dispatchTouchEvent on
                        // the last press. Tapping it copies the note text to the system clipboard
                        // and removes it.
                        bubbleView = new BubbleTipUtil(RecoderAllActivity.this).createCopyBubble(currentPage, pageWidth);
                        bubbleView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClipboardManager cm = (ClipboardManager) RecoderAllActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                                // 将文本内容放到系统剪贴板里。
                                cm.setText(noteText);
                                container.removeView(bubbleView);
                            }
                        });
                        container.addView(bubbleView);
                    }
                }
                return true;
            }
        });
        listView.setScrollStateChangedCallback(new PullRefreshListView.ScrollStateListener() {
            @Override
            public void onScrollStateChanged(int i) {
                // Scroll state 1 removes the bubble, so it does not stay behind while the rows
                // move.
                if (i == 1) {
                    if (bubbleView != null) {
                        container.removeView(bubbleView);
                        bubbleView = null;
                    }
                }
            }
        });
        contentLayout2 = (RelativeLayout) findViewById(R.id.rl_layer);
        // Returning true consumes every touch, so the list and buttons under the overlay cannot be
        // used while it is visible.
        contentLayout2.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The class extra has to be read before the first load, because the online path reads
        // classBean; the load itself starts with direction 0 and boundary 0.
        readClassExtra();

        // 刷新记事记录
        loadRecords2(0, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Records the window coordinates of every press before the normal dispatch, so the
        // long-click handler can place the bubble where the finger went down.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            currentPage = (int) ev.getX();
            pageWidth = (int) ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 7 comes from editRecord, and the result code is treated as the local record
        // id. If the database no longer has that id, the row is removed; otherwise it is reloaded
        // and replaced in place.
        if (requestCode == 7) {
            int tempId = resultCode;
            RecordDao dao = new RecordDao(getApplicationContext());
            Record record = dao.queryRecordById(tempId);
            if (record == null) {
                // 从列表中删除
                removeRecordById(tempId);
            } else {
                // 修改列表中的内容并刷新
                updateRecord(tempId, record);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 下拉刷新监听开启。
     */
    @Override
    public void onRefresh() {
        // Refresh asks for records around the noteAddTime of the first listed record. Load-more is
        // disabled first so both requests cannot run at once, and an empty list just closes the
        // header.
        if (records != null && records.size() > 0) {
            // 首先禁止出现上拉加载更多
            listView.setCanLoadMore(false);
            loadRecords2(0, records.getFirst().noteAddTime);
        } else {
            refreshHeaderAt(0);
        }
    }

    /**
     * 上拉加载更多记事记录
     */
    @Override
    public void onLoadMore() {
        // Load-more runs only while firstLoad is true and asks around the noteAddTime of the last
        // listed record. When firstLoad is false the footer is closed right away and no request is
        // made.
        if (firstLoad) {
            if (records != null && records.size() > 0) {
                // 首先禁止出现下拉刷新
                listView.setCanRefresh(false);
                loadRecords2(1, records.getLast().noteAddTime);
            } else {
                refreshHeaderAt(1);
            }
        } else {
            listView.finishLoadMore();
            listView.setCanRefresh(true);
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
    }

    @Override
    public void onBackPressed() {
        // While the pager is visible, back zooms it out instead of leaving the activity.
        if (bigPicLayout!= null && bigPicLayout.getVisibility() == View.VISIBLE && bigPicShowing) {
            hideBigPicture(currentPage2,lastTab);
        } else {
            super.onBackPressed();
        }
    }

    private void hideBigPicture(int shang5,int shang3) {
        // The flag is cleared before the animation starts, so taps during the 500 ms zoom-out do
        // not start another one.
        bigPicShowing = false;
        // Scales from full size to 0 around the absolute pivot that was passed in, which is the
        // point where the image was touched.
        ScaleAnimation scale = new ScaleAnimation(1, 0, 1, 0, Animation.ABSOLUTE, shang5,
                Animation.ABSOLUTE, shang3);
        scale.setDuration(500);
        bigPicLayout.startAnimation(scale);
        scale.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden only when the animation ends; clearing the indicators here means the next
                // showBigPicture starts with an empty group.
                bigPicLayout.setVisibility(View.GONE);
                filterGroup.removeAllViews();

            }
        });
    }

    public void showBigPicture(int shang, int shang2, ArrayList<ImageFile> filePaths, int position) {
        // Stores the touch point so the pager can zoom out to the same spot and so new pages can
        // be built with it.
        currentPage2=shang;
        lastTab=shang2;
        bigPicShowing=true;
        bigPicLayout = findViewById(R.id.rl_browse_bigpic);
        bigPicPager = (ViewPager) findViewById(R.id.viewPager);
        filterGroup = (RadioGroup) findViewById(R.id.radioGroup);
        final List<ImageFile> imageList = filePaths;
        final List<FrameLayout> pageViews = new ArrayList<FrameLayout>();

        // Zooms in from 0 to full size over 500 ms around the touched point.
        ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, Animation.ABSOLUTE, shang,
                Animation.ABSOLUTE, shang2);
        scale.setDuration(500);
        bigPicLayout.startAnimation(scale);

        bigPicLayout.setVisibility(View.VISIBLE);
        // Adds one indicator button and one page frame per image, so indicator index and page
        // index always match.
        for (int i = 0; i < imageList.size(); i++) {
            RadioButton temp = createIndicatorButton();
            filterGroup.addView(temp);
            pageViews.add(buildFrameLayout(shang,shang2));
        }

        pagerAdapter=new ImagePagerAdapter(filePaths,pageViews);
        bigPicPager.setAdapter(pagerAdapter);
        bigPicPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // On each page change, the matching indicator is checked, the zoom matrix is reset and
            // the save URL is updated. The page's spinner is hidden only when the image view's tag
            // is "show"; new pages start tagged "loading".
            @Override
            public void onPageSelected(int position) {
                // 改变索引按钮选中状态
                ((RadioButton) filterGroup.getChildAt(position)).setChecked(true);
                ((ZoomImageView) ((FrameLayout) pageViews.get(position)).getChildAt(0)).updateMatrix();
                currentBigUrl = imageList.get(position).bigUrlHttp;
                if (((ZoomImageView) ((FrameLayout) pageViews.get(position)).getChildAt(0)).getTag().equals("show")) {
                    ((ProgressBar) ((FrameLayout) pageViews.get(position)).getChildAt(1)).setVisibility(View.GONE);
                } else {
                    ((ProgressBar) ((FrameLayout) pageViews.get(position)).getChildAt(1)).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The starting page is also selected by hand below, because onPageSelected is not called
        // when the pager is already on that item, such as position 0 on a new adapter.
        bigPicPager.setCurrentItem(position);
        //默认显示的,当前点击的图片
        if (filterGroup != null) {
            if (filterGroup.getChildAt(position) != null) {
                ((RadioButton) filterGroup.getChildAt(position)).setChecked(true);
            }
        }

        currentBigUrl = filePaths.get(position).bigUrlHttp;
        ((ZoomImageView) ((FrameLayout) pageViews.get(position)).getChildAt(0)).updateMatrix();
        if (((ZoomImageView) ((FrameLayout) pageViews.get(position)).getChildAt(0)).getTag().equals("show")) {
            ((ProgressBar) ((FrameLayout) pageViews.get(position)).getChildAt(1)).setVisibility(View.GONE);
        } else {
            ((ProgressBar) ((FrameLayout) pageViews.get(position)).getChildAt(1)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each page frame holds the zoomable image as child 0 and a spinner as child 1. The pager and
     * page-change code find them by those indexes, so that order must not change.
     */
    private FrameLayout buildFrameLayout(final int shang, final int shang1) {
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fp.gravity = Gravity.CENTER;

        FrameLayout fl = new FrameLayout(this.getApplicationContext());
        fl.setLayoutParams(fp);
        final ZoomImageView zoomImageView = new ZoomImageView(this);
        zoomImageView.setPicClickCallback(new ZoomImageView.OnPicClickListener() {

            @Override
            public void onClick() {
                // 点击回调，处理点击单张图片的动作
                if (bigPicShowing & zoomImageView.isClick) {
                    hideBigPicture(shang, shang1);
                }
            }
        });
        zoomImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press saves the picture: a BitmapDrawable gives its bitmap directly, and
                // a TransitionDrawable gives the bitmap of its layer 1. Any other drawable passes
                // a null bitmap to the save popup together with the current full-size URL.
                if (zoomImageView.isClick) {
                    zoomImageView.isClick = false;
                    Bitmap bmp = null;
                    Drawable drawable = zoomImageView.getDrawable();
                    if (drawable instanceof BitmapDrawable) {
                        bmp = ((BitmapDrawable) drawable).getBitmap();
                    } else if (drawable instanceof TransitionDrawable) {
                        bmp = ((BitmapDrawable) ((TransitionDrawable) drawable).getDrawable(1)).getBitmap();
                    }
                    showSavePicPopup(currentBigUrl, bmp);
                    return true;
                } else {
                    return false;
                }
            }
        });
        zoomImageView.setTag("loading");
        fl.addView(zoomImageView);
        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.GONE);
        progressBar.setLayoutParams(fp);
        fl.addView(progressBar);
        return fl;
    }
    /**
     * Pages are built in advance by showBigPicture and are only loaded with their full-size images
     * when the pager asks for them.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        ArrayList<ImageFile> imageList;
        private List<FrameLayout> pageViews;

        public ImagePagerAdapter(ArrayList<ImageFile> imageList,
                                 List<FrameLayout> pageViews) {
            this.imageList = imageList;
            this.pageViews = pageViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // A destroyed page is replaced at the same index by a new empty frame, so the page
            // count stays the same and a page that comes back loads its image again.
            container.removeView(pageViews.get(position));
            pageViews.remove(position);
            pageViews.add(position, accessBuildFrameLayout(RecoderAllActivity.this,
                    getCurrentPage2(RecoderAllActivity.this), getLastTab(RecoderAllActivity.this)));
        }

        @Override
        public int getCount() {
            // The count follows the frames list, which always has one frame per image.
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are the FrameLayouts themselves, so the object returned by instantiateItem is
            // compared by identity.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ZoomImageView PgImageView = (ZoomImageView) pageViews.get(position)
                    .getChildAt(0);
            // The full-size image is loaded into child 0, and the spinner at child 1 is hidden
            // once the bitmap arrives.
            getDataHelper(RecoderAllActivity.this).displayBigImage(
                    imageList.get(position).bigUrlHttp, PgImageView,
                    new ImageLoaderHelper.BitmapLoadedListener() {

                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            ((ProgressBar) ((FrameLayout) pageViews
                                    .get(position)).getChildAt(1))
                                    .setVisibility(View.GONE);
                        }
                    });
            ((ViewPager) container).addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }
    }

}
