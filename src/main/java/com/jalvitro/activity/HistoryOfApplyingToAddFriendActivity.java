/*
 * Shows the current user's friend-request history in three lists: requests awaiting review,
 * requests from the last three days, and older ones. Each time the screen resumes, it fetches all
 * three groups from the server in one call and parses them into list fields. The three adapters
 * read those same list fields whenever a row is drawn. Tapping a row, after a short delay, opens
 * either the request screen or the personal-details screen depending on the request's status.
 * Avatars are loaded asynchronously, then scaled and rounded using pixel sizes computed in
 * initViews.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvitro.R;
import com.jalvitro.bean.ApplyingAddFriend;
import com.jalvitro.getdata.FriendApplicationLoader;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.ImageCompressor;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.ShareNotifier;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 申请添加通讯录足迹
 */
public class HistoryOfApplyingToAddFriendActivity extends BaseActivity implements OnClickListener {

	/**
	 * The adapters are created before any data exists; they read the list fields each time they
	 * are asked, so replacing a list and calling notifyDataSetChanged is enough to refresh a
	 * section.
	 */
	private ToBeReviewAdapter toBeReviewAdapter = new ToBeReviewAdapter();
	private ThreeDaysAdapter threeDaysAdapter = new ThreeDaysAdapter();
	private ThreeDaysAgoAdapter threeDaysAgoAdapter = new ThreeDaysAgoAdapter();
	/**
	 * Pixel sizes derived from dp in initViews; they stay 0 until that method runs, so avatar
	 * scaling depends on it having run first.
	 */
	private int smallPadding, imageSize;
	private AndroidUtils displayHelper = new AndroidUtils();
	private ImageCompressor imageProcessor = new ImageCompressor();
	private FileDownloader imageLoader = new FileDownloader();
	
	// 待审核的申请
	private ArrayList<ApplyingAddFriend> toBeReviewApplies;
	// 三日内的申请
	private ArrayList<ApplyingAddFriend> threeDaysApplies;
	// 三日前的申请
	private ArrayList<ApplyingAddFriend> threeDaysAgoApplies;
	/**
	 * Passes the whole request bean to the next screen under the extra key "applyingAddFriend", so
	 * ApplyingAddFriend must be storable as an Intent extra.
	 */
	private void openApplyingAddFriend(ApplyingAddFriend applyingAddFriend){
		Intent intent = new Intent(HistoryOfApplyingToAddFriendActivity.this, ApplyingAddFriendActivity.class);
		intent.putExtra("applyingAddFriend", applyingAddFriend);
		startActivity(intent);
	}
	/**
	 * Uses the same extra key as openApplyingAddFriend, so the details screen receives the request
	 * bean rather than a user id.
	 */
	private void openPersonalDetails(ApplyingAddFriend applyingAddFriend){
		Intent intent = new Intent(HistoryOfApplyingToAddFriendActivity.this, PersonalDetailsTeacherActivity.class);
		intent.putExtra("applyingAddFriend", applyingAddFriend);
		startActivity(intent);
	}

	/**
	 * The tag check guards against recycled rows: a ListView row may be reused for another request
	 * before the download finishes. An image is applied only if the view's tag still equals the
	 * URL that was requested. The decoded bitmap is scaled to imageSize square, then rounded with
	 * smallPadding.
	 */
	private void loadAvatarImage(String photoUrl, ImageView avatarView) {
		imageLoader.loadAvatar(photoUrl, new FileDownloader.ImageLoadListener() {
			@Override
			public void onLoaded(String filePath) {
				final File file = new File(filePath);
				if (file.exists() && photoUrl.equals(avatarView.getTag())) {
					Bitmap bitmap = BitmapFactory.decodeFile(filePath);
					bitmap = imageProcessor.scaleBitmap(bitmap, imageSize, imageSize);
					bitmap = displayHelper.toRoundBitmap(bitmap, smallPadding);
					avatarView.setImageBitmap(bitmap);
				}
			}
		});
	}

	@Override
	public void onResumeHook() {
		super.onResumeHook();
		// 获得申请足迹
		loadApplyingHistory();
	}

	// 获取申请历史
	public void loadApplyingHistory() {
		// Sends the app version name and the current time in whole seconds, for example
		// 1700000000123 ms becomes 1700000000.
		new FriendApplicationLoader().loadFriendApplications(HistoryOfApplyingToAddFriendActivity.this, displayHelper.getVersionName(HistoryOfApplyingToAddFriendActivity.this),
			(int) (System.currentTimeMillis() / 1000L), new FriendApplicationLoader.Callback() {

				@Override
				public void onFailure(String result) {
					LogUtils.logInfo(getClass(), "获取添加好友申请历史回调:" + result);
					try {
						JSONObject object = new JSONObject(result);
						int status = object.optInt("responseStatus");
						// 成功
						if (status == 0) {
							// 解析数据
							JSONObject responseData = object.optJSONObject("responseData");
							// 解析gson
							Gson gson = new Gson();
							// All three arrays must be present. If responseData or any array is
							// missing, toString throws and the catch below ends processing. Lists
							// already reassigned keep their new contents, but no section's
							// visibility is updated.
							toBeReviewApplies = gson.fromJson(responseData.optJSONArray("userFriendApplyArray").toString(),
								new TypeToken<ArrayList<ApplyingAddFriend>>(){}.getType());
							threeDaysApplies = gson.fromJson(responseData.optJSONArray("threeDaysArray").toString(),
								new TypeToken<ArrayList<ApplyingAddFriend>>(){}.getType());
							threeDaysAgoApplies = gson.fromJson(responseData.optJSONArray("threeDaysAgoArray").toString(),
								new TypeToken<ArrayList<ApplyingAddFriend>>(){}.getType());

							// 加载待审核
							if (toBeReviewApplies != null && toBeReviewApplies.size() > 0) {
								toBeReviewAdapter.notifyDataSetChanged();
								toBeReviewLayout.setVisibility(View.VISIBLE);
							} else {
								toBeReviewLayout.setVisibility(View.GONE);
							}
							// 加载三日内
							if (threeDaysApplies != null && threeDaysApplies.size() > 0) {
								threeDaysAdapter.notifyDataSetChanged();
								threeDaysLayout.setVisibility(View.VISIBLE);
							} else {
								threeDaysLayout.setVisibility(View.GONE);
							}
							// 加载三日前
							if (threeDaysAgoApplies != null && threeDaysAgoApplies.size() > 0) {
								threeDaysAgoAdapter.notifyDataSetChanged();
								threeDaysAgoLayout.setVisibility(View.VISIBLE);
							} else {
								threeDaysAgoLayout.setVisibility(View.GONE);
							}
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void onSuccess() {}

				@Override
				public void onFinished() {
					ShareNotifier.getInstance().showLongToast(getApplicationContext(), getResources().getString(R.string.no_network));
				} 
			});
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener; any other id is ignored.
		switch (v.getId()) {
		// 返回
		case R.id.rl_back:
			finish();
			break;
		}
	}

	/**
	 * Assigned in initViews, so they are null until that has run; the load callback relies on them
	 * being set.
	 */
	private LinearLayout toBeReviewLayout, threeDaysLayout, threeDaysAgoLayout;
	private ListView toBeReviewList, threeDaysList, threeDaysAgoList;

	@Override
	public void initViews() {
		super.initViews();
		setContentView(R.layout.activity_history_of_applying_add_friend);
		TextView titleView = (TextView) findViewById(R.id.tv_title_center);
		titleView.setText(getString(R.string.friend_request));
		findViewById(R.id.rl_back).setOnClickListener(this);
		toBeReviewLayout = (LinearLayout) findViewById(R.id.ll_to_be_review);
		toBeReviewList = (ListView) findViewById(R.id.lv_to_be_review);
		threeDaysLayout = (LinearLayout) findViewById(R.id.ll_three_days);
		threeDaysList = (ListView) findViewById(R.id.lv_three_days);
		threeDaysAgoLayout = (LinearLayout) findViewById(R.id.ll_three_days_ago);
		threeDaysAgoList = (ListView) findViewById(R.id.lv_three_days_ago);
		toBeReviewList.setAdapter(toBeReviewAdapter);
		threeDaysList.setAdapter(threeDaysAdapter);
		threeDaysAgoList.setAdapter(threeDaysAgoAdapter);
		// Padding of 5 dp and an avatar edge of 40 dp. On a density-2.0 screen these come to 10 px
		// and 80 px.
		smallPadding = displayHelper.dpToPx(this, 5.0F);
		imageSize = displayHelper.dpToPx(this, 40.0F);
	}

	// 待审核的适配器
	private class ToBeReviewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 until the first successful load, so the list stays empty while the field
			// is still null.
			if (toBeReviewApplies != null) {
				return toBeReviewApplies.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (toBeReviewApplies != null) {
				return toBeReviewApplies.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ToBeReviewViewHolder viewHolder;
			// Standard view-holder reuse: a new row inflates the layout and caches its child views
			// in the tag, and a recycled row takes them back from the tag.
			if (convertView == null) {
				viewHolder = new ToBeReviewViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.item_join_class_applying, null);
				viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.iv_header);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.identityView = (TextView) convertView.findViewById(R.id.tv_identity);
				viewHolder.checkView = (TextView) convertView.findViewById(R.id.tv_check);
				viewHolder.checkAltView = (TextView) convertView.findViewById(R.id.tv_check_);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ToBeReviewViewHolder) convertView.getTag();
			}

			// 赋值
			viewHolder.avatarView.setImageResource(R.drawable.icon_teacher_header_default);
			if (toBeReviewApplies.get(position).userImg != null && !toBeReviewApplies.get(position).userImg.equals("")) {
				viewHolder.avatarView.setTag(toBeReviewApplies.get(position).userImg);
				loadAvatarImage(toBeReviewApplies.get(position).userImg, viewHolder.avatarView);
			} else {
				// An empty tag makes any pending download for this reused view fail the URL match
				// in loadAvatarImage, so the old image is never applied.
				viewHolder.avatarView.setTag("");
			}
			if (toBeReviewApplies.get(position).userName != null) {
				viewHolder.nameView.setText(toBeReviewApplies.get(position).userName);
			} else {
				viewHolder.nameView.setText("");
			}
			// Every row is labelled as a teacher in the same green, whatever the request data
			// says.
			viewHolder.identityView.setText(getString(R.string.teacher));
			viewHolder.identityView.setTextColor(Color.parseColor("#1ac56b"));
			// status is compared as a string and must be non-null. "0" shows checkView; any other
			// value shows checkAltView.
			if (toBeReviewApplies.get(position).status.equals("0")) {
				viewHolder.checkView.setVisibility(View.VISIBLE);
				viewHolder.checkAltView.setVisibility(View.GONE);
			} else {
				viewHolder.checkView.setVisibility(View.GONE);
				viewHolder.checkAltView.setVisibility(View.VISIBLE);
			}

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The screen opens 60 ms after the tap, on the main handler. The request is
					// looked up when the runnable runs, not at tap time, so a reload in between
					// decides which request is opened.
					BaseApplication.mainHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							openApplyingAddFriend(toBeReviewApplies.get(position));
						}
					}, 60L);
				}
			});

			return convertView;
		}

		public class ToBeReviewViewHolder {
			public ImageView avatarView;
			public TextView nameView;
			public TextView identityView;
			public TextView checkView;
			public TextView checkAltView;
		}
	}

	// 三日内的适配器
	private class ThreeDaysAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (threeDaysApplies != null) {
				return threeDaysApplies.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (threeDaysApplies != null) {
				return threeDaysApplies.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ThreeDaysViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ThreeDaysViewHolder();
				// Shares its row layout with ThreeDaysAgoAdapter; the two adapters differ only in
				// which list they read.
				convertView = View.inflate(getApplicationContext(), R.layout.item_join_class_applying1, null);
				viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.iv_header);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.identityView = (TextView) convertView.findViewById(R.id.tv_identity);
				viewHolder.agreedView = (TextView) convertView.findViewById(R.id.tv_agreed);
				viewHolder.refusedView = (TextView) convertView.findViewById(R.id.tv_refused);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ThreeDaysViewHolder) convertView.getTag();
			}

			// 赋值
			viewHolder.avatarView.setImageResource(R.drawable.icon_teacher_header_default);
			if (threeDaysApplies.get(position).userImg != null && !threeDaysApplies.get(position).userImg.equals("")) {
				viewHolder.avatarView.setTag(threeDaysApplies.get(position).userImg);
				loadAvatarImage(threeDaysApplies.get(position).userImg, viewHolder.avatarView);
			} else {
				viewHolder.avatarView.setTag("");
			}
			if (threeDaysApplies.get(position).userName != null) {
				viewHolder.nameView.setText(threeDaysApplies.get(position).userName);
			} else {
				viewHolder.nameView.setText("");
			}
			viewHolder.identityView.setText(getString(R.string.teacher));
			viewHolder.identityView.setTextColor(Color.parseColor("#1ac56b"));
			// Only status "1" shows the agreed label with the "added" text. Every other status,
			// including "2", shows the refused view.
			if (threeDaysApplies.get(position).status.equals("1")) {
				viewHolder.agreedView.setText(getString(R.string.added));
				viewHolder.agreedView.setVisibility(View.VISIBLE);
				viewHolder.refusedView.setVisibility(View.GONE);
			} else {
				viewHolder.agreedView.setVisibility(View.GONE);
				viewHolder.refusedView.setVisibility(View.VISIBLE);
			}

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					BaseApplication.mainHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							// Status "2" reopens the request screen; every other status opens the
							// personal-details screen instead.
							if (threeDaysApplies.get(position).status.equals("2")) {
								openApplyingAddFriend(threeDaysApplies.get(position));
							} else {
								openPersonalDetails(threeDaysApplies.get(position));
							}
						}
					}, 60L);
				}
			});

			return convertView;
		}

		public class ThreeDaysViewHolder {
			public ImageView avatarView;
			public TextView nameView;
			public TextView identityView;
			public TextView agreedView;
			public TextView refusedView;
		}
	}

	// 三日前的适配器
	private class ThreeDaysAgoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (threeDaysAgoApplies != null) {
				return threeDaysAgoApplies.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (threeDaysAgoApplies != null) {
				return threeDaysAgoApplies.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ThreeDaysAgoViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ThreeDaysAgoViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.item_join_class_applying1, null);
				viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.iv_header);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.identityView = (TextView) convertView.findViewById(R.id.tv_identity);
				viewHolder.agreedView = (TextView) convertView.findViewById(R.id.tv_agreed);
				viewHolder.refusedView = (TextView) convertView.findViewById(R.id.tv_refused);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ThreeDaysAgoViewHolder) convertView.getTag();
			}

			// 赋值
			viewHolder.avatarView.setImageResource(R.drawable.icon_teacher_header_default);
			if (threeDaysAgoApplies.get(position).userImg != null && !threeDaysAgoApplies.get(position).userImg.equals("")) {
				viewHolder.avatarView.setTag(threeDaysAgoApplies.get(position).userImg);
				loadAvatarImage(threeDaysAgoApplies.get(position).userImg, viewHolder.avatarView);
			} else {
				viewHolder.avatarView.setTag("");
			}
			if (threeDaysAgoApplies.get(position).userName != null) {
				viewHolder.nameView.setText(threeDaysAgoApplies.get(position).userName);
			} else {
				viewHolder.nameView.setText("");
			}
			viewHolder.identityView.setText(getString(R.string.teacher));
			viewHolder.identityView.setTextColor(Color.parseColor("#1ac56b"));
			// Same rule as the three-day list: "1" means added, and anything else shows the
			// refused view.
			if (threeDaysAgoApplies.get(position).status.equals("1")) {
				viewHolder.agreedView.setText(getString(R.string.added));
				viewHolder.agreedView.setVisibility(View.VISIBLE);
				viewHolder.refusedView.setVisibility(View.GONE);
			} else {
				viewHolder.agreedView.setVisibility(View.GONE);
				viewHolder.refusedView.setVisibility(View.VISIBLE);
			}

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					BaseApplication.mainHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							// As in the three-day list, "2" goes to the request screen and
							// anything else to personal details, decided when the delayed runnable
							// runs.
							if (threeDaysAgoApplies.get(position).status.equals("2")) {
								openApplyingAddFriend(threeDaysAgoApplies.get(position));
							} else {
								openPersonalDetails(threeDaysAgoApplies.get(position));
							}
						}
					}, 60L);
				}
			});

			return convertView;
		}

		public class ThreeDaysAgoViewHolder {
			public ImageView avatarView;
			public TextView nameView;
			public TextView identityView;
			public TextView agreedView;
			public TextView refusedView;
		}
	}

	@Override
	public void reportPageView(Context context) {
		// Logs views of this page under the fixed name "HistoryOfApplyingToAddFriendActivity".
		PageLogApi.logPage(context, "HistoryOfApplyingToAddFriendActivity");
	}

}
