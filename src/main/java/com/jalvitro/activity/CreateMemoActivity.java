/*
 * Provides the screen for creating or editing a memo with a title, body text, up to nine pictures
 * and a set of labels, and writes the result through the DAOs. initViews builds the views and then
 * calls readIntentExtras, whose "what" extra picks add or update mode. The picture grid and the
 * full-screen pager both read the shared `images` list. The grid's last tile opens a camera or
 * gallery picker, and onActivityResult appends what comes back. The label dialog edits the
 * `tempLabels` copy and commits it to `selectedLabels` on OK. `removedLabelIds` and
 * `removedImageIds` collect stored items dropped during editing so that updateMemo can unlink
 * them.
 */
package com.jalvitro.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import app.db.LabelDao;
import app.db.LabelRelationDao;
import app.db.MemoDao;
import app.db.PicRelationDao;

import constants.StorageUtil;
import constants.TempFileHolder;

import com.jalvitro.R;
import com.jalvitro.bean.ImageFile;
import com.jalvitro.bean.Label;
import com.jalvitro.bean.MemoBean;
import com.jalvitro.choisepic.ImageGridActivity2;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.FlowTagLayout;
import com.jalvitro.utils.ImageLoaderHelper;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.MyEditText;
import com.jalvitro.utils.MyGridView;
import com.jalvitro.utils.PopupWindowHelper;
import com.jalvitro.utils.PreferenceHelper;
import com.jalvitro.utils.ZoomImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CreateMemoActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Inflated screen layout; it also serves as the anchor view for the picture-source popup.
	 */
	private View rootView;
	private RelativeLayout backLayout, saveLayout, addLabelLayout,deleteLayout;
	private TextView titleView;
	private EditText titleEdit;
	private MyEditText contentEdit;
	private MyGridView picGrid;
	private LinearLayout labelsContainer;
	private MemoBean memo;
	/**
	 * Blocks repeated save taps: the first tap sets it, and only a failed content check clears it
	 * again, because a successful save finishes the activity.
	 */
	private boolean saving = false;
	/**
	 * `what` is "add" or "update" from the intent and selects the title text, the delete button's
	 * visibility and the save path; `userId` comes from preferences and is used when inserting a
	 * new memo.
	 */
	private String what, userId;
	/**
	 * Labels currently attached to the memo; this list is shown in `labelsContainer` and written
	 * on save.
	 */
	private ArrayList<Label> selectedLabels = new ArrayList<Label>();
	/**
	 * Ids of labels that were already stored with the memo (isNew false) and were removed in this
	 * session; updateMemo deletes their relations.
	 */
	private ArrayList<Integer> removedLabelIds = new ArrayList<Integer>();
	/**
	 * Ids of stored pictures deleted from the grid in this session; updateMemo passes them to
	 * deleteImagesById.
	 */
	private ArrayList<Integer> removedImageIds = new ArrayList<Integer>();
	/**
	 * Working selection while the label dialog is open, seeded from selectedLabels and copied back
	 * only on OK.
	 */
	private ArrayList<Label> tempLabels = new ArrayList<Label>();
	private ImageLoaderHelper imageLoader;
	private PhotoAdapter photoAdapter;
	/**
	 * Pictures in grid order. Entries with isNew true were added in this session and hold a local
	 * path in originalUrl; in update mode this list is replaced by the memo's own list.
	 */
	private ArrayList<ImageFile> images = new ArrayList<ImageFile>();
	private AndroidUtils androidUtils;
	private PopupWindowHelper popupHelper;
	private View bigPicView;
	private ViewPager bigPicPager;
	private BigPicAdapter bigPicAdapter;
	private RadioGroup indicatorGroup;
	/**
	 * Raw screen coordinates of the last touch on a thumbnail, used as the pivot of the zoom-in
	 * and zoom-out animations.
	 */
	private int touchX, touchY;
	/**
	 * True from showBigPic until hideBigPic starts; back presses and taps on the enlarged image
	 * check it.
	 */
	private boolean bigPicShowing = false;

	/**
	 * Grid adapter showing one square thumbnail per picture plus a trailing add tile.
	 */
	private class PhotoAdapter extends BaseAdapter {
		private int itemSize = 0;

		/**
		 * Splits the screen width, minus 40dp of spacing, into three square cells; if the screen
		 * is 1080px wide and 40dp comes to 120px, each cell is (1080 - 120) / 3 = 320px.
		 */
		public PhotoAdapter() {
			itemSize = (getWindowManager().getDefaultDisplay().getWidth() - androidUtils
					.dpToPx(CreateMemoActivity.this, 40.0F)) / 3;
		}

		@Override
		public int getCount() {
			// Adds one cell for the add tile while there are fewer than nine pictures and caps the
			// count at nine: 3 pictures give 4 cells, while 9 pictures give 9 cells and no add
			// tile.
			if (images != null) {
				return images.size() >= 9 ? 9
						: images.size() + 1;
			} else {
				return 1;
			}
		}

		@Override
		public Object getItem(int position) {
			// The add tile's position has no backing picture, so it yields null.
			if (images != null && position < images.size()) {
				return images.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			PhotoViewHolder photoHolder;
			if (view == null) {
				photoHolder = new PhotoViewHolder();
				view = View.inflate(getApplicationContext(),
						R.layout.item_edit_recoder, null);
				photoHolder.image = (ImageView) view
						.findViewById(R.id.iv_image);
				photoHolder.delete = (ImageView) view
						.findViewById(R.id.iv_delete_recoder);
				view.setTag(photoHolder);
			} else {
				photoHolder = (PhotoViewHolder) view.getTag();
			}
			// Every bind resets the image to a square of the computed size, including recycled
			// cells.
			RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
					itemSize, itemSize);
			photoHolder.image.setLayoutParams(para);
			// Content is bound only when the requested position equals the number of children the
			// grid already holds, that is, when the cell is being appended. Other calls return the
			// recycled view with its earlier content.
			if (parent.getChildCount() == position) {
				// The cell at index images.size() is the add tile: its delete icon is hidden and
				// it shows the add drawable.
				if (images.size() == 0 || position == images.size()) {
					photoHolder.delete.setVisibility(View.GONE);
					photoHolder.image
							.setImageResource(R.drawable.vote_addpic);
					if (position == 9) {
						photoHolder.image.setVisibility(View.GONE);
					}
				} else {
					photoHolder.delete.setVisibility(View.VISIBLE);
					if (images.get(position) != null
							&& !images.get(position).equals("")) {
						// Pictures with a local path (camera or gallery) are loaded as thumbnails
						// from that path; stored pictures without one load their remote small URL.
						if(images.get(position).originalUrl!=null&&!images.get(position).originalUrl.equals("")){
							imageLoader.displayThumbnail(images.get(position).originalUrl, photoHolder.image,
									null);
						}else{
							imageLoader.displayImage(images.get(position).smallUrlHttp, photoHolder.image);
						}
						// Records where the finger went down and returns false so the grid still
						// delivers the item click; onItemClick passes these coordinates to
						// showBigPic as the animation pivot.
						photoHolder.image
								.setOnTouchListener(new OnTouchListener() {

									@SuppressLint("ClickableViewAccessibility")
									@Override
									public boolean onTouch(View v,
														   MotionEvent event) {
										touchX = (int) event.getRawX();
										touchY = (int) event.getRawY();
										return false;
									}
								});
					}
				}
			}
			// Attached to every cell, including the add tile whose icon is hidden; the bounds
			// check makes a click at the add tile's index do nothing. Stored pictures have their
			// id queued for deletion, while new ones are simply dropped, and the refresh rebinds
			// the shifted positions.
			photoHolder.delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position < images.size()) {
						if(!images.get(position).isNew){
							removedImageIds.add(images.get(position).id);
						}
						images.remove(position);
						photoAdapter.notifyDataSetChanged();
					}
				}
			});
			return view;
		}
	}
	/**
	 * Pager adapter over prebuilt frames, one per picture. Each frame holds a ZoomImageView at
	 * child 0 and a ProgressBar at child 1, and both this class and the page listener in
	 * showBigPic rely on that order.
	 */
	public class BigPicAdapter extends PagerAdapter {
		ArrayList<ImageFile> images;
		private List<FrameLayout> frames;

		public BigPicAdapter(ArrayList<ImageFile> images,
							 List<FrameLayout> frames) {
			this.images = images;
			this.frames = frames;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
								Object object) {
			// Swaps in a fresh, unattached frame at the same slot, so the list keeps one entry per
			// picture and a later instantiateItem for this page can add a view with no parent.
			container.removeView(frames.get(position));
			frames.remove(position);
			frames.add(position, createBigPicFrame(touchX, touchY));
		}

		@Override
		public int getCount() {
			return frames.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Uses the same choice as the grid, a local path as a thumbnail or otherwise the
			// remote URL. The callback hides that page's spinner once the bitmap arrives.
			if(images.get(position).originalUrl!=null&&!images.get(position).originalUrl.equals("")){
				imageLoader.displayThumbnail(
						images.get(position).originalUrl,
						(ZoomImageView) frames.get(position).getChildAt(0),
						new ImageLoaderHelper.BitmapLoadedListener() {

							@Override
							public void onBitmapLoaded(Bitmap bitmap) {
								((ProgressBar) frames.get(position).getChildAt(1))
										.setVisibility(View.GONE);
							}
						});
			}else{
				// Stored pictures load their big remote URL here; the frame is then inserted into
				// the pager and returned as the page key.
				imageLoader.displayBigImage(
						images.get(position).bigUrlHttp,
						(ZoomImageView) frames.get(position).getChildAt(0),
						new ImageLoaderHelper.BitmapLoadedListener() {

							@Override
							public void onBitmapLoaded(Bitmap bitmap) {
								((ProgressBar) frames.get(position).getChildAt(1))
										.setVisibility(View.GONE);
							}
						});
			}
			((ViewPager) container).addView(frames.get(position), 0);
			return frames.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its frame, so a view belongs to a page only if it is that
			// same frame.
			return arg0 == arg1;
		}
	}

	/**
	 * Builds the three-choice popup (camera, gallery, cancel), and every choice dismisses it.
	 * Dismissing also resets the window alpha to 1.0.
	 */
	private void showPickerPopup() {
		View popupWindow_view = View.inflate(getApplicationContext(),
				R.layout.item_popupwindows, null);
		popupWindow_view.findViewById(R.id.item_popupwindows_camera)

				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openCamera();
						popupHelper.dismiss();
					}
				});
		popupWindow_view.findViewById(R.id.item_popupwindows_Photo)

				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						openImageGrid();
						popupHelper.dismiss();
					}
				});
		popupWindow_view.findViewById(R.id.item_popupwindows_cancel)

				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupHelper.dismiss();
					}
				});
		popupHelper.reset();
		popupHelper.showAtLocation(popupWindow_view, rootView,
				new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						androidUtils.setWindowAlpha(CreateMemoActivity.this,
								1.0f);
					}
				});
	}

	/**
	 * Sets result code 0 only in update mode, since `memo` is assigned only there; in add mode the
	 * activity finishes without setting a result.
	 */
	private void finishWithResult() {
		if (memo != null) {
			setResult(0);
		}
		finish();
	}

	/**
	 * The x and y values are captured as the pivot that hideBigPic uses when the enlarged image is
	 * tapped. The bigPicShowing check makes taps during the closing animation do nothing.
	 */
	private FrameLayout createBigPicFrame( final int x, final int y) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		FrameLayout frame = new FrameLayout(getApplicationContext());
		frame.setLayoutParams(params);
		ZoomImageView img = new ZoomImageView(this,new ZoomImageView.OnPicClickListener() {

			@Override
			public void onClick() {
				if(bigPicShowing){
					hideBigPic(x,y);
				}
			}
		});
		// The page listener shows the spinner unless this tag equals "show", and a new frame
		// starts with the tag "loading".
		img.setTag("loading");
		frame.addView(img);
		// The spinner starts hidden and shares the centered wrap-content parameters with the
		// frame.
		ProgressBar bar = new ProgressBar(this);
		bar.setVisibility(View.GONE);
		bar.setLayoutParams(params);
		frame.addView(bar);
		return frame;
	}

	/**
	 * Creates a 10x10px indicator dot with a 10px left margin; its look comes from the background
	 * drawable because the radio button's own drawable is removed.
	 */
	private RadioButton createRadioButton() {
		ViewGroup.MarginLayoutParams params = new RadioGroup.LayoutParams(10, 10);
		params.setMargins(10, 0, 0, 0);
		RadioButton button = new RadioButton(getApplicationContext());
		button.setLayoutParams(params);
		button.setBackgroundResource(R.drawable.bg_radiobutton);
		button.setButtonDrawable(null);
		return button;
	}
	/**
	 * Opens the viewer with a 500 ms scale from 0 to 1 around the absolute point (x, y). Each call
	 * appends one dot and one frame per picture; the dots are removed only when hideBigPic's
	 * animation ends.
	 */
	public void showBigPic(final int x,final int y,ArrayList<ImageFile> images,final int position) {
		touchX = x;
		touchY = y;
		bigPicShowing = true;
		bigPicView = (View) findViewById(R.id.rl_browse_bigpic);
		bigPicPager = (ViewPager) findViewById(R.id.viewPager);
		indicatorGroup = (RadioGroup) findViewById(R.id.radioGroup);
		final List<FrameLayout> frames = new ArrayList<FrameLayout>();
		Animation anim = new ScaleAnimation(0, 1, 0, 1, Animation.ABSOLUTE, x, Animation.ABSOLUTE, y);
		anim.setDuration(500);
		bigPicView.startAnimation(anim);
		bigPicView.setVisibility(View.VISIBLE);
		for (int i = 0; i < images.size(); i++) {
			indicatorGroup.addView(createRadioButton());
			frames.add(createBigPicFrame( x, y));
		}
		bigPicAdapter=new BigPicAdapter(images, frames);
		bigPicPager.setAdapter(bigPicAdapter);
		// On each page change, checks the matching dot, calls updateMatrix on that page's image,
		// and shows or hides its spinner based on the image tag.
		bigPicPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				((RadioButton) (indicatorGroup.getChildAt(index)))
						.setChecked(true);
				((ZoomImageView) frames.get(index).getChildAt(0))
						.updateMatrix();
				if (((ZoomImageView) frames.get(index).getChildAt(0)).getTag()
						.equals("show")) {
					((ProgressBar) frames.get(index).getChildAt(1))
							.setVisibility(View.GONE);
				} else {
					((ProgressBar) frames.get(index).getChildAt(1))
							.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Jumps straight to the tapped picture. The dot and spinner for this first page are set
		// directly below so they do not depend on a page-change callback.
		bigPicPager.setCurrentItem(position);
		if (indicatorGroup != null
				&& indicatorGroup.getChildAt(position) != null) {
			((RadioButton) (indicatorGroup.getChildAt(position)))
					.setChecked(true);
		}
		if (((ZoomImageView) frames.get(position).getChildAt(0)).getTag()
				.equals("show")) {
			((ProgressBar) frames.get(position).getChildAt(1)).setVisibility(View.GONE);
		} else {
			((ProgressBar) frames.get(position).getChildAt(1)).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears the flag at once so repeated taps are ignored, then runs the reverse 500 ms scale.
	 * The view is hidden and the dots are cleared only when the animation ends, so the shrink
	 * stays visible.
	 */
	private void hideBigPic(final int x, final int y) {
		bigPicShowing = false;
		Animation anim = new ScaleAnimation(1, 0, 1, 0,
				Animation.ABSOLUTE, x, Animation.ABSOLUTE,
				y);
		anim.setDuration(500);
		bigPicView.startAnimation(anim);

		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				bigPicView.setVisibility(View.GONE);
				indicatorGroup.removeAllViews();
			}
		});
	}

	/**
	 * Hides the keyboard first. A tap at index images.size() is the add tile and opens the popup;
	 * any other index opens the viewer at that picture. With nine pictures there is no add tile.
	 */
	private void initPhotoGrid() {

		photoAdapter = new PhotoAdapter();
		picGrid.setAdapter(photoAdapter);

		picGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				androidUtils.hideKeyboard(CreateMemoActivity.this);
				if (position == images.size()) {
					showPickerPopup();
				} else {
					showBigPic(touchX, touchY, images, position);
				}

			}

		});
	}

	/**
	 * Rebuilds the removable label chips from `labels`. Tapping a chip removes it from that same
	 * list, queues its id if it was stored, and redraws with the shortened list.
	 */
	private void showLabels(final ArrayList<Label> labels) {
		FlowTagLayout.populateRemovableLabels(this, labelsContainer, labels,
				0, new FlowTagLayout.OnLabelClickListener() {
					@Override
					public void onLabelClick(Label label) {
						if (!label.isNew) {
							removedLabelIds.add(label.id);
						}
						labels.remove(label);
						showLabels(labels);
					}
				});
	}

	/**
	 * The timestamp is in whole seconds, and an empty title is replaced by a fixed default.
	 * insertMemo's returned id links the selected label ids and every picture, all of which are
	 * new in add mode.
	 */
	private void saveNewMemo() {
		int current_time = (int) (System.currentTimeMillis() / 1000);
		String titleString;
		if (titleEdit.getText().toString().equals("")) {
			titleString = "无标题记事";
		} else {
			titleString = titleEdit.getText().toString();
		}
		MemoDao memoDao = new MemoDao(getApplicationContext());
		int memoId = memoDao.insertMemo(userId, 0, titleString, current_time,
				contentEdit.getText().toString(), "yes", "no");
		if (selectedLabels.size() > 0) {
			ArrayList<Integer> labelIds = new ArrayList<Integer>();
			for (int i = 0; i < selectedLabels.size(); i++) {
				labelIds.add(selectedLabels.get(i).id);
			}
			LabelRelationDao labelRelationDao = new LabelRelationDao(
					getApplicationContext());
			labelRelationDao.insertRelations(labelIds, memoId, 0);
		}
		if (images.size() > 0) {
			new PicRelationDao(getApplicationContext()).addImageRelations(
					images, 0, memoId);
		}
	}

	/**
	 * The user's non-deleted labels, reloaded on each dialog open and after request 9. Their
	 * isSelected flags drive the checkmarks.
	 */
	private LinkedList<Label> labelOptions;
	private LabelAdapter labelAdapter;

	/**
	 * Marks options already attached, seeds tempLabels from the selection and snapshots
	 * removedLabelIds so Cancel can undo removals made in the dialog. When there are no labels,
	 * the list is hidden and the notice is shown.
	 */
	private void showLabelDialog() {
		labelOptions = new LabelDao(this).queryLabelsByDeleteState(
				PreferenceHelper.getString(this, "userId", ""), "no");

		for (int i = 0; i < selectedLabels.size(); i++) {
			for (int j = 0; j < labelOptions.size(); j++) {
				if (labelOptions.get(j).id == selectedLabels.get(i).id) {
					labelOptions.get(j).isSelected = true;
				}
			}
		}
		tempLabels.clear();
		tempLabels.addAll(selectedLabels);
		final ArrayList<Integer> savedRemovedLabelIds = new ArrayList<Integer>(removedLabelIds);
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		View view = View.inflate(this, R.layout.dialog_add_label, null);
		ListView listView = (ListView) view.findViewById(R.id.lv_labels);
		LinearLayout emptyView = (LinearLayout) view.findViewById(R.id.ll_notice);
		labelAdapter = new LabelAdapter();
		if (labelOptions.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			listView.setAdapter(labelAdapter);
		} else {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
		view.findViewById(R.id.tv_new_label).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CreateMemoActivity.this,
								MyLabelActivity.class);
						// MyLabelActivity hands the labels made there back (result 9, "label")
						// only when the intent carries a non-zero flag; case 9 below checks them.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						startActivityForResult(intent, 9);
					}
				});
		// Cancel discards tempLabels and restores the removal snapshot. labelOptions is reloaded
		// on the next open, so its flags need no reset here.
		view.findViewById(R.id.tv_cancle).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != alertDialog && alertDialog.isShowing()) {
							alertDialog.dismiss();
						}
						removedLabelIds.clear();
						removedLabelIds.addAll(savedRemovedLabelIds);
						showLabels(selectedLabels);
					}
				});
		// OK commits the working copy. The label row is made visible if it was hidden and the new
		// selection is not empty.
		view.findViewById(R.id.tv_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != alertDialog && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				if (tempLabels.size() > 0
						&& labelsContainer.getVisibility() == View.GONE) {
					labelsContainer.setVisibility(View.VISIBLE);
				}
				selectedLabels.clear();
				selectedLabels.addAll(tempLabels);
				showLabels(selectedLabels);
			}
		});
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
		// The content is set after show() because the dialog builds its own layout when it is
		// first shown, which would replace a view set earlier.
		alertDialog.getWindow().setContentView(view);
	}

	public class LabelAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if (labelOptions != null && labelOptions.size() > 0) {
				return labelOptions.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return labelOptions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			LabelViewHolder labelHolder;
			if (view == null) {
				labelHolder = new LabelViewHolder();
				view = View.inflate(getApplicationContext(),
						R.layout.item_select_label, null);
				labelHolder.name = (TextView) view.findViewById(R.id.tv_label);
				labelHolder.check = (ImageView) view.findViewById(R.id.iv_select);
				view.setTag(labelHolder);
			} else {
				labelHolder = (LabelViewHolder) view.getTag();
			}
			labelHolder.name.setText(labelOptions.get(position).labelName);
			if (labelOptions.get(position).isSelected) {
				labelHolder.check.setBackgroundResource(R.drawable.selected);
			} else {
				labelHolder.check.setBackgroundResource(R.drawable.unselect);
			}
			final LabelViewHolder selectedHolder = labelHolder;
			// Unchecking removes the matching tempLabels entry and queues its id if it was stored.
			// Checking marks the option new, unless its id sits in removedLabelIds; then that
			// removal is undone and isNew is false, so no duplicate relation is inserted. For
			// example, stored label 5 unchecked gives [5], and checked again gives an empty list.
			// The flag flips last.
			labelHolder.check.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (labelOptions.get(position).isSelected) {
						selectedHolder.check.setBackgroundResource(R.drawable.unselect);
						for (int i = 0; i < tempLabels.size(); i++) {
							if (tempLabels.get(i).id == labelOptions.get(
									position).id) {
								if(!tempLabels.get(i).isNew){
									removedLabelIds.add(tempLabels.get(i).id);
								}
								tempLabels.remove(i);
								break;
							}
						}
					} else {
						selectedHolder.check.setBackgroundResource(R.drawable.selected);
						labelOptions.get(position).isNew = true;
						for (int i = 0; i < removedLabelIds.size(); i++) {
							if (removedLabelIds.get(i) == labelOptions
									.get(position).id) {
								removedLabelIds.remove(i);
								labelOptions.get(position).isNew = false;
								break;
							}
						}
						tempLabels.add(labelOptions.get(position));
					}
					labelOptions.get(position).isSelected = !labelOptions.get(
							position).isSelected;
				}
			});
			return view;
		}

		public class LabelViewHolder {
			public TextView name;
			public ImageView check;
		}

	}

	/**
	 * Updates the memo row first and then reconciles links in order: unlink removed labels, link
	 * labels marked isNew, delete removed pictures, and link pictures marked isNew. The memo id
	 * becomes the result code.
	 */
	private void updateMemo() {
		String titleString;
		if (titleEdit.getText().toString().equals("")) {
			titleString = "无标题记事";
		} else {
			titleString = titleEdit.getText().toString();
		}
		ContentValues values = new ContentValues();
		values.put("title", titleString);
		values.put("memo_content", contentEdit.getText().toString());
		values.put("need_upload", "yes");
		new MemoDao(getApplicationContext()).updateMemo("id", "" + memo.id,
				values);
		if (removedLabelIds.size() > 0) {
			new LabelRelationDao(getApplicationContext()).deleteLabelRelations(
					removedLabelIds, "memo_id", memo.id);
		}
		if (selectedLabels.size() > 0) {
			ArrayList<Integer> labelIds = new ArrayList<Integer>();
			for (int i = 0; i < selectedLabels.size(); i++) {
				if (selectedLabels.get(i).isNew) {
					labelIds.add(selectedLabels.get(i).id);
				}
			}
			new LabelRelationDao(getApplicationContext()).insertRelations(
					labelIds, memo.id, 0);
		}
		// Relations of stored images removed while editing are deleted too.
		if (removedImageIds.size() > 0) {
			new PicRelationDao(getApplicationContext()).deleteImagesById(removedImageIds);
		}
		ArrayList<ImageFile> imageFiles = new ArrayList<ImageFile>();
		for (int i = 0; i < images.size(); i++) {
			if (images.get(i).isNew) {
				//save new images added to database
				imageFiles.add(images.get(i));
			}
		}
		new PicRelationDao(getApplicationContext()).addImageRelations(
				imageFiles, 0, memo.id);
		setResult(memo.id);
	}

	@Override
	public void onPauseHook() {
		super.onPauseHook();
		// Ends the analytics page started in onResumeHook under the same page name.
		MobclickAgent.onPageEnd("SplashScreen");
	}

	@Override
	public void onResumeHook() {
		super.onResumeHook();
		MobclickAgent.onPageStart("SplashScreen");
	}

	@Override
	public void reportPageView(Context context) {
	}

	/**
	 * Passes the current picture count and the maximum of nine to the picker; its reply arrives as
	 * request 2.
	 */
	public void openImageGrid() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), ImageGridActivity2.class);
		intent.putExtra("size", images.size());
		intent.putExtra("max", 9);
		startActivityForResult(intent, 2);
	}

	/**
	 * "add" hides the delete button. "update" shows it and reads the serialized memo, whose fields
	 * are filled only when it carries a picture list.
	 */
	public void readIntentExtras() {
		try {
			Intent intent = getIntent();
			what = intent.getStringExtra("what");
			if (what.equals("add")) {
				titleView.setText("添加记事");
				deleteLayout.setVisibility(View.GONE);
			} else if (what.equals("update")) {
				titleView.setText("修改记事");
				deleteLayout.setVisibility(View.VISIBLE);
				memo = (MemoBean) intent.getSerializableExtra("memo");
				if (memo.memoImgUrl != null) {
					fillMemoFields();
				}
			}
		} catch (Exception exception) {

		}
	}

	/**
	 * Title and text are copied only when non-empty. The memo's picture list becomes `images`
	 * itself, so grid edits change that list in place, and its labels are appended to
	 * selectedLabels.
	 */
	public void fillMemoFields() {
		if (memo.memoTitle != null && !memo.memoTitle.equals("")) {
			titleEdit.setText(memo.memoTitle);
		}
		if (memo.memoText != null && !memo.memoText.equals("")) {
			contentEdit.setText(memo.memoText);
		}
		if (memo.memoImgUrl != null) {
			images = memo.memoImgUrl;
		}
		if (memo == null || memo.label == null || memo.label.size() <= 0) {
			labelsContainer.setVisibility(View.GONE);
		} else {
			labelsContainer.setVisibility(View.VISIBLE);
			selectedLabels.addAll(memo.label);
			showLabels(selectedLabels);
		}
	}

	/**
	 * The time-based file name goes into the static TempFileHolder.fileName so that request 3 can
	 * find the photo in the "temporary" directory once the camera returns.
	 */
	public void openCamera() {
		Intent intent = new Intent();
		// 指定开启系统相机的Action
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		TempFileHolder.fileName = String.valueOf(System.currentTimeMillis()
				+ ".jpg");
		Uri uri = Uri.fromFile(new File(StorageUtil.getDirectory(
				CreateMemoActivity.this, "temporary"),
				TempFileHolder.fileName));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			// Each returned path becomes a new picture. No limit is checked here; the picker was
			// given the current size and the maximum of nine.
			if (data!= null) {
				ArrayList<String> files = data
						.getStringArrayListExtra("files");
				if (files != null) {
					if (files.size() > 0) {
						for (int i = 0; i < files.size(); i++) {
							ImageFile image = new ImageFile();
							image.isNew = true;
							image.originalUrl = files.get(i);
							images.add(image);
						}
						photoAdapter.notifyDataSetChanged();
					}
				}
			}
			break;
		case 3:
			// The photo is kept only under nine pictures, when the camera returned RESULT_OK, a
			// file name was set and the file exists.
			if (images.size() < 9
					&& resultCode == RESULT_OK
					&& !TempFileHolder.fileName.equals("")) {
				if (new File(StorageUtil.getDirectory(CreateMemoActivity.this,
						"temporary") + TempFileHolder.fileName).exists()) {
						ImageFile image = new ImageFile();
						image.isNew = true;
						image.originalUrl = StorageUtil.getDirectory(
								CreateMemoActivity.this, "temporary")
								+ TempFileHolder.fileName;
					images.add(image);
					photoAdapter.notifyDataSetChanged();
				}
			}
			break;
		case 9:
			if (data != null) {
				@SuppressWarnings("unchecked")
				ArrayList<Label> temps = (ArrayList<Label>) data
						.getSerializableExtra("label");
				labelOptions = new LabelDao(this).queryLabelsByDeleteState(
						PreferenceHelper.getString(this, "userId", ""), "no");
				// drop picked labels that no longer exist
				int index = 0;
				// Drops working labels that are no longer among the options. The index advances
				// only when an item is kept, because a removal shifts the next item into the same
				// slot. Example: [id 1, id 2] with only id 2 left removes id 1, checks id 2 at
				// index 0, then stops at 1.
				while (index < tempLabels.size()) {
					boolean exists = false;
					for (int j = 0; j < labelOptions.size(); j++) {
						if (tempLabels.get(index).id == labelOptions.get(j).id) {
							labelOptions.get(j).isSelected = true;
							exists = true;
							break;
						}
					}
					if (exists) {
						index++;
					} else {
						for (int k = 0; k < selectedLabels.size(); k++) {
							if (selectedLabels.get(k).id == tempLabels.get(index).id) {
								selectedLabels.remove(k);
								break;
							}
						}
						tempLabels.remove(index);
						LogUtils.logInfo(CreateMemoActivity.class, "有一个删除的标签:");
					}
				}
				// Each returned label found among the reloaded options is marked selected and new
				// and added to the working copy. The adapter reads the `labelOptions` field, so
				// the refresh shows the reloaded list.
				if (temps != null && temps.size() > 0) {
					for (int i = 0; i < temps.size(); i++) {
						for (int j = 0; j < labelOptions.size(); j++) {
							if (temps.get(i).id == labelOptions.get(j).id) {
								labelOptions.get(j).isSelected = true;
								labelOptions.get(j).isNew = true;
								tempLabels.add(labelOptions.get(j));
								LogUtils.logInfo(CreateMemoActivity.class,
										"新增一个标签。。。。。。。。。。");
								break;
							}
						}
					}
				}
				labelAdapter.notifyDataSetChanged();
			}
			break;
		      default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// While the viewer is open, Back closes it instead of leaving the screen.
		if(bigPicView!=null&&bigPicView.getVisibility()==View.VISIBLE&&bigPicShowing){
			hideBigPic(touchX, touchY);
		}else{
			finishWithResult();
			super.onBackPressed();
		}
	}
	public class PhotoViewHolder {
		ImageView image;
		ImageView delete;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finishWithResult();
			break;
		case R.id.rl_save_memo:
			if (saving) {
				return;
			} else {
				saving = true;
			}
			androidUtils.hideKeyboard(CreateMemoActivity.this);
			// Whitespace-only text with no pictures is rejected and the save guard is released; a
			// title alone does not count as content.
			if (TextUtils.isEmpty(contentEdit.getText().toString().trim()) && images.size()==0) {
				Toast.makeText(getApplicationContext(), "请填写需要添加的记事内容",
						Toast.LENGTH_SHORT).show();
				saving = false;
				return;
			}
			if (what.equals("add")) {
				saveNewMemo();
			} else if (what.equals("update")) {
				updateMemo();
			}
			finish();
			break;
		case R.id.rl_add_label:
			showLabelDialog();
			break;
		case R.id.rl_delete_memo:
			showDeleteDialog();
			break;
		}
	}

	/**
	 * On confirm, the label and picture links are removed first. A memo with memoID 0 has its row
	 * deleted; any other memo is only flagged need_delete. The memo id is returned as the result
	 * code.
	 */
	public void showDeleteDialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		View view = View.inflate(this, R.layout.dialog_delete_memo, null);
		view.findViewById(R.id.tv_cancle).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (null != alertDialog && alertDialog.isShowing()) {
							alertDialog.dismiss();
						}
					}
				});
		view.findViewById(R.id.tv_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != alertDialog && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				new LabelRelationDao(getApplicationContext())
						.deleteRelations("memo_id", memo.id);
				new PicRelationDao(getApplicationContext())
						.deleteImageRelations("memo_id", memo.id);
				if (memo.memoID == 0) {
					new MemoDao(getApplicationContext()).deleteMemo(memo.id);
				} else {
					ContentValues values = new ContentValues();
					values.put("need_delete", "yes");
					new MemoDao(getApplicationContext()).updateMemo("id",
							memo.id + "", values);
				}
				setResult(memo.id);
				finish();
			}
		});
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
		alertDialog.getWindow().setContentView(view);
	}

	/**
	 * The order matters: views and the `androidUtils` helper exist before readIntentExtras fills
	 * the fields and may replace `images`. initPhotoGrid runs last, so its adapter sizes cells
	 * with `androidUtils` and reads the final list.
	 */
	@Override
	public void initViews() {
		super.initViews();
		rootView = View.inflate(getApplicationContext(),
				R.layout.activity_create_memo, null);
		setContentView(rootView);
		userId = PreferenceHelper.getString(getApplicationContext(), "userId",
				"");
		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		saveLayout = (RelativeLayout) findViewById(R.id.rl_save_memo);
		saveLayout.setOnClickListener(this);
		titleEdit = (EditText) findViewById(R.id.et_title);
		contentEdit = (MyEditText) findViewById(R.id.et_content);
		contentEdit.requestFocus();
		picGrid = (MyGridView) findViewById(R.id.picGrid);
		labelsContainer = (LinearLayout) findViewById(R.id.ll_labels);
		addLabelLayout = (RelativeLayout) findViewById(R.id.rl_add_label);
		addLabelLayout.setOnClickListener(this);
		deleteLayout = (RelativeLayout) findViewById(R.id.rl_delete_memo);
		deleteLayout.setOnClickListener(this);
		imageLoader = new ImageLoaderHelper(getApplicationContext());
		imageLoader.init();
		androidUtils = new AndroidUtils();
		popupHelper = new PopupWindowHelper(this);
		readIntentExtras();
		initPhotoGrid();
	}

}
