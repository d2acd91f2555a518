/*
 * Shows a user's join-class requests in three sections, each a ListView whose adapter reads one
 * list field of the activity directly. On every resume, requestJoinHistory asks
 * JoinClassUserFetcher for the history. The returned JSON is split into toBeReviewItems,
 * threeDaysItems and threeDaysAgoItems, each non-empty section's adapter is notified, and empty
 * sections are hidden. Each row first shows a default avatar for its user type; loadHeaderImage
 * then downloads, scales and rounds the real one, using the ImageView tag to drop results meant
 * for recycled rows. Tapping a row opens a teacher or parent page chosen from userType and status.
 */
package com.jalvitro.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvitro.R;
import com.jalvitro.bean.ApplyingJoinClass;
import com.jalvitro.getdata.JoinClassUserFetcher;
import com.jalvitro.getdata.PageLogApi;
import com.jalvitro.utils.AndroidUtils;
import com.jalvitro.utils.FileDownloader;
import com.jalvitro.utils.ImageCompressor;
import com.jalvitro.utils.LogUtils;
import com.jalvitro.utils.ShareNotifier;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

// 加入班级申请历史界面
public class HistoryOfApplyingToJoinTheClassActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout toBeReviewLayout;
	private ListView toBeReviewListView;
	/**
	 * Replaced whole on each parsed response. The adapter reads this field on every call rather
	 * than keeping a copy, so swapping the reference and then calling notifyDataSetChanged is
	 * enough. It is null until the first response, which getCount treats as zero rows.
	 */
	private ArrayList<ApplyingJoinClass> toBeReviewItems;
	/**
	 * Created at field initialisation so it already exists when initViews passes it to setAdapter,
	 * before any data arrives.
	 */
	private ToBeReviewAdapter toBeReviewAdapter = new ToBeReviewAdapter();

	private LinearLayout threeDaysLayout;
	private ListView threeDaysListView;
	/**
	 * Same lifecycle as toBeReviewItems, shown by threeDaysAdapter with agreed or refused labels.
	 */
	private ArrayList<ApplyingJoinClass> threeDaysItems;
	private ThreeDaysAdapter threeDaysAdapter = new ThreeDaysAdapter();

	private LinearLayout threeDaysAgoLayout;
	private ListView threeDaysAgoListView;
	/**
	 * Same lifecycle as threeDaysItems, shown by threeDaysAgoAdapter.
	 */
	private ArrayList<ApplyingJoinClass> threeDaysAgoItems;
	private ThreeDaysAgoAdapter threeDaysAgoAdapter = new ThreeDaysAgoAdapter();

	private AndroidUtils displayUtil = new AndroidUtils();

	/**
	 * Both are pixel values set in initViews. smallPadding (from 5 dp) is the second argument to
	 * toRoundBitmap. largePadding (from 40 dp) is both the width and the height that avatars are
	 * scaled to.
	 */
	private int smallPadding;
	private int largePadding;
	private ImageCompressor imageProcessor = new ImageCompressor();
	private FileDownloader imageLoader = new FileDownloader();

	@Override
	public void onResumeHook() {
		super.onResumeHook();
		// Runs on every resume, so coming back from a detail page reloads all three sections.
		requestJoinHistory();
	}

	public void requestJoinHistory() {
		JoinClassUserFetcher fetcher = new JoinClassUserFetcher();
		// Sends the app version name and the current time in whole seconds (milliseconds divided
		// by 1000, cast to int).
		fetcher.fetchJoinClassUsers(this,displayUtil.getVersionName(this),
				(int)(System.currentTimeMillis()/1000), new JoinClassUserFetcher.JoinClassUserCallback() {
					@Override
					public void onSuccess() {

					}

					@Override
					public void onFailure(String response) {
						// The response string handed to this callback is the JSON parsed below; it
						// also touches the layouts assigned in initViews, so those must exist
						// before a response is handled.
						LogUtils.logInfo(getClass(),"获取加入班级申请历史回调:" + response);
						try{
							JSONObject obj = new JSONObject(response);
							int responseStatus = obj.optInt("responseStatus");
							// Only status 0 changes anything. Any other status leaves the lists
							// and section visibility as they were.
							if(responseStatus == 0){
								JSONObject data = obj.optJSONObject("responseData");
								Gson gson = new Gson();
								// The anonymous TypeToken subclass carries the generic
								// ArrayList<ApplyingJoinClass> type to Gson. If a key is absent,
								// optJSONArray returns null and toString throws. The catch below
								// then ends handling, so lists assigned before that point keep
								// their new values, while later lists and all layouts stay
								// unchanged.
								toBeReviewItems = gson.fromJson(data.optJSONArray("joinClassArray").toString(), new TypeToken<ArrayList<ApplyingJoinClass>>() {
								}.getType());
								threeDaysItems = gson.fromJson(data.optJSONArray("threeDaysArray").toString(), new TypeToken<ArrayList<ApplyingJoinClass>>() {
								}.getType());
								threeDaysAgoItems = gson.fromJson(data.optJSONArray("threeDaysAgoArray").toString(), new TypeToken<ArrayList<ApplyingJoinClass>>() {
								}.getType());

								// Notify only when there are rows. An empty or null list hides the
								// whole section, so its ListView is not seen and needs no refresh.
								if(toBeReviewItems != null && toBeReviewItems.size() > 0){
									toBeReviewAdapter.notifyDataSetChanged();
									toBeReviewLayout.setVisibility(View.VISIBLE);
								}
								else{
									toBeReviewLayout.setVisibility(View.GONE);
								}

								if(threeDaysItems != null && threeDaysItems.size() > 0){
									threeDaysAdapter.notifyDataSetChanged();
									threeDaysLayout.setVisibility(View.VISIBLE);
								}
								else{
									threeDaysLayout.setVisibility(View.GONE);
								}

								if(threeDaysAgoItems != null && threeDaysAgoItems.size() > 0){
									threeDaysAgoAdapter.notifyDataSetChanged();
									threeDaysAgoLayout.setVisibility(View.VISIBLE);
								}
								else{
									threeDaysAgoLayout.setVisibility(View.GONE);
								}

							}
						}catch(Exception e){

						}
					}

					@Override
					public void onComplete() {
						ShareNotifier.getInstance().showLongToast(getApplicationContext(),getResources().getString(R.string.no_network));
					}
				});
	}




	@Override
	public void onClick(View view) {

		// rl_back is the only view registered with this listener in initViews.
		switch (view.getId()){
			case R.id.rl_back:
				finish();
				break;
		}


	}

	@Override
	public void initViews() {
		super.initViews();
		// The layout must be set before the findViewById calls below, or they would find nothing.
		setContentView(R.layout.activity_history_of_applying_to_join_class);
		((TextView)findViewById(R.id.tv_title_center)).setText(getString(R.string.join_class_request));
		findViewById(R.id.rl_back).setOnClickListener(this);

		toBeReviewLayout = (LinearLayout)findViewById(R.id.ll_to_be_review);
		toBeReviewListView = (ListView)findViewById(R.id.lv_to_be_review);
		threeDaysLayout = (LinearLayout)findViewById(R.id.ll_three_days);
		threeDaysListView = (ListView)findViewById(R.id.lv_three_days);
		threeDaysAgoLayout = (LinearLayout)findViewById(R.id.ll_three_days_ago);
		threeDaysAgoListView = (ListView)findViewById(R.id.lv_three_days_ago);

		toBeReviewListView.setAdapter(toBeReviewAdapter);
		threeDaysListView.setAdapter(threeDaysAdapter);
		threeDaysAgoListView.setAdapter(threeDaysAgoAdapter);


		// Computed once here, because loadHeaderImage reads both values for every avatar it draws.
		smallPadding = displayUtil.dpToPx(this, 5.0f);
		largePadding = displayUtil.dpToPx(this, 40.0f);

	}

	@Override
	public void reportPageView(Context c) {
		// Logs the page under a fixed string, so renaming the class does not change the reported
		// name.
		PageLogApi.logPage(c, "HistoryOfApplyingToJoinTheClassActivity");
	}


	/**
	 * Binds the pending requests with item_join_class_applying, a row layout that has no agreed or
	 * refused labels.
	 */
	private class ToBeReviewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if(toBeReviewItems != null){
				return toBeReviewItems.size();
			}
			else{
				return 0;
			}

		}

		@Override
		public Object getItem(int position) {
			if(toBeReviewItems != null){
				return toBeReviewItems.get(position);
			}
			else{
				return null;
			}

		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they change whenever the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;

			// ViewHolder pattern: the row is inflated once, its children are cached in the view's
			// tag, and later binds of a recycled row reuse them.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.item_join_class_applying, null);
				viewHolder.headerImage = (ImageView) convertView.findViewById(R.id.iv_header);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.identityText = (TextView) convertView.findViewById(R.id.tv_identity);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}


			// The default avatar is set first, so a recycled row never keeps the previous user's
			// photo while the new one downloads. userType "1" means teacher; any other value falls
			// to parent.
			if (toBeReviewItems.get(position).userType.equals("1")) {
				viewHolder.headerImage.setImageResource(R.drawable.icon_teacher_header_default);
			} else {
				viewHolder.headerImage.setImageResource(R.drawable.icon_parent_header_default);
			}


			// The tag must hold this URL before loading, because loadHeaderImage sets the bitmap
			// only if the tag still equals the URL when the download ends. Setting "" when there
			// is no image makes a late download started for this view's earlier item fail that
			// check.
			if (toBeReviewItems.get(position).userImg != null && !toBeReviewItems.get(position).userImg.equals("")) {
				viewHolder.headerImage.setTag(toBeReviewItems.get(position).userImg);
				loadHeaderImage(toBeReviewItems.get(position).userImg, viewHolder.headerImage);
			}
			else{
				viewHolder.headerImage.setTag("");
			}


			if (toBeReviewItems.get(position).userName != null) {
				viewHolder.nameText.setText(toBeReviewItems.get(position).userName);
			}
			else{
				viewHolder.nameText.setText("");
			}


			if (toBeReviewItems.get(position).userType.equals("1")) {
				viewHolder.identityText.setText(getString(R.string.teacher));
				viewHolder.identityText.setTextColor(Color.parseColor("#1ac56b"));
			} else {
				viewHolder.identityText.setText(getString(R.string.parent));
				viewHolder.identityText.setTextColor(Color.parseColor("#6298ff"));
			}

			// A new listener on every bind replaces the old one, so a recycled row opens its
			// current item. The runnable runs 60 ms later on the main handler and re-reads the
			// list by position at that moment. If the list is replaced in between, the item now at
			// that position is opened.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseApplication.mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (toBeReviewItems.get(position).userType.equals("1") ) {
								openTeacherRequestPage(toBeReviewItems.get(position));
							}
							else{
								openParentRequestPage(toBeReviewItems.get(position));
							}
						}
					}, 60);
				}
			});


			return convertView;
		}


		public class ViewHolder {
			public TextView nameText;
			public ImageView headerImage;
			public TextView identityText;
		}

	}

	/**
	 * Same binding as ToBeReviewAdapter for threeDaysItems, but with item_join_class_applying1,
	 * which adds the agreed and refused labels set from status.
	 */
	private class ThreeDaysAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if(threeDaysItems != null){
				return threeDaysItems.size();
			}
			else{
				return 0;
			}

		}

		@Override
		public Object getItem(int position) {
			if(threeDaysItems != null){
				return threeDaysItems.get(position);
			}
			else{
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;

			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.item_join_class_applying1, null);
				viewHolder.headerImage = (ImageView) convertView.findViewById(R.id.iv_header);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.identityText = (TextView) convertView.findViewById(R.id.tv_identity);
				viewHolder.agreedText = (TextView) convertView.findViewById(R.id.tv_agreed);
				viewHolder.refusedText = (TextView) convertView.findViewById(R.id.tv_refused);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (threeDaysItems.get(position).userType.equals("1")) {
				viewHolder.headerImage.setImageResource(R.drawable.icon_teacher_header_default);
			} else {
				viewHolder.headerImage.setImageResource(R.drawable.icon_parent_header_default);
			}


			if (threeDaysItems.get(position).userImg != null && !threeDaysItems.get(position).userImg.equals("")) {
				viewHolder.headerImage.setTag(threeDaysItems.get(position).userImg);
				loadHeaderImage(threeDaysItems.get(position).userImg, viewHolder.headerImage);
			}
			else{
				viewHolder.headerImage.setTag("");
			}

			if (threeDaysItems.get(position).userName != null) {
				viewHolder.nameText.setText(threeDaysItems.get(position).userName);
			}
			else{
				viewHolder.nameText.setText("");
			}

			if (threeDaysItems.get(position).userType.equals("1")) {
				viewHolder.identityText.setText(getString(R.string.teacher));
				viewHolder.identityText.setTextColor(Color.parseColor("#1ac56b"));
			} else {
				viewHolder.identityText.setText(getString(R.string.parent));
				viewHolder.identityText.setTextColor(Color.parseColor("#6298ff"));
			}

			// Exactly one label is shown. Status "2" shows refused; every other value, "0" and "1"
			// included, shows agreed.
			if (threeDaysItems.get(position).status.equals("2")) {
				viewHolder.agreedText.setVisibility(View.GONE);
				viewHolder.refusedText.setVisibility(View.VISIBLE);
			} else {
				viewHolder.agreedText.setVisibility(View.VISIBLE);
				viewHolder.refusedText.setVisibility(View.GONE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseApplication.mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (threeDaysItems.get(position).userType.equals("1") ) {
								openTeacherRequestPage(threeDaysItems.get(position));
							}
							else{
								openParentRequestPage(threeDaysItems.get(position));
							}
						}
					}, 60);
				}
			});
			return convertView;
		}


		public class ViewHolder {
			public TextView nameText;
			public ImageView headerImage;
			public TextView identityText;
			public TextView agreedText;
			public TextView refusedText;
		}

	}

	/**
	 * Binds threeDaysAgoItems exactly as ThreeDaysAdapter binds threeDaysItems, with the same row
	 * layout and the same status labels.
	 */
	private class ThreeDaysAgoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if(threeDaysAgoItems != null){
				return threeDaysAgoItems.size();
			}
			else{
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			if(threeDaysAgoItems != null){
				return threeDaysAgoItems.get(position);
			}
			else{
				return null;
			}

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;

			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.item_join_class_applying1, null);
				viewHolder.headerImage = (ImageView) convertView.findViewById(R.id.iv_header);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.identityText = (TextView) convertView.findViewById(R.id.tv_identity);
				viewHolder.agreedText = (TextView) convertView.findViewById(R.id.tv_agreed);
				viewHolder.refusedText = (TextView) convertView.findViewById(R.id.tv_refused);
				convertView.setTag(viewHolder);
			} else {
				// Only views inflated in this adapter carry this ViewHolder in their tag, so the
				// cast matches.
				viewHolder = (HistoryOfApplyingToJoinTheClassActivity.ThreeDaysAgoAdapter.ViewHolder) convertView.getTag();
			}


			if (threeDaysAgoItems.get(position).userType.equals("1")) {
				viewHolder.headerImage.setImageResource(R.drawable.icon_teacher_header_default);
			} else {
				viewHolder.headerImage.setImageResource(R.drawable.icon_parent_header_default);
			}


			if (threeDaysAgoItems.get(position).userImg != null && !threeDaysAgoItems.get(position).userImg.equals("")) {
				viewHolder.headerImage.setTag(threeDaysAgoItems.get(position).userImg);
				loadHeaderImage(threeDaysAgoItems.get(position).userImg, viewHolder.headerImage);
			}
			else{
				viewHolder.headerImage.setTag("");
			}


			if (threeDaysAgoItems.get(position).userName != null) {
				viewHolder.nameText.setText(threeDaysAgoItems.get(position).userName);
			}
			else{
				viewHolder.nameText.setText("");
			}

			if (threeDaysAgoItems.get(position).userType.equals("1")) {
				viewHolder.identityText.setText(getString(R.string.teacher));
				viewHolder.identityText.setTextColor(Color.parseColor("#1ac56b"));
			} else {
				viewHolder.identityText.setText(getString(R.string.parent));
				viewHolder.identityText.setTextColor(Color.parseColor("#6298ff"));
			}

			// Status "2" shows refused; any other value shows agreed.
			if (threeDaysAgoItems.get(position).status.equals("2")) {
				viewHolder.agreedText.setVisibility(View.GONE);
				viewHolder.refusedText.setVisibility(View.VISIBLE);
			} else {
				viewHolder.agreedText.setVisibility(View.VISIBLE);
				viewHolder.refusedText.setVisibility(View.GONE);
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseApplication.mainHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (threeDaysAgoItems.get(position).userType.equals("1") ) {
								openTeacherRequestPage(threeDaysAgoItems.get(position));
							}
							else{
								openParentRequestPage(threeDaysAgoItems.get(position));
							}
						}
					}, 60);
				}
			});


			return convertView;
		}


		public class ViewHolder {
			public TextView nameText;
			public ImageView headerImage;
			public TextView identityText;
			public TextView agreedText;
			public TextView refusedText;
		}

	}

	/**
	 * Parents branch on status "1" alone: "1" opens PersonalDetailsParentActivity, and every other
	 * status opens ApplyingToJoinClassParentActivity. Both receive the whole item under
	 * "applyingJoinClass", which compiles only because ApplyingJoinClass is Serializable or
	 * Parcelable.
	 */
	private void openParentRequestPage(ApplyingJoinClass Item){
		if (Item.status.equals("1")) {
			Intent intent = new Intent(HistoryOfApplyingToJoinTheClassActivity.this , PersonalDetailsParentActivity.class);
			intent.putExtra("applyingJoinClass", Item);
			startActivity(intent);
		}
		else{
			Intent intent = new Intent(HistoryOfApplyingToJoinTheClassActivity.this , ApplyingToJoinClassParentActivity.class);
			intent.putExtra("applyingJoinClass", Item);
			startActivity(intent);
		}
	}

	/**
	 * Teachers branch the other way round: "0" or "2" opens the applying page with the whole item,
	 * and any other status opens the details page with only userId and userType. For example,
	 * status "3" sends a teacher to the details page but a parent to the applying page. Status "1"
	 * sends both to a details page.
	 */
	private void openTeacherRequestPage(ApplyingJoinClass Item){
		if (Item.status.equals("0") || Item.status.equals("2")) {
			Intent intent = new Intent(HistoryOfApplyingToJoinTheClassActivity.this, ApplyingToJoinClassTeacherActivity.class);
			intent.putExtra("applyingJoinClass", Item);
			startActivity(intent);
		}
		else{
			Intent intent = new Intent(HistoryOfApplyingToJoinTheClassActivity.this, PersonalDetailsTeacherActivity.class);
			intent.putExtra("userId", Item.userId);
			intent.putExtra("userType", Item.userType);
			startActivity(intent);
		}
	}

	/**
	 * The listener receives a local file path. A missing file, or an ImageView whose tag has since
	 * changed to another URL, leaves the default avatar in place.
	 */
	private void loadHeaderImage(String url, final ImageView imageView)
	{
		imageLoader.loadAvatar(url, new FileDownloader.ImageLoadListener() {
			@Override
			public void onLoaded(String imagePath) {
				File f = new File(imagePath);
				if (f.exists() && url.equals(imageView.getTag())) {
					// Decodes the file, scales it to largePadding by largePadding, and passes the
					// result to toRoundBitmap with smallPadding before showing it.
					Bitmap originBitmap = imageProcessor.scaleBitmap(BitmapFactory.decodeFile(imagePath), largePadding, largePadding);
					originBitmap = displayUtil.toRoundBitmap(originBitmap,(int)smallPadding);
					imageView.setImageBitmap(originBitmap);
				}
			}
		});
	}


}
