/*
 * An Android screen for grading student homework one submission at a time, paging through a list
 * passed in by the launching intent. HomeworkPagerAdapter builds one scrollable page per entry,
 * with its time, audio clips, picture thumbnails, comment box, grade row and earlier submissions.
 * Tapping a grade icon goes through onClick, which stores the grade on the current entry and sends
 * it through submitMarkTask, for some grades after the dialogs in askResbmitJob. The submit
 * callbacks then mark the entry graded and either page forward or close the screen. Tapping a
 * thumbnail opens a full-screen zoomable viewer that grows from the touch point and can save the
 * picture. Everything shares currentPos, homeworkList and scatingStyle, and initViews must run
 * first because it binds the views and loads the intent data.
 */
package com.jalvitro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.text.Editable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalvitro.R;
import com.jalvitro.bean.AudioFile;
import com.jalvitro.bean.HomeworkInfo;
import com.jalvitro.bean.HomeworkList;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.getdata.TaskGradeSubmitter;
import com.jalvitro.util.ResponseUtil;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.ImageLoaderHelper;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.MyGridView;
import com.jalvitro.utils.MyListView;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.TextWatcherAdapter;
import com.jalvitro.utils.TimeUtils;
import com.jalvitro.utils.ShareNotifier;
import com.jalvitro.utils.VoiceManager;
import com.jalvitro.utils.ZoomImageView;
import com.umeng.analytics.MobclickAgent;

import constants.StorageUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeworkActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * Index into homeworkList of the page on screen. onPageSelected updates it, and onClick, the
	 * submit callbacks and getItemPosition all act on the entry it points at.
	 */
	private int currentPos;
	//左右滑动ViewPager
	private ViewPager pager;
	
	//显示批改作业的列表
	private ArrayList<HomeworkList> homeworkList;
	
	//标题-左
	private TextView previousButton;
	
	//标题-中
	private TextView titleView;
	
	//批改进度
	private TextView numView;
	
	//标题-右
	private TextView nextButton;
	
	//当前类型
	private int type;
	
	//批改作业适配器
	private HomeworkPagerAdapter pagerAdapter;
	
	//加载图片
	private ImageLoaderHelper imageLoader;
	//显示保存图片弹出框
	private PopupWindowHelper popupHelper;
	//保存大图
	private FileDownloader downloadQueue;
	
	//提交数据时显示的图层
	private RelativeLayout layer;
	
	
	/**
	 * Used only for pages whose fraction is 0. A page with a nonzero fraction shows the grade row
	 * its value falls in, whatever this holds. onActivityResult replaces it with the style picked
	 * in the scoring-style screen.
	 */
	private int scatingStyle = 1;//1：合格不合格(默认) 2:优良中差  3：ABCDE
	
	private TimeUtils timeUtils = new TimeUtils();
	private AndroidUtils androidUtils = new AndroidUtils();
	
	/**
	 * Homework pages keyed by position. instantiateItem overwrites the entry for its position, and
	 * destroyItem removes whatever view is stored there; entries are never cleared.
	 */
	SparseArray<ViewGroup> viewCache = new SparseArray<ViewGroup>();
	
	/**-----用于显示大图------*/
	private boolean isShowBigPic = false;
	//大图布局
	private View flyLayer;
	//显示大图的ViewPager
	private ViewPager viewPager;
	//显示当前页面指示
	private RadioGroup rg_guide_points;	
	//显示大图的适配器
	private PhotoPagerAdapter adapter;
	/**
	 * Large-image URL of the page selected in the full-screen viewer. showSavePic falls back to
	 * downloading this when saving the decoded bitmap fails.
	 */
	private String bigUrlHttp = "";
	//保存动画的起始位置
	private int animColumn;
	/**
	 * Together with animColumn, the raw screen X and Y of the last finger-down on a thumbnail.
	 * They are the pivot of the viewer's open and close scale animations, and pages rebuilt by
	 * PhotoPagerAdapter.destroyItem capture them for their own close animation.
	 */
	private int animRow;
	
	/**
	 * Pairs with onResumeHook so the analytics page timer under this label starts on resume and
	 * stops on pause.
	 */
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
	
	/**
	 * Empty on purpose, so the base class reports no page view of its own here; page timing is
	 * done by the two hooks above.
	 */
	@Override
	public void reportPageView(Context ctx) { }
	
	/**
	 * 显示保存图片对话框
	 */
	private void showSavePic(final String htttpUrl, final Bitmap bitmap) {
		// Builds a two-action popup. Save first tries to write the decoded bitmap into the
		// gallery. When that returns false, which includes the case where the long-pressed
		// drawable gave no bitmap, it downloads htttpUrl into the app's picture directory instead.
		View contentView = View.inflate(getApplicationContext(), R.layout.item_popup_savepic,
				null);

		contentView.findViewById(R.id.item_popupwindows_camera).setOnClickListener(
				new OnClickListener() {

					public void onClick(View v) {
						// 保存图片
						ShareNotifier.getInstance().showShortToast(getApplicationContext(), getResources().getString(R.string.saving_pic));
						if (androidUtils.saveImageToGallery(getApplicationContext(), bitmap)) {
							// 保存成功
							ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.save_pic_success));
						} else {
							downloadQueue.saveFile(getApplicationContext(), htttpUrl, StorageUtil.getDirectory(getApplicationContext(), StorageUtil.PIC_DIR), "");
						}
						popupHelper.dismiss();
					}
				});
		contentView.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(
				new OnClickListener() {

					public void onClick(View v) {
						popupHelper.dismiss();
					}
				});

		// Called before every show, since the same helper instance serves every save popup.
		popupHelper.reset();
		// 显示窗口
		popupHelper.showAtLocation(contentView, contentView, new OnDismissListener() {
					@Override
					public void onDismiss() {
						// Brings the activity window back to full opacity each time the popup is
						// dismissed, whichever button closed it.
						new AndroidUtils().setWindowAlpha(HomeworkActivity.this, 1.0f);
					}
				});

	}
	
	/**
	 * 更新标题栏
	 */
	private void updateParams(){
		// 学生姓名以及批改进度
		titleView.setText(homeworkList.get(currentPos).studentName);

		// 重置上一份作业和下一份作业textView颜色
		if (currentPos == 0) {
			// On the first entry the previous button is greyed and disabled, so onClick can never
			// ask the pager for index -1.
			previousButton.setTextColor(Color.parseColor("#d6d6d6"));
			previousButton.setEnabled(false);
		} else {
			previousButton.setTextColor(Color.parseColor("#1E9D59"));
			previousButton.setEnabled(true);
		}

		// The same guard at the far end: with 5 entries and currentPos 4, 4 + 1 == 5 disables
		// next.
		if (currentPos + 1 == homeworkList.size()) {
			nextButton.setTextColor(Color.parseColor("#d6d6d6"));
			nextButton.setEnabled(false);
		} else {
			nextButton.setTextColor(Color.parseColor("#1E9D59"));
			nextButton.setEnabled(true);
		}
		// Java adds left to right, so currentPos + 1 is summed before the string is joined.
		// currentPos 2 of 5 shows "3/5".
		numView.setText(currentPos + 1 + "/" + homeworkList.size());
	}
	
	private void initViewPagerData(){
		try{
			Intent intent = getIntent();
			if(intent != null){
				// A type of 0 makes a successful grade move on to the next entry; any other type
				// closes the screen after grading. The position extra is read under the key
				// "curentPos", spelled as shown.
				type = intent.getIntExtra("type", 0);
				currentPos = intent.getIntExtra("curentPos", 0);
				homeworkList = (ArrayList<HomeworkList>) intent.getSerializableExtra("homework");
			}
		}catch (Exception e) {}
		
		// With a missing or empty list no adapter is set and the title bar is never filled, so the
		// screen stays blank.
		if (homeworkList != null && homeworkList.size() > 0) {
			pagerAdapter = new HomeworkPagerAdapter();
			pager.setAdapter(pagerAdapter);
			// Keeps the selected page and one neighbour on each side alive. This matches the
			// window that getItemPosition rebuilds on notifyDataSetChanged.
			pager.setOffscreenPageLimit(1);
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				public void onPageSelected(int position) {
					currentPos = position;
					updateParams();
				}

				public void onPageScrolled(int arg0, float arg1, int arg2) {}

				public void onPageScrollStateChanged(int arg0) {}
			});
			
			// updateParams is called directly because no page-change callback fires when the start
			// position is already the pager's current item, for example 0.
			pager.setCurrentItem(currentPos);
			updateParams();
		}
	}

	/**
	 * 播放逐帧动画
	 * @param imageView	显示动画的控件
	 */
	private void playFrameAnimation(ImageView imageView){
		// Builds a new looping animation on every call: four frames at 300 ms each, a 1.2 s cycle.
		// It is set as the background, so it runs behind the view's own image until that view is
		// hidden.
		AnimationDrawable drawable = new AnimationDrawable();  
		drawable.addFrame(getResources().getDrawable(R.drawable.audio1), 300);  
		drawable.addFrame(getResources().getDrawable(R.drawable.audio2), 300);  
		drawable.addFrame(getResources().getDrawable(R.drawable.audio3), 300);  
		drawable.addFrame(getResources().getDrawable(R.drawable.audio4), 300);  
		drawable.setOneShot(false);  
		imageView.setBackgroundDrawable(drawable);  
		drawable.start();  
	}
	
	/**
	 * 显示保存状态图层
	 */
	private void updateSaveStatus(int stateFlag, String msg){
		// A flag of 1 shows the touch-blocking layer and any other value hides it. submitMarkTask
		// passes 1 when a request starts and 2 when the response is handled; the same flag and
		// message go on to the loading indicator.
		if (stateFlag == 1) {
			layer.setVisibility(View.VISIBLE);
		} else {
			layer.setVisibility(View.GONE);
		}
		ShareNotifier.getInstance().setLoadingState(this, stateFlag, msg);
	}
	
	/**
	 * 批改作业请求
	 */
	private void submitMarkTask(Context context, int taskid, int studentid, String comment, int fraction, final int readoFlag) {
		// A new submitter is made for each request, so concurrent grades do not share one
		// instance.
		TaskGradeSubmitter taskSubmitter = new TaskGradeSubmitter(context);
		String version = AndroidUtils.getVersionName(context);
		// Current time in whole seconds, truncated to int for the request.
		int currentTime = (int) (System.currentTimeMillis() / 1000);
		
		// readoFlag is forwarded as given: onClick's direct grades pass 0, the resubmit dialog's
		// "no" passes 0, and its "yes" path passes 1.
		taskSubmitter.putMakeTask(version, currentTime, taskid, studentid, comment, fraction, readoFlag, new TaskGradeSubmitter.TaskGradeCallback() {

			@Override
			public void onStart() {
				updateSaveStatus(1, getResources().getString(R.string.saving));
			}

			@Override
			public void onFinish() {
				ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.no_network));
			}

			@Override
			public void onResponse(String response) {
				// Starts as the generic failure text. It is replaced on success or by the server's
				// error message, and kept when parsing throws.
				String toastString = getResources().getString(R.string.batch_job_failure);
				boolean graded = false;
				try {
					JSONObject result = new JSONObject(response);
					if (result.optInt("responseStatus") == 0) {
						// 批改成功
						if (type == 0) {
							if (currentPos + 1 >= homeworkList.size()) {
								// An empty message for the last entry in type 0, because the
								// finally block shows the "last one" toast instead of a "next"
								// prompt.
								toastString = "";
							} else {
								toastString = getResources().getString(R.string.batch_job_success_next);
							}
						} else {
							toastString = getResources().getString(R.string.batch_job_success);
						}

						HomeworkList temp = homeworkList.get(currentPos);
						// Any taskMark other than 1 draws the graded icon in instantiateItem.
						// notifyDataSetChanged rebuilds the current page and its neighbours
						// through getItemPosition, so the icon changes right away.
						temp.newTask.taskMark = 2;
						pagerAdapter.notifyDataSetChanged();
						graded = true;
					}else{
						toastString = ResponseUtil.getErrorMessage(result);
					}
				} catch (Exception e) {
					LogUtils.logInfo(this.getClass(), "批改作业-失败：" + e.getMessage());
					toastString = getResources().getString(R.string.batch_job_failure);
				} finally {
					// Runs after success, server error and parse failure alike, so the blocking
					// layer is always lifted once a response arrives.
					updateSaveStatus(2, toastString);
					// Navigation happens only when the grade was accepted. For the last item in
					// type 0 it leads to the "last one" toast instead of paging on.
					if (graded) {
						if (type == 0) {
							if (currentPos + 1 >= homeworkList.size()) {
								ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.this_is_last_one));
							} else {
								// Pages forward after 1.5 s. currentPos is read when the runnable
								// runs, not when it is posted, so a manual swipe in between shifts
								// the target.
								uiHandler.postDelayed(new Runnable() {

									@Override
									public void run() {
										pager.setCurrentItem(currentPos + 1);
									}
								}, 1500);
							}
						} else {
							// Outside type 0, a successful grade closes the screen 800 ms later.
							uiHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									finish();
								}
							}, 800);
						}
					}
				}
			}
		});
	}

	private void askResbmitJob(final Context context, final int taskid, final int studentid, final String comment, final int fraction){
		// The dialog is built on the activity, because the context parameter comes from onClick as
		// the application context. That parameter is used only for preferences and the submit
		// request.
		final AlertDialog dialog = new AlertDialog.Builder(HomeworkActivity.this).create();
		View layout = View.inflate(HomeworkActivity.this, R.layout.dialog_resubmit_job, null);
		layout.findViewById(R.id.tv_no).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// "No" submits the grade with flag 0 at once.
				submitMarkTask(context, taskid, studentid, comment, fraction, 0);
			}
		});
		layout.findViewById(R.id.tv_yes).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				
				// The preference defaults to true, so the explanatory dialog appears until the
				// user ticks "don't show again" in showResubmitKnow.
				if (PreferenceHelper.getBoolean(context, "show_resubmit_job_tip", true)) {
					//弹出提示框
					showResubmitKnow(context, taskid, studentid, comment, fraction);
				} else {
					//提交数据
					submitMarkTask(context, taskid, studentid, comment, fraction, 1);
				}
			}
		});
		// Tapping outside does not close it, so one of the two buttons must be chosen. The back
		// key can still cancel it, and then nothing is submitted even though onClick already
		// stored the fraction locally.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		// Set after show(), once AlertDialog has installed its own layout, so the custom layout
		// replaces it instead of being overwritten.
		window.setContentView(layout);
	}

	/**
	 * 显示提示框
	 */
	private void showResubmitKnow(final Context context, final int taskid, final int studentid, final String comment, final int fraction){
		//此处使用自己定义的布局
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		View layout = View.inflate(this, R.layout.dialog_resubmit_job_know, null);
		final ImageView ivKonw = (ImageView) layout.findViewById(R.id.iv_konw);
		ivKonw.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The tag acts as a checkbox. It starts null, which counts as unticked, so the
				// first tap sets 1 with the selected icon and the next tap sets 0.
				if (ivKonw.getTag() != null && (Integer) ivKonw.getTag() == 1) {
					ivKonw.setTag(0);
					ivKonw.setImageResource(R.drawable.icon_nolonger_tip_unselected);
				} else {
					ivKonw.setTag(1);
					ivKonw.setImageResource(R.drawable.icon_nolonger_tip_selected);
				}
			}
		});
		layout.findViewById(R.id.tv_know).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				
				//记住以后不再提示
				if (ivKonw.getTag() != null && (Integer) ivKonw.getTag() == 1) {
					// Only a ticked box turns the preference off, so later "yes" choices submit
					// directly. An unticked box leaves the dialog enabled.
					PreferenceHelper.putBoolean(context, "show_resubmit_job_tip", false);
				}
				
				//提交数据
				submitMarkTask(context, taskid, studentid, comment, fraction, 1);
			}
		});
		
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
		Window window = dialog.getWindow();
		window.setContentView(layout);
	}
	
	@Override
	public void initViews() {
		super.initViews();
		// Must come before the lookups below, and all of them before initViewPagerData, which uses
		// pager and the title views.
		setContentView(R.layout.activity_homework);
		
		findViewById(R.id.rl_back).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		titleView = (TextView) findViewById(R.id.tv_title_center);
		
		previousButton = (TextView) findViewById(R.id.tv_previous_homework);
		previousButton.setOnClickListener(this);
		
		numView = (TextView) findViewById(R.id.tv_homework_num);
		
		nextButton = (TextView) findViewById(R.id.tv_next_homework);
		nextButton.setOnClickListener(this);
		
		pager = (ViewPager) findViewById(R.id.vp_homework);
		
		//批改作业显示进度的图层
		layer = (RelativeLayout) findViewById(R.id.rl_layer);
		layer.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Consumes every touch while the layer is visible, so grade icons and navigation
				// cannot be tapped again during a submission.
				return true;
			}
		});
		
		// Created before initViewPagerData because building pages makes ImageGridAdapters that
		// call imageLoader.
		imageLoader = new ImageLoaderHelper(getApplicationContext());
		imageLoader.init();
		popupHelper = new PopupWindowHelper(this);
		downloadQueue = new FileDownloader();
		
		initViewPagerData();
	}

	/**
	 * ViewPager适配器
	 */
	public class HomeworkPagerAdapter extends PagerAdapter {

		public int getCount() {
			// Only called after initViewPagerData has confirmed the list is non-null and
			// non-empty.
			return homeworkList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			View view = (View) object;
			// The tag is the position set in instantiateItem.
			int position = (Integer) view.getTag();
			// 当前页及相邻页需要重建
			if (currentPos != position && currentPos - 1 != position && currentPos + 1 != position) {
				// UNCHANGED keeps a far page as it is, while NONE makes notifyDataSetChanged
				// destroy and re-create it. With currentPos 3, pages 2, 3 and 4 are rebuilt with
				// their new fraction or mark.
				return POSITION_UNCHANGED;
			}
			return POSITION_NONE;
		}

		public Object instantiateItem(final ViewGroup container, final int position) {
			
			// Each call inflates a fresh page; cached views are never reused when building a page.
			ScrollView layout = (ScrollView) View.inflate(getApplicationContext(), R.layout.item_homework, null);
			//作业提交时间
			TextView timeView = (TextView) layout.findViewById(R.id.tv_time);
			// The stored time is in seconds. Multiplying by the long 1000L gives milliseconds
			// without int overflow.
			timeView.setText(timeUtils.formatDate(homeworkList.get(position).newTask.studentTaskTime * 1000L));
			
			//语音
			MyListView audioList = (MyListView) layout.findViewById(R.id.lv_audio);
			if (homeworkList.get(position).newTask.taskAudio != null && homeworkList.get(position).newTask.taskAudio.size() > 0) {
				audioList.setVisibility(View.VISIBLE);
				audioList.setAdapter(new AudioAdapter(getApplicationContext(), homeworkList.get(position).newTask.taskAudio));
			} else {
				audioList.setVisibility(View.GONE);
			}
			
			//图片
			MyGridView pictureGrid = (MyGridView) layout.findViewById(R.id.gv_pictures);
			if (homeworkList.get(position).newTask.taskImg != null && homeworkList.get(position).newTask.taskImg.size() > 0) {
				pictureGrid.setVisibility(View.VISIBLE);
				pictureGrid.setAdapter(new ImageGridAdapter(getApplicationContext(), homeworkList.get(position).newTask.taskImg));
			} else {
				pictureGrid.setVisibility(View.GONE);
			}
			
			//显示“已批改”、“未批改”标识
			ImageView markingIcon = (ImageView) layout.findViewById(R.id.iv_marking_icon);
			if (homeworkList.get(position).newTask.taskMark == 1)
				markingIcon.setImageResource(R.drawable.icon_homework_unmarking);
			else
				markingIcon.setImageResource(R.drawable.icon_homework_marking);
			
			EditText comment = (EditText) layout.findViewById(R.id.et_homework_comment);
			comment.addTextChangedListener(new TextWatcherAdapter(new TextWatcherAdapter.TextChangeListener() {
				public void onChanged(CharSequence text, int start, int stop, int count) {}

				public void onBeforeChanged(CharSequence text, int start, int stop, int count) {}

				public void onAfterChanged(Editable editable) {
					// Writes each edit back into the entry. That keeps the comment when the page
					// is rebuilt and makes it the text onClick submits.
					homeworkList.get(position).newTask.taskComment = editable.toString();
				}
			}));
			//显示作业评语
			if (homeworkList.get(position).newTask.taskComment != null) {
				// The watcher is attached before this setText, so restoring the text also fires
				// onAfterChanged and writes the same value back.
				comment.setText(homeworkList.get(position).newTask.taskComment);
			}
			
			//显示评分：1-2合格不合格 3-6优良中差 7-11 ABCDE，0按当前评分方式显示
			int fraction = homeworkList.get(position).newTask.fraction;
			// Examples: a fraction of 4 is above 2 and below 7, so it shows the
			// excellent/good/fair/poor row with the second icon highlighted. A fraction of 0 shows
			// the row for scatingStyle with no icon highlighted, since no highlight branch matches
			// 0. A negative value falls into the pass/fail branch with nothing highlighted.
			if(fraction == 0){
				if (scatingStyle == 1){
					showPassScores(layout, fraction);
				} else if (scatingStyle == 2) {
					showGradeScores(layout, fraction);
				} else {
					showAbcdeScores(layout, fraction);
				}
			}else if (fraction < 3) {// 合格不合格
				showPassScores(layout, fraction);
			} else if (fraction > 2 && fraction < 7) {// 优良中差
				showGradeScores(layout, fraction);
			} else {// ABCDE
				showAbcdeScores(layout, fraction);
			}
			
			LinearLayout lo_remarks = (LinearLayout) layout.findViewById(R.id.ll_remark);
			TextView tv_history = (TextView) layout.findViewById(R.id.tv_homework_history);
			MyListView historyList = (MyListView) layout.findViewById(R.id.lv_homework_history);
			
			// When earlier submissions exist they are listed and the remark block is hidden.
			// Otherwise the remark block shows only when taskRepeat is 1.
			if (homeworkList.get(position).oldTask != null && homeworkList.get(position).oldTask.size() > 0) {
				lo_remarks.setVisibility(View.GONE);
				tv_history.setVisibility(View.VISIBLE);
				historyList.setVisibility(View.VISIBLE);
				historyList.setAdapter(new HistoryAdapter(homeworkList.get(position).oldTask));
			} else {
				if(homeworkList.get(position).newTask.taskRepeat == 1){
					lo_remarks.setVisibility(View.VISIBLE);
				}else{
					lo_remarks.setVisibility(View.GONE);
				}
				
				tv_history.setVisibility(View.GONE);
				historyList.setVisibility(View.GONE);
			}
			
			// getItemPosition reads this tag to decide whether the page is rebuilt.
			layout.setTag(position);
			viewCache.put(position, layout);
			// The cached view is both added and returned, so isViewFromObject's identity check
			// matches it.
			container.addView(viewCache.get(position), 0);
			return viewCache.get(position);
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view cached for the position rather than the object passed in, and
			// leaves the cache entry in place.
			container.removeView((View) viewCache.get(position));
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		/**
		 * 显示合格或不合格的成绩
		 */
		private void showPassScores(ScrollView layout, int fraction){
			LinearLayout popLayout = (LinearLayout) layout.findViewById(R.id.ll_homework_hege);
			ImageView hege = (ImageView) layout.findViewById(R.id.iv_homework_hege);
			ImageView buhege = (ImageView) layout.findViewById(R.id.iv_homework_buhege);
			ImageView bigarrow = (ImageView) layout.findViewById(R.id.iv_homework_arrow_big);
			
			popLayout.setVisibility(View.VISIBLE);
			// Only the icon matching the fraction gets its highlighted image; the others keep the
			// layout's default. Clicks go to the activity's onClick, which grades the entry at
			// currentPos, the page on screen.
			if (fraction == 1) {// 合格
				hege.setImageResource(R.drawable.icon_homework_hege);
			} else if (fraction == 2) {
				buhege.setImageResource(R.drawable.icon_homework_buhege);
			}
			hege.setOnClickListener(HomeworkActivity.this);
			buhege.setOnClickListener(HomeworkActivity.this);
			// The arrow opens the scoring-style chooser through onClick.
			bigarrow.setOnClickListener(HomeworkActivity.this);
		}
		
		/**
		 * 显示优良中差的成绩
		 */
		private void showGradeScores(ScrollView layout, int fraction){
			LinearLayout popLayout = (LinearLayout) layout.findViewById(R.id.ll_homework_youliang);
			ImageView you = (ImageView) layout.findViewById(R.id.iv_homework_you);
			ImageView liang = (ImageView) layout.findViewById(R.id.iv_homework_liang);
			ImageView zhong = (ImageView) layout.findViewById(R.id.iv_homework_zhong);
			ImageView cha = (ImageView) layout.findViewById(R.id.iv_homework_cha);
			ImageView middleArrow = (ImageView) layout.findViewById(R.id.iv_homework_arrow_middle);
			
			popLayout.setVisibility(View.VISIBLE);
			// Fractions 3 to 6 map to the four icons in order; any other value highlights none.
			if (fraction == 3) {// 优
				you.setImageResource(R.drawable.icon_homework_you);
			} else if (fraction == 4) {
				liang.setImageResource(R.drawable.icon_homework_liang);
			} else if (fraction == 5) {
				zhong.setImageResource(R.drawable.icon_homework_zhong);
			} else if (fraction == 6) {
				cha.setImageResource(R.drawable.icon_homework_cha);
			}
			you.setOnClickListener(HomeworkActivity.this);
			liang.setOnClickListener(HomeworkActivity.this);
			zhong.setOnClickListener(HomeworkActivity.this);
			cha.setOnClickListener(HomeworkActivity.this);
			middleArrow.setOnClickListener(HomeworkActivity.this);
		}
		
		/**
		 * 显示ABCDE成绩
		 */
		private void showAbcdeScores(ScrollView layout, int fraction){
			LinearLayout popLayout = (LinearLayout) layout.findViewById(R.id.ll_homework_abcde);
			ImageView a = (ImageView) layout.findViewById(R.id.iv_homework_a);
			ImageView b = (ImageView) layout.findViewById(R.id.iv_homework_b);
			ImageView c = (ImageView) layout.findViewById(R.id.iv_homework_c);
			ImageView d = (ImageView) layout.findViewById(R.id.iv_homework_d);
			ImageView e = (ImageView) layout.findViewById(R.id.iv_homework_e);
			ImageView smallArrow = (ImageView) layout.findViewById(R.id.iv_homework_arrow_small);
			
			popLayout.setVisibility(View.VISIBLE);
			// Fractions 7 to 11 map to A through E; any other value highlights none.
			if (fraction == 7) {//A
				a.setImageResource(R.drawable.icon_homework_a);
			} else if (fraction == 8) {
				b.setImageResource(R.drawable.icon_homework_b);
			} else if (fraction == 9) {
				c.setImageResource(R.drawable.icon_homework_c);
			} else if (fraction == 10) {
				d.setImageResource(R.drawable.icon_homework_d);
			} else if (fraction == 11) {
				e.setImageResource(R.drawable.icon_homework_e);
			}
			a.setOnClickListener(HomeworkActivity.this);
			b.setOnClickListener(HomeworkActivity.this);
			c.setOnClickListener(HomeworkActivity.this);
			d.setOnClickListener(HomeworkActivity.this);
			e.setOnClickListener(HomeworkActivity.this);
			smallArrow.setOnClickListener(HomeworkActivity.this);
		}
	}
	
	/**
	 * Lists a student's earlier submissions on a page, each with its time, comment and any nested
	 * audio and picture lists.
	 */
	public class HistoryAdapter extends BaseAdapter {

		private ArrayList<HomeworkInfo> history ;

		public HistoryAdapter(ArrayList<HomeworkInfo> history) {
			this.history = history;
		}

		public int getCount() {
			return this.history != null ? this.history.size() : 0;
		}

		public Object getItem(int position) {
			return this.history != null && this.history.size() > position ? this.history.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row;
			HistoryHolder holder = null;
			if (convertView == null) {
				row = View.inflate(getApplicationContext(), R.layout.item_homework_history, null);
				holder = new HistoryHolder();
				holder.timeView = (TextView) row.findViewById(R.id.tv_homework_history_time);
				holder.contentView = (TextView) row.findViewById(R.id.tv_homework_history_content);
				holder.audioList = (MyListView) row.findViewById(R.id.lv_homework_history_audio);
				holder.pictureGrid = (MyGridView) row.findViewById(R.id.gv_homework_history_pictures);
				
				// A recycled row keeps its holder in the tag, so the lookups above run only for
				// newly inflated rows.
				row.setTag(holder);
			} else {
				row = convertView;
				holder = (HistoryHolder) row.getTag();
			}
			
			// Seconds to milliseconds again, in long arithmetic.
			holder.timeView.setText(timeUtils.formatDate(history.get(position).studentTaskTime * 1000L));
			holder.contentView.setText(history.get(position).taskComment);
			if (history.get(position).taskAudio != null && history.get(position).taskAudio.size() > 0) {
				holder.audioList.setVisibility(View.VISIBLE);
				// Nested adapters are recreated on every bind, so a recycled row never shows
				// another item's media.
				holder.audioList.setAdapter(new AudioAdapter(getApplicationContext(), history.get(position).taskAudio));
			} else {
				holder.audioList.setVisibility(View.GONE);
			}
			if (history.get(position).taskImg != null && history.get(position).taskImg.size() > 0) {
				holder.pictureGrid.setVisibility(View.VISIBLE);
				holder.pictureGrid.setAdapter(new ImageGridAdapter(getApplicationContext(), history.get(position).taskImg));
			} else {
				holder.pictureGrid.setVisibility(View.GONE);
			}
			return row;
		}
		
		class HistoryHolder {
			TextView timeView;
			TextView contentView;
			MyListView audioList;
			MyGridView pictureGrid;
		}
	}
	
	public class AudioAdapter extends BaseAdapter {

		private ArrayList<AudioFile> audios;
		/* 音频播放控件的基础宽度 */
		private int minWidth;
		
		private int height;
		
		public AudioAdapter(Context context, ArrayList<AudioFile> audios) {
			this.audios = audios;
			
			// Converted once per adapter; every row reuses these sizes.
			minWidth = androidUtils.dpToPx(context, 70.0f);
			height = androidUtils.dpToPx(context, 27.0f);
		}

		public int getCount() {
			return this.audios != null ? this.audios.size() : 0;
		}

		public Object getItem(int position) {
			return this.audios != null && this.audios.size() > position ? this.audios.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			
			View row;
			final AudioHolder holder;
			if (convertView == null) {
				row = View.inflate(getApplicationContext(), R.layout.item_audio, null);
				holder = new AudioHolder();

				holder.row = (RelativeLayout) row.findViewById(R.id.rl_audio);
				holder.playIcon = (ImageView) row.findViewById(R.id.iv_audio);
				holder.playingIcon = (ImageView) row.findViewById(R.id.iv_audio_);
				holder.timeView = (TextView) row.findViewById(R.id.tv_audio_time);

				row.setTag(holder);
			} else {
				row = convertView;
				holder = (AudioHolder) row.getTag();
			}
			
			//求得音频控件的宽度
			RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(minWidth + (3 * audios.get(position).audioTime), height);
			holder.row.setLayoutParams(localLayoutParams);
			if (this.audios != null && this.audios.get(position) != null) {
				holder.timeView.setText(this.audios.get(position).audioTime + "\"");
			}
			
			//是否需要自动播放
			if (audios.get(position).isSelected) {
				VoiceManager.getInstance(getApplicationContext()).play(getApplicationContext(), audios.get(position).urlHttp, new OnPreparedListener() {
					public void onPrepared(MediaPlayer arg0) {
						holder.playIcon.setVisibility(View.GONE);
						holder.playingIcon.setVisibility(View.VISIBLE);
						playFrameAnimation(holder.playingIcon);
					}
				}, new OnErrorListener() {
					public boolean onError(MediaPlayer mp, int what, int extra) {
						holder.playIcon.setVisibility(View.VISIBLE);
						holder.playingIcon.setVisibility(View.GONE);
						return true;
					}
				}, new OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						holder.playIcon.setVisibility(View.VISIBLE);
						holder.playingIcon.setVisibility(View.GONE);
						
						for (int i = 0; i < audios.size(); i++) {
							audios.get(i).isSelected = false;
						}
						if (position < audios.size() - 1) {
							audios.get(position + 1).isSelected = true;
							notifyDataSetChanged();
						}
					}
				},new VoiceManager.StopCallback() {
					@Override
					public void onStop() {
						holder.playIcon.setVisibility(View.VISIBLE);
						holder.playingIcon.setVisibility(View.GONE);
					}
				});
				// Cleared right after starting, so a later rebind from scrolling or another notify
				// does not start the clip again.
				audios.get(position).isSelected = false;
			}
			
			//点击后播放音频
			holder.row.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					VoiceManager.getInstance(getApplicationContext()).play(getApplicationContext(), audios.get(position).urlHttp, new OnPreparedListener() {
						public void onPrepared(MediaPlayer arg0) {
							holder.playIcon.setVisibility(View.GONE);
							holder.playingIcon.setVisibility(View.VISIBLE);
							playFrameAnimation(holder.playingIcon);
						}
					}, new OnErrorListener() {
						public boolean onError(MediaPlayer mp, int what, int extra) {
							holder.playIcon.setVisibility(View.VISIBLE);
							holder.playingIcon.setVisibility(View.GONE);
							return true;
						}
					}, new OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							holder.playIcon.setVisibility(View.VISIBLE);
							holder.playingIcon.setVisibility(View.GONE);
							
							for (int i = 0; i < audios.size(); i++) {
								audios.get(i).isSelected = false;
							}
							if (position < audios.size() - 1) {
								audios.get(position + 1).isSelected = true;
								notifyDataSetChanged();
							}
						}
					},new VoiceManager.StopCallback() {
						@Override
						public void onStop() {
							holder.playIcon.setVisibility(View.VISIBLE);
							holder.playingIcon.setVisibility(View.GONE);
						}
					});
				}
			});
			
			return row;
		}
		
		public class AudioHolder {
			RelativeLayout row;
			ImageView playIcon;
			ImageView playingIcon;
			TextView timeView;
		}
		
	}
	
	public class ImageGridAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<ImageFile> images;
		private int columnWidth;
		
		public ImageGridAdapter(Context context, ArrayList<ImageFile> images) {
			this.context = context;
			this.images = images;
			
			int windowWidth = getWindowManager().getDefaultDisplay().getWidth();
			int padding = androidUtils.dpToPx(context, 46.0f);
			// Three square cells share the screen width minus 46 dp. A 1080 px screen at density 3
			// gives (1080 - 138) / 3 = 314 px.
			this.columnWidth = (int) ((windowWidth - padding) / 3);
		}

		public int getCount() {
			return this.images != null ? this.images.size() : 0;
		}

		public Object getItem(int position) {
			return this.images != null && this.images.size() > position ? this.images.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			
			View row;
			ImageHolder holder = null;
			if (convertView == null) {
				row = View.inflate(this.context, R.layout.noteimgitem, null);
				holder = new ImageHolder();
				holder.imageView = (ImageView) row.findViewById(R.id.iv_memo_pic);
				row.setTag(holder);
			} else {
				row = convertView;
				holder = (ImageHolder) row.getTag();
			}
			holder.imageView.setScaleType(ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(columnWidth, columnWidth);
			holder.imageView.setLayoutParams(layoutParams);
			if (this.images.get(position) != null) {
				// The grid shows the small image, and the full-screen viewer loads bigUrlHttp.
				imageLoader.displayImage(this.images.get(position).smallUrlHttp, holder.imageView);
			}
			// Records the raw screen position on finger-down and returns false, so the click below
			// still fires and opens the viewer from that point.
			holder.imageView.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						animColumn = (int) event.getRawX();
						animRow = (int) event.getRawY();
					}
					return false;
				}
			});
			holder.imageView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showBigPic(animColumn, animRow, images, position);
				}
			});
			
			return row;
		}

		public class ImageHolder {
			ImageView imageView;
		}
	}
	
	/**
	 * 显示大图     用于确定动画展开时的位置
	 */
	public void showBigPic(int column, int row, final ArrayList<ImageFile> images, int curentPos) {
		// Stored so onBackPressed and rebuilt pages use the same pivot for the close animation.
		animColumn = column;
		animRow = row;
		
		isShowBigPic = true;
		
		flyLayer = findViewById(R.id.rl_browse_bigpic);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		rg_guide_points = (RadioGroup) findViewById(R.id.radioGroup);
		final List<FrameLayout> list = new ArrayList<FrameLayout>();
		
		// Scales the viewer layer from nothing to full size around the point given, over 500 ms.
		Animation scaleAnimation = new ScaleAnimation(0.0f, 1f, 0.0f, 1f, Animation.ABSOLUTE, column, Animation.ABSOLUTE, row);
		scaleAnimation.setDuration(500);
		flyLayer.startAnimation(scaleAnimation);
		
		flyLayer.setVisibility(View.VISIBLE);
		
		// 初始化引导图标
		for (int i = 0; i < images.size(); i++) {
			// 遍历循环大小，创建点
			rg_guide_points.addView(createPointView());
			list.add(createImageView(column, row));
		}
		
		// list is shared with the adapter, so pages that destroyItem replaces are the ones this
		// listener later reads.
		adapter = new PhotoPagerAdapter(images, list);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageSelected(int position) {
				((RadioButton) rg_guide_points.getChildAt(position)).setChecked(true);
				((ZoomImageView) ((FrameLayout) list.get(position)).getChildAt(0)).updateMatrix();
				
				// 保存当前大图的信息
				bigUrlHttp = images.get(position).bigUrlHttp;
				
				// The spinner is hidden only when the image view's tag equals "show";
				// createImageView tags every new view "loading".
				if (((ZoomImageView) ((FrameLayout) list.get(position)).getChildAt(0)).getTag().equals("show")) {
					((ProgressBar) ((FrameLayout) list.get(position)).getChildAt(1)).setVisibility(View.GONE);
				} else {
					((ProgressBar) ((FrameLayout) list.get(position)).getChildAt(1)).setVisibility(View.VISIBLE);
				}
			}
			
		});
		// The same dot, URL and spinner steps are repeated below because no page-change callback
		// fires when the start page is already current, such as page 0.
		viewPager.setCurrentItem(curentPos);
		if (rg_guide_points != null && rg_guide_points.getChildAt(curentPos) != null) {
			((RadioButton) rg_guide_points.getChildAt(curentPos)).setChecked(true);
		}
		// 记录当前的图片
		bigUrlHttp = images.get(curentPos).bigUrlHttp;
		if (((ZoomImageView) ((FrameLayout) list.get(curentPos)).getChildAt(0)).getTag().equals("show")) {
			((ProgressBar) ((FrameLayout) list.get(curentPos)).getChildAt(1)).setVisibility(View.GONE);
		} else {
			((ProgressBar) ((FrameLayout) list.get(curentPos)).getChildAt(1)).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 创建大图切换时显示的指示点
	 */
	private RadioButton createPointView() {
		// Sizes and the left margin are raw pixels, not dp.
		RadioGroup.LayoutParams mParams = new RadioGroup.LayoutParams(10, 10);
		mParams.setMargins(10, 0, 0, 0);

		RadioButton pointView = new RadioButton(getApplicationContext());
		pointView.setLayoutParams(mParams);
		pointView.setBackgroundResource(R.drawable.bg_radiobutton);
		pointView.setButtonDrawable(null);

		return pointView;
	}
	
	/**
	 * 创建显示大图的ImageView
	 */
	private FrameLayout createImageView(final int column, final int row) {
		// One params object is shared by both children, so the image and the spinner both sit
		// centred.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		
		FrameLayout flayout = new FrameLayout(getApplicationContext());
		flayout.setLayoutParams(params);
		
		final ZoomImageView imageView = new ZoomImageView(this);
		imageView.setPicClickCallback(new ZoomImageView.OnPicClickListener() {
			
			@Override
			public void onClick() {
				// A tap closes the viewer only while it is open and the view's isClick is set. The
				// single & evaluates both operands, which gives the same result for two booleans.
				if (isShowBigPic & imageView.isClick) {
					closeBigPic(column, row);
				}
			}
		});
		imageView.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View view) {
				if (imageView.isClick) {
					// Clearing isClick here means a long press acts once until the view sets it
					// again, and the tap handler above ignores taps until then.
					imageView.isClick = false;
					Drawable drawable = imageView.getDrawable();
					Bitmap bitmap = null;
					// A plain bitmap drawable is used directly. For a transition drawable the
					// bitmap comes from layer 1, the layer it ends on. Any other drawable leaves
					// the bitmap null, and the save falls to the URL download.
					if (drawable instanceof BitmapDrawable) {
						BitmapDrawable bd = (BitmapDrawable) drawable;
						bitmap = bd.getBitmap();
					} else if (drawable instanceof TransitionDrawable) {
						TransitionDrawable td = (TransitionDrawable) drawable;
						bitmap = ((BitmapDrawable) td.getDrawable(1)).getBitmap();
					}
					showSavePic(bigUrlHttp, bitmap);
					return true;
				}
				return false;
			}
		});
		imageView.setTag("loading");
		
		//加载图片时显示菊花
		ProgressBar progressBar = new ProgressBar(this);
		// Hidden at first. onPageSelected and showBigPic show it depending on the image's tag, and
		// the loaded-bitmap callback hides it.
		progressBar.setVisibility(View.GONE);
		progressBar.setLayoutParams(params);
		
		flayout.addView(imageView);
		flayout.addView(progressBar);
		
		return flayout;
	}
	
	/**
	 * 显示大图的ViewPager适配器
	 */
	public class PhotoPagerAdapter extends PagerAdapter {

		
		/**
		 * The same list object showBigPic built, so replacements made here are seen by its
		 * page-change listener.
		 */
		private List<FrameLayout> views;
		private ArrayList<ImageFile> images;

		public PhotoPagerAdapter(ArrayList<ImageFile> images, List<FrameLayout> views) {
			this.images = images;
			this.views = views;
		}

		/**
		 * View是否来自Object
		 */
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * 获得视图的总数
		 */
		public int getCount() {
			return views.size();
		}

		/**
		 * 初始化每一个ViewPager中的数据
		 */
		public Object instantiateItem(ViewGroup container, final int position) {
			// Starts the large-image load each time a page is built, and hides that page's spinner
			// once the bitmap arrives.
			imageLoader.displayBigImage(images.get(position).bigUrlHttp, ((ZoomImageView) views.get(position).getChildAt(0)), new ImageLoaderHelper.BitmapLoadedListener() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap) {
					((ProgressBar) views.get(position).getChildAt(1)).setVisibility(View.GONE);
				}
			});
			
			container.addView(views.get(position), 0);
			return views.get(position);
		}

		/**
		 * 移除视图
		 */
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
			// The old page is dropped and a fresh one, tagged "loading", takes its index.
			// Returning to it therefore reloads the picture, with the current touch point as its
			// close pivot.
			views.remove(position);
			views.add(position, createImageView(animColumn, animRow));
		}
		
	}
	
	/**
	 * 监听返回键
	 */
	@Override
	public void onBackPressed() {
		// While the viewer is open, back closes it instead of leaving the screen.
		if (flyLayer != null && flyLayer.getVisibility() == View.VISIBLE && isShowBigPic) {// 关闭大图
			closeBigPic(animColumn, animRow);
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * 关闭大图
	 */
	private void closeBigPic(int column, int row) {
		// Cleared before the 500 ms animation, so taps on the image and onBackPressed no longer
		// treat the viewer as open. A back press during the animation goes to the default
		// handling.
		isShowBigPic = false;
		
		Animation closeAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.ABSOLUTE, column, Animation.ABSOLUTE, row);
		closeAnimation.setDuration(500);
		flyLayer.startAnimation(closeAnimation);
		// Attached after startAnimation but before the next frame is drawn, so onAnimationEnd
		// still fires.
		closeAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				flyLayer.setVisibility(View.GONE);
				// Dots are removed because showBigPic adds a full new set each time it opens.
				rg_guide_points.removeAllViews();
			}
		});
	}

	/**
	 * 按钮单击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_previous_homework:			
			// updateParams disables the buttons at either end, so these indices stay within the
			// list.
			pager.setCurrentItem(currentPos - 1);
			break;
		case R.id.tv_next_homework:
			pager.setCurrentItem(currentPos + 1);
			break;
		case R.id.iv_homework_a:			
			// Each grade case stores the fraction on the current entry, refreshes the nearby pages
			// so the highlight shows, then sends the entry's id, student and stored comment.
			// Fractions 1, 3, 4, 7, 8 and 9 are submitted at once with flag 0, while 2, 5, 6, 10
			// and 11 go through askResbmitJob first.
			HomeworkList italianTask1 = homeworkList.get(currentPos);
			italianTask1.newTask.fraction = 7;
			pagerAdapter.notifyDataSetChanged();
			submitMarkTask(getApplicationContext(), homeworkList.get(currentPos).newTask.taskId, homeworkList.get(currentPos).studentId, homeworkList.get(currentPos).newTask.taskComment, 7, 0);
			break;
		case R.id.iv_homework_b:
			HomeworkList italianTask2 = homeworkList.get(currentPos);
			italianTask2.newTask.fraction = 8;
			pagerAdapter.notifyDataSetChanged();
			submitMarkTask(getApplicationContext(), homeworkList.get(currentPos).newTask.taskId, homeworkList.get(currentPos).studentId, homeworkList.get(currentPos).newTask.taskComment, 8, 0);
			break;
		case R.id.iv_homework_c:
			HomeworkList italianTask3 = homeworkList.get(currentPos);
			italianTask3.newTask.fraction = 9;
			pagerAdapter.notifyDataSetChanged();
			submitMarkTask(getApplicationContext(), homeworkList.get(currentPos).newTask.taskId, homeworkList.get(currentPos).studentId, homeworkList.get(currentPos).newTask.taskComment, 9, 0);
			break;
		case R.id.iv_homework_d:
			HomeworkList italianTask4 = homeworkList.get(currentPos);
			italianTask4.newTask.fraction = 10;
			pagerAdapter.notifyDataSetChanged();
			askResbmitJob(getApplicationContext(), homeworkList.get(currentPos).newTask.taskId, homeworkList.get(currentPos).studentId, homeworkList.get(currentPos).newTask.taskComment, 10);
			break;
		case R.id.iv_homework_e:
			HomeworkList italianTask5 = homeworkList.get(currentPos);
			italianTask5.newTask.fraction = 11;
			pagerAdapter.notifyDataSetChanged();
			askResbmitJob(getApplicationContext(), homeworkList.get(currentPos).newTask.taskId, homeworkList.get(currentPos).studentId, homeworkList.get(currentPos).newTask.taskComment, 11);
			break;
		case R.id.iv_homework_you:
			HomeworkList chinaTask1 = homeworkList.get(currentPos);
			chinaTask1.newTask.fraction = 3;
			pagerAdapter.notifyDataSetChanged();
			submitMarkTask(getApplicationContext(), homeworkList.get(currentPos).newTask.taskId, homeworkList.get(currentPos).studentId, homeworkList.get(currentPos).newTask.taskComment, 3, 0);
			break;
		case R.id.iv_homework_liang:
			HomeworkList chinaTask2 = homeworkList.get(currentPos);
			chinaTask2.newTask.fraction = 4;
			pagerAdapter.notifyDataSetChanged();
			submitMarkTask(getApplicationContext(), homeworkList.get(currentPos).newTask.taskId, homeworkList.get(currentPos).studentId, homeworkList.get(currentPos).newTask.taskComment, 4, 0);
			break;
		case R.id.iv_homework_zhong:
			HomeworkList chinaTask3 = homeworkList.get(currentPos);
			chinaTask3.newTask.fraction = 5;
			pagerAdapter.notifyDataSetChanged();
			askResbmitJob(getApplicationContext(), homeworkList.get(currentPos).newTask.taskId, homeworkList.get(currentPos).studentId, homeworkList.get(currentPos).newTask.taskComment, 5);
			break;
		case R.id.iv_homework_cha:
			HomeworkList chinaTask4 = homeworkList.get(currentPos);
			chinaTask4.newTask.fraction = 6;
			pagerAdapter.notifyDataSetChanged();
			askResbmitJob(getApplicationContext(), homeworkList.get(currentPos).newTask.taskId, homeworkList.get(currentPos).studentId, homeworkList.get(currentPos).newTask.taskComment, 6);
			break;
		case R.id.iv_homework_hege:
			HomeworkList passTask1 = homeworkList.get(currentPos);
			passTask1.newTask.fraction = 1;
			pagerAdapter.notifyDataSetChanged();
			submitMarkTask(getApplicationContext(), homeworkList.get(currentPos).newTask.taskId, homeworkList.get(currentPos).studentId, homeworkList.get(currentPos).newTask.taskComment, 1, 0);
			break;
		case R.id.iv_homework_buhege:
			HomeworkList passTask2 = homeworkList.get(currentPos);
			passTask2.newTask.fraction = 2;
			pagerAdapter.notifyDataSetChanged();
			askResbmitJob(getApplicationContext(), homeworkList.get(currentPos).newTask.taskId, homeworkList.get(currentPos).studentId, homeworkList.get(currentPos).newTask.taskComment, 2);
			break;
		case R.id.iv_homework_arrow_small:
		case R.id.iv_homework_arrow_middle:
		case R.id.iv_homework_arrow_big:
			// Request code 26 is matched in onActivityResult.
			startActivityForResult(new Intent(this, SelectScoringStylesActivity.class), 26);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result of 0, which is RESULT_CANCELED, is ignored; any other result becomes the
		// scoring style. The current entry's fraction is reset to 0, so its rebuilt page shows the
		// chosen style's row with nothing highlighted. The same style applies to every other page
		// whose fraction is 0.
		if (requestCode == 26 && resultCode != 0) {
			scatingStyle = resultCode;
			homeworkList.get(currentPos).newTask.fraction = 0;
			pagerAdapter.notifyDataSetChanged();
		}
	}
	
}
