/*
 * Shows one memo passed in through the launching Intent: its title, optional body text, a
 * three-column image grid and the labels linked to it in the label tables. Touching a grid image
 * records the raw touch point. The click then opens a full-screen pager that scales up from that
 * point, with one indicator dot and one frame per image. Tapping a picture or pressing back
 * shrinks the pager toward the same point. The grid adapter creates the shared image loader that
 * the pager adapter later uses, and the pager is only reachable from a grid click. Editing hands
 * the memo to CreateMemoActivity with request code 7 and closes this screen when that screen
 * returns a non-cancelled result.
 */
package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.db.LabelDao;
import app.db.LabelRelationDao;

import com.jalvitro.R;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.Label;
import com.jalvitro.bean.MemoBean;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.ImageLoaderHelper;
import com.jalvitro.utils.FlowTagLayout;
import com.jalvitro.utils.MyGridView;
import com.jalvitro.utils.ZoomImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MemoDetialActivity extends BaseActivity implements OnClickListener{

	private View view;
	private RelativeLayout backButton;
	private RelativeLayout editButton;
	private MemoBean memo;
	private TextView titleView;
	private TextView contentView;
	private ScrollView contentScroll;
	private MyGridView imageGrid;
	private TextView separatorView;
	private LinearLayout labelLayout;
	private ImageLoaderHelper imageLoader;

	private ViewPager pager;
	private RadioGroup rg;
	private View rl_browse;
	private PhotoPagerAdapter adapter;
	/**
	 * Raw screen coordinates of the last touch on a grid image; they are the pivot for the zoom-in
	 * and zoom-out animations and for replacement pages built in destroyItem.
	 */
	private int touchX;
	private int touchY;
	/**
	 * True from showBrowse until zoomOutBrowse begins, so a second picture tap or back press
	 * during the shrink animation does not start another zoom-out.
	 */
	private boolean isShow = false;

	@SuppressLint("InflateParams")
	@Override
	public void initViews() {
		super.initViews();
		view = View.inflate(getApplicationContext(), R.layout.activity_memo_detial, null);
		setContentView(view);

		backButton = (RelativeLayout) findViewById(R.id.rl_back);
		backButton.setOnClickListener(this);

		editButton = (RelativeLayout) findViewById(R.id.rl_edit_memo);
		editButton.setOnClickListener(this);

		contentScroll = (ScrollView) findViewById(R.id.sv_content);

		titleView = (TextView) findViewById(R.id.tv_title);
		contentView = (TextView) findViewById(R.id.et_content);
		imageGrid = (MyGridView) findViewById(R.id.picGrid);
		separatorView = (TextView) findViewById(R.id.tv_line);
		labelLayout = (LinearLayout) findViewById(R.id.ll_labels);

		bindMemo();
	}

	public void bindMemo() {
		// 接收前页传递过来的便签对象
		try {
			// The memo arrives as the Serializable extra "memo"; every step below reads its
			// fields.
			memo = (MemoBean) getIntent().getSerializableExtra("memo");
		} catch (Exception e) {
		}

		// 标题
		titleView.setText(memo.memoTitle);

		// 正文
		if(memo.memoText!=null && !memo.memoText.equals("")) {
			contentView.setVisibility(View.VISIBLE);
			contentView.setText(memo.memoText);
		} else {
			contentView.setVisibility(View.GONE);
		}

		// 图片
		if (memo.memoImgUrl == null || memo.memoImgUrl.size()<=0) {
			imageGrid.setVisibility(View.GONE);
		} else {
			imageGrid.setVisibility(View.VISIBLE);
			imageGrid.setAdapter(new ImageGridAdapter(getApplicationContext(), memo.memoImgUrl));
		}

		// 标签
		LabelRelationDao lrDao = new LabelRelationDao(MemoDetialActivity.this);
		// Label ids linked through the "memo_id" column are resolved to Label objects and stored
		// back on the memo, so the edit screen receives the current labels.
		List<Integer> ids = lrDao.queryLabelIds("memo_id", memo.id);
		LabelDao lDao = new LabelDao(MemoDetialActivity.this);
		ArrayList<Label> list = lDao.queryLabelsByIds(ids);
		memo.label = list;
		if (memo.label == null || memo.label.size()<=0) {
			separatorView.setVisibility(View.GONE);
		} else {
			separatorView.setVisibility(View.VISIBLE);
			// Labels are laid out by FlowTagLayout, which is given a 30dp value converted to
			// pixels.
			FlowTagLayout.populateCompactLabels(MemoDetialActivity.this, labelLayout, memo.label, new AndroidUtils().dpToPx(MemoDetialActivity.this, 30));
		}

		contentScroll.fling(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;

		case R.id.rl_edit_memo:
			startEditMemo();
			break;

		default:
			break;
		}

	}

	/**
	 * 开始编辑(更新)便签
	 */
	private void startEditMemo() {
		Intent intent = new Intent(MemoDetialActivity.this, CreateMemoActivity.class);
		intent.putExtra("memo", memo);
		intent.putExtra("what", "update");
		// Request code 7 is the value matched in onActivityResult.
		startActivityForResult(intent, 7);
	}

	public class ImageGridAdapter extends BaseAdapter {
		private ArrayList<ImageFile> images;
		private int itemSize;

		public ImageGridAdapter(Context context, ArrayList<ImageFile> images) {
			this.images = images;
			// Square cell size is the screen width minus 40dp, split three ways; on a 1080px
			// screen where 40dp is 120px this gives (1080-120)/3 = 320px.
			itemSize = (getWindowManager().getDefaultDisplay().getWidth() - new AndroidUtils().dpToPx(context, 40))/3;
			// Assigns the activity-level imageLoader field, which PhotoPagerAdapter also uses, so
			// the pager depends on this adapter having been created.
			imageLoader = new ImageLoaderHelper(context);
			imageLoader.init();
		}

		@Override
		public int getCount() {
			// A null or empty list yields zero cells.
			if (images == null || images.size() <= 0) {
				return 0;
			}
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Recycled cells reuse the ImageView stored in their tag; only new cells inflate the
			// layout.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(MemoDetialActivity.this, R.layout.noteimgitem, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.iv_memo_pic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.imageView.setScaleType(ScaleType.CENTER_CROP);
			// Size is reapplied on every bind because recycled cells keep whatever params they
			// had.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
			holder.imageView.setLayoutParams(params);

			// 使用得到的图片URL地址，显示该图片
			if (images.get(position) != null) {
				// A non-empty originalUrl is shown as a thumbnail; otherwise the smallUrlHttp
				// address is loaded.
				if (images.get(position).originalUrl != null && !images.get(position).originalUrl.equals("")) {
					imageLoader.displayThumbnail(images.get(position).originalUrl,holder.imageView,null);
				} else {
					imageLoader.displayImage(images.get(position).smallUrlHttp, holder.imageView);
				}
			}

			// 记录触摸点的屏幕坐标，作为大图缩放动画的起点
			holder.imageView.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					touchX = (int) event.getRawX();
					touchY = (int) event.getRawY();
					// Returning false lets the click listener still fire, and the touch arrives
					// first, so touchX and touchY are set before the click reads them.
					return false;
				}
			});
			holder.imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showBrowse(touchX, touchY, images, position);
				}
			});

			return convertView;
		}

		public class ViewHolder {
			ImageView imageView;
		}
	}

	public void showBrowse(int startX, int startY, ArrayList<ImageFile> images, int position) {
		touchX = startX;
		touchY = startY;
		isShow = true;
		// One frame per image, index-aligned with the images list and the indicator dots.
		List<FrameLayout> viewPageList = new ArrayList<FrameLayout>();
		rl_browse = findViewById(R.id.rl_browse_bigpic);
		pager = (ViewPager) findViewById(R.id.viewPager);
		rg = (RadioGroup) findViewById(R.id.radioGroup);
		// Scales from nothing to full size around the absolute pivot startX, startY over 500 ms.
		ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1, Animation.ABSOLUTE, startX, Animation.ABSOLUTE, startY);
		anim.setDuration(500);
		rl_browse.startAnimation(anim);
		rl_browse.setVisibility(View.VISIBLE);
		// Dots are appended here and only removed when the zoom-out animation ends.
		for (int i = 0; i < images.size(); i++) {
			RadioButton rb = creatRadioButton();
			rg.addView(rb);
			FrameLayout fl = buildPageItem(startX, startY);
			viewPageList.add(fl);
		}
		adapter = new PhotoPagerAdapter(images, viewPageList);
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int page) {
				((RadioButton) rg.getChildAt(page)).setChecked(true);
				((ZoomImageView) viewPageList.get(page).getChildAt(0)).updateMatrix();
				// The spinner is hidden only when the image view's tag reads "show"; each page
				// starts tagged "loading".
				if (((ZoomImageView) viewPageList.get(page).getChildAt(0)).getTag().equals("show")) {
					((ProgressBar) viewPageList.get(page).getChildAt(1)).setVisibility(View.GONE);
				} else {
					((ProgressBar) viewPageList.get(page).getChildAt(1)).setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int position, float offset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// The dot and spinner for the starting page are set directly below rather than left to the
		// page listener.
		pager.setCurrentItem(position);
		if (rg != null && rg.getChildAt(position) != null) {
			((RadioButton) rg.getChildAt(position)).setChecked(true);
		}
		if (((ZoomImageView) viewPageList.get(position).getChildAt(0)).getTag().equals("show")) {
			((ProgressBar) viewPageList.get(position).getChildAt(1)).setVisibility(View.GONE);
		} else {
			((ProgressBar) viewPageList.get(position).getChildAt(1)).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 创建大图浏览底部的指示点
	 * 
	 * @return 指示点
	 */
	private RadioButton creatRadioButton() {
		// Dots are 10x10 pixels with a 10px left margin; removing the button drawable leaves only
		// the bg_radiobutton background visible.
		RadioGroup.LayoutParams parms = new RadioGroup.LayoutParams(10, 10);
		parms.setMargins(10, 0, 0, 0);
		RadioButton radio = new RadioButton(getApplicationContext());
		radio.setLayoutParams(parms);
		radio.setBackgroundResource(R.drawable.bg_radiobutton);
		radio.setButtonDrawable(null);
		return radio;
	}

	/**
	 * 创建viewPager首次初始化item项
	 * 
	 * @param startX
	 *            记录起点x坐标
	 * @param startY
	 *            记录起点y坐标
	 * @return 子项布局
	 */
	private FrameLayout buildPageItem(final int startX, final int startY) {
		// The frame and the progress bar share these params, so both are
		// centred.
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.CENTER;
		FrameLayout fl = new FrameLayout(getApplicationContext());
		fl.setLayoutParams(flp);
		ZoomImageView zoom = new ZoomImageView(this, new ZoomImageView.OnPicClickListener() {

			@Override
			public void onClick() {
				// Ignores taps once a zoom-out has already started.
				if (isShow) {
					zoomOutBrowse(startX, startY);
				}
			}
		});
		// Starts as "loading", the tag that showBrowse and the page listener read to decide
		// whether to show the spinner.
		zoom.setTag("loading");
		fl.addView(zoom);
		ProgressBar bar = new ProgressBar(this);
		// The spinner is index 1 in the frame and starts hidden; showBrowse and page selection
		// decide its visibility.
		bar.setVisibility(View.GONE);
		bar.setLayoutParams(flp);
		fl.addView(bar);
		return fl;
	}

	/**
	 * 执行缩小退出动画，结束后隐藏大图浏览并清除指示点
	 * 
	 * @param startX
	 *            记录起点x坐标
	 * @param startY
	 *            记录起点y坐标
	 */
	private void zoomOutBrowse(final int startX, final int startY) {
		// Cleared before the animation so the guards in onBackPressed and the picture tap stop
		// further zoom-outs.
		isShow = false;
		ScaleAnimation outAnim = new ScaleAnimation(1, 0, 1, 0, Animation.ABSOLUTE, startX, Animation.ABSOLUTE, startY);
		outAnim.setDuration(500);
		rl_browse.startAnimation(outAnim);
		outAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides the browser only after the shrink finishes, and removes the dots so the
				// next showBrowse starts without any.
				rl_browse.setVisibility(View.GONE);
				rg.removeAllViews();
			}
		});
	}

	public class PhotoPagerAdapter extends PagerAdapter {
		ArrayList<ImageFile> images;
		private List<FrameLayout> pages;

		public PhotoPagerAdapter(ArrayList<ImageFile> images, List<FrameLayout> viewPage) {
			this.images = images;
			this.pages = viewPage;
		}

		@Override
		public int getCount() {
			// Page count comes from the frame list, which has one entry per image.
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The frames themselves serve as the page keys returned by instantiateItem.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Loads into the ZoomImageView at index 0, and the callback hides the spinner at index
			// 1; a non-empty local originalUrl is preferred over the bigUrlHttp address.
			if (images.get(position).originalUrl != null && !images.get(position).originalUrl.equals("")) {
				imageLoader.displayThumbnail(images.get(position).originalUrl, (ZoomImageView) pages.get(position).getChildAt(0),
						new ImageLoaderHelper.BitmapLoadedListener() {
							@Override
							public void onBitmapLoaded(Bitmap bitmap) {
								((ProgressBar) pages.get(position).getChildAt(1)).setVisibility(View.GONE);
							}
				});
			} else {
				imageLoader.displayBigImage(images.get(position).bigUrlHttp,
						(ZoomImageView) pages.get(position).getChildAt(0), new ImageLoaderHelper.BitmapLoadedListener() {
							@Override
							public void onBitmapLoaded(Bitmap bitmap) {
								((ProgressBar) pages.get(position).getChildAt(1)).setVisibility(View.GONE);
							}
						});
			}
			((ViewPager) container).addView(pages.get(position), 0);
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, final int position, Object view) {
			// The destroyed frame is swapped for a fresh one at the same index, so the list keeps
			// its size and alignment and the image is loaded again if the page returns.
			container.removeView(pages.get(position));
			pages.remove(position);
			pages.add(position, buildPageItem(touchX, touchY));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 0 is RESULT_CANCELED, so a cancelled edit leaves this screen open.
		if (resultCode == 0) {
			return;
		}

		final int what = requestCode;
		switch (what) {
		// Request code 7 comes from startEditMemo; the memo id is passed back as this screen's
		// result code before it closes.
		case 7:
			// 编辑完成，返回结果并关闭页面
			setResult(memo.id);
			finish();
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// While the browser is showing, back closes it with the shrink animation instead of
		// leaving the screen.
		if (rl_browse != null && rl_browse.getVisibility() == View.VISIBLE && isShow) {
			zoomOutBrowse(touchX, touchY);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void reportPageView(Context context) {
	}

	@Override
	public void onPauseHook() {
		super.onPauseHook();
		//友盟统计，页面展示结束
		MobclickAgent.onPageEnd("SplashScreen");
	}

	@Override
	public void onResumeHook() {
		super.onResumeHook();
		//友盟统计，页面展示开始
		MobclickAgent.onPageStart("SplashScreen");
	}
}
