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

/**
 * Shows a class's records in a pull-to-refresh list. Newer pages are inserted at the head and
 * older pages appended at the tail.
 */
public class RecoderAllActivity extends BaseActivity implements View.OnClickListener, PullRefreshListView.PullRefreshListener{

	private RelativeLayout backLayout;
	private TextView titleText;
	private ImageView backImage;

	private PullRefreshListView listView;
	private ProgressBar loadingBar;
	private RelativeLayout contentLayout;
	private TextView hintView;
	private RelativeLayout contentLayout2;

	private ClassBean classBean;

	private RecordAdapter adapter;
	
	private ImageLoaderHelper dataHelper;
	private TextTipHelper mediaHelper = new TextTipHelper();
	private TimeUtils dateHelper;
	private PopupWindowHelper dialogHelper;
	private FileDownloader fileHelper;
	private AndroidUtils androidUtils;
	private String currentUser;
	/**
	 * A LinkedList, so newer pages can be pushed onto the head cheaply with addFirst.
	 */
	private LinkedList<Record> records = new LinkedList<Record>();

	private boolean firstLoad = true;
	
	int currentPage;
	int pageWidth;
	int cursorOffset;
	private RadioGroup filterGroup;
	ImageView bubbleView;
	private int currentPage2;

	private int lastTab;

	Map<String, Integer> faceMap = new EmojiList().getEmojiMap();
	
	private String currentBigUrl = "";
	private boolean bigPicShowing = false;
	private ViewPager bigPicPager;
	private ImagePagerAdapter pagerAdapter;
	private View bigPicLayout;
	private ViewGroup container;

	//编辑作业/记录
	private void editRecord(final int position) {
		Intent intent = null;
		// isTask decides which editor opens. Only when it is none of 1, 5 or 4 does objType 3 pick
		// the many-people editor. position must be a valid index into records.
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
		intent.putExtra("recoder", records.get(position));
		// Request code 7 identifies this edit when the result comes back.
		startActivityForResult(intent, 7);
	}
	
	//读取班级信息
	private void readClassExtra() {
		try {
			// Any failure is swallowed and classBean stays null. loadRecords reads
			// classBean.classId, so it needs this extra to be present.
			classBean = (ClassBean) getIntent().getSerializableExtra("cla");
		} catch (Exception e) {

		}
	}

	// direction: 0 取较新的记录并插到前面，1 取较早的记录并追加到后面
	private void loadRecords(int boundary, final int direction) {
		// Current time in whole seconds since the epoch, narrowed to int.
		int now = (int) (System.currentTimeMillis() / 1000L);
		new HistoryRecordFetcher(getApplicationContext()).fetch(classBean.classId, now, boundary, direction,
				androidUtils.getVersionName(getApplicationContext()), new HistoryRecordFetcher.HistoryRecordCallback() {
			@Override
			public void onSuccess() {

			}

			@Override
			public void onError(String jsonString) {
				// The server reply is parsed here, and onSuccess does nothing. An empty result
				// means nothing went wrong; any text in it triggers the toast in finally.
				String result = "";
				try {
					JSONObject dataObject = new JSONObject(jsonString);
					// optInt returns 0 when responseStatus is missing, so a reply without it
					// counts as success.
					String status = dataObject.optInt("responseStatus") + "";
					if (status.equals("0")) { //成功
						// If responseData is missing, array is null and toString throws. That
						// lands in the catch as a parse error.
						JSONArray array = dataObject.optJSONArray("responseData");
						ArrayList<Record> data = new Gson().fromJson(
								array.toString(), new TypeToken<ArrayList<Record>>() {
								}.getType());
						if (data != null && data.size() > 0) {
							if (direction == 0)
								Collections.sort(data, new RecordTimeComparator());
							else if (direction == 1)
								Collections.sort(data, new RecordNoteTimeComparator());
							// With direction 0, every addFirst pushes in front of the previous
							// one. Sorted data [a, b, c] ends up at the head as c, b, a.
							for (int x = 0; x < data.size(); x++) {
								Record recoder = data.get(x);
								// 判断类型
								if(recoder.objType == 3) {
									// Multi-student records always get objId 0. Their name is the
									// student names joined by commas, e.g. "A,B".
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
									// Class-wide records take the class id and the class name from
									// the intent extra.
									recoder.objId = recoder.classId;
									recoder.objName = classBean.className;
								}
								// 判断记录是否存在
								if (new RecordDao(getApplicationContext())
										.hasRecord(currentUser, recoder.objId,
												recoder.noteID, recoder.objType)) { // 存在
									// The local row id is reused so later edits go to the same
									// stored record. Only the read and signature counts are
									// refreshed locally.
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
									if (direction == 0) {
										records.addFirst(recoder);
									} else if (direction == 1) {
										records.add(recoder);
									}
								} else { //不存在
									Record record = duplicateRecord(recoder);
									if (direction == 0)
										records.addFirst(record);
									else if (direction == 1)
										records.add(record);
								}
							}
						} else {
							if (direction == 1)
								setRefreshing(false);
							result = "未获取到记录";

							// finally still runs after this return, so the header is reset and the
							// toast logic below sees a non-empty result.
							return;
						}
					} else {
						result = ResponseUtil.getErrorMessage(dataObject);
					}
				} catch (Exception e) {
					result = "json解析异常";
					String error = e.getMessage();
					LogUtils.logInfo(RecoderAllActivity.class, "获取学生记录-异常：" + error);
					MobclickAgent.reportError(getApplicationContext(), e);
				} finally {
					// A toast appears only when the list already holds records. It says "no more"
					// for older pages and "this is new" otherwise, whatever the reason for the
					// non-empty result.
					if (!result.equals("")) {
						if (records != null && records.size() > 0) {
							if(direction == 1)
								ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.no_more_msg));
							else {
								ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.this_is_new));
							}
						}
					}
					refreshHeader(direction);
				}
			}

			@Override
			public void onFinish() {
				// Handled as a network failure: the header is reset and a no-network toast shown.
				refreshHeader(direction);

				ShareNotifier.getInstance().showLongToast(RecoderAllActivity.this,
						getResources().getString(R.string.no_network));
			}
		});
	}

	// 按票数比例画出每个投票选项，点击进入投票详情
	private void showVoteResults(Activity activity, final int noteId, ArrayList<Vote> votes, LinearLayout layout, int totalVotes) {
		// Nothing is drawn when totalVotes is 0, which also avoids dividing by zero. The layout
		// keeps its old content in that case.
		if (votes != null && totalVotes != 0) {
			layout.removeAllViews();
			for (int i = 0; i < votes.size(); i++) {
				ViewGroup.MarginLayoutParams itemParams = new LinearLayout.LayoutParams(-1, androidUtils.dpToPx(activity, 49.0F));
				itemParams.setMargins(0, 0, 0, androidUtils.dpToPx(activity, 7.0F));
				RelativeLayout itemLayout = new RelativeLayout(activity);
				itemLayout.setLayoutParams(itemParams);
				itemLayout.setBackgroundColor(Color.parseColor("#fbfbfb"));
				View barView = new TextView(activity);
				// The bar's width is this option's share of the screen width. Multiplying first
				// keeps integer precision: 3 of 12 votes on 1080 px gives 270 px.
				barView.setLayoutParams(new LinearLayout.LayoutParams(votes.get(i).voteNum * androidUtils.getScreenWidth(activity) / totalVotes, -1));
				barView.setBackgroundColor(Color.parseColor("#e3fbee"));
				ViewGroup.MarginLayoutParams infoParams = new RelativeLayout.LayoutParams(-2, -1);
				// The 85 dp right margin keeps the option text clear of the right-aligned count.
				infoParams.setMargins(androidUtils.dpToPx(activity, 30.0F), 0, androidUtils.dpToPx(activity, 85.0F), 0);
				TextView infoView = new TextView(activity);
				infoView.setLayoutParams(infoParams);
				infoView.setGravity(16);
				infoView.setSingleLine();
				infoView.setEllipsize(TextUtils.TruncateAt.END);
				infoView.setTextSize(2, 17.0F);
				infoView.setTextColor(Color.parseColor("#838383"));
				infoView.setText(votes.get(i).voteInfo);
				RelativeLayout.LayoutParams countParams = new RelativeLayout.LayoutParams(-2, -1);
				countParams.setMargins(0, 0, androidUtils.dpToPx(activity, 18.0F), 0);
				countParams.addRule(11);
				TextView countView = new TextView(activity);
				countView.setLayoutParams(countParams);
				countView.setGravity(16);
				countView.setTextSize(2, 15.0F);
				countView.setTextColor(Color.parseColor("#838383"));
				countView.setText(votes.get(i).voteNum + getResources().getString(R.string.ticket));
				Drawable arrow = getResources().getDrawable(R.drawable.class_home_into_the_arrow);
				// setCompoundDrawables does not set bounds itself, so without this the arrow would
				// not show.
				arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
				countView.setCompoundDrawables(null, null, arrow, null);
				countView.setCompoundDrawablePadding(androidUtils.dpToPx(activity, 15.0F));
				// The bar is added first so it is drawn behind the texts.
				itemLayout.addView(barView);
				itemLayout.addView(infoView);
				itemLayout.addView(countView);
				final int voteId = votes.get(i).voteId;
				final String voteName = votes.get(i).voteInfo;
				itemLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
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

}
